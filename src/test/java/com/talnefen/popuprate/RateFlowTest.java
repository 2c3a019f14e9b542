/*
 * Walks the rating dialogs from a due prompt and checks which dialog each answer leads to. No
 * leads to the correction dialog; yes opens the star dialog, where no star or a final mark of
 * three also leads to correction, four stars lead to GiveFive and then SendReview, and five stars
 * lead straight to SendReview. The review button opens the store page for the app's package and
 * leaves no dialog. rate drives the star dialog and returns whatever dialog shows next, and main
 * keeps the activity for later checks. The last test recreates the activity to check that the star
 * dialog survives a configuration change.
 */
package com.talnefen.popuprate;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.velveria.geography_test.MainActivity;

import static com.talnefen.popuprate.PopUpTestUtil.click;
import static com.talnefen.popuprate.PopUpTestUtil.shown;
import static com.talnefen.popuprate.PopUpTestUtil.startDue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateFlowTest {

    private MainActivity main;

    /** LikeNot "yes" opens the stars; taps the given stars, then the rate button. */
    private DialogFragment rate(int... stars) throws Exception {
        main = startDue().get();
        click(shown(main), R.id.likeNotYesButton);
        // shown fails when more than one dialog is attached, so this also proves the LikeNot
        // dialog has gone.
        DialogFragment rate = shown(main);
        assertTrue(rate instanceof RateDialog);
        // Each click idles the looper before the next tap, so the taps apply in order and the last
        // one sets the mark.
        for (int star : stars) {
            click(rate, star);
        }
        click(rate, R.id.buttonRate);
        // Null when no dialog follows.
        return shown(main);
    }

    @Test
    public void notLikedLeadsToCorrection() throws Exception {
        main = startDue().get();
        click(shown(main), R.id.likeNotNoButton);
        assertTrue(shown(main) instanceof CorrectionDialog);
    }

    @Test
    public void noStarOrLowerStarAfterHigherLeadsToCorrection() throws Exception {
        // No star tapped at all.
        assertTrue(rate() instanceof CorrectionDialog);
        // the last tap decides: 5 then 3 is a mark of 3
        assertTrue(rate(R.id.star5, R.id.star3) instanceof CorrectionDialog);
    }

    @Test
    public void fourStarsLeadThroughGiveFiveToStorePage() throws Exception {
        DialogFragment giveFive = rate(R.id.star4);
        assertTrue(giveFive instanceof GiveFiveDialog);
        click(giveFive, R.id.giveFiveButton);
        DialogFragment sendReview = shown(main);
        assertTrue(sendReview instanceof SendReviewDialog);

        click(sendReview, R.id.sendReviewButton);
        // Robolectric records started activities instead of launching them, so the intent is read
        // back here.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=ru.velveria.geography_test", market.getDataString());
        // The store page leaves no dialog on screen.
        assertNull(shown(main));
    }

    @Test
    public void fiveStarsLeadToSendReview() throws Exception {
        assertTrue(rate(R.id.star5) instanceof SendReviewDialog);
    }

    @Test
    public void rateDialogGoesOnAfterRotation() throws Exception {
        ActivityController<MainActivity> controller = startDue();
        click(shown(controller.get()), R.id.likeNotYesButton);
        // recreate rebuilds the activity as a rotation would, and the fragment manager restores
        // the open dialog.
        controller.recreate();
        main = controller.get();
        DialogFragment rate = shown(main);
        assertTrue(rate instanceof RateDialog);
        click(rate, R.id.star4);
        click(rate, R.id.buttonRate);
        // The restored dialog still moves the flow forward on the new activity.
        assertTrue(shown(main) instanceof GiveFiveDialog);
    }
}
