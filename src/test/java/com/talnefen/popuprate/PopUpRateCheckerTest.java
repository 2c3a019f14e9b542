/*
 * Checks when the rating prompt appears on start. Each start of MainActivity adds one to RunsCount
 * and stores FirstRunDate on the first run. The LikeNot dialog opens once two or more runs are
 * counted and the first run is five days old, and showing it restarts both values. A flow marked
 * popUpDialogDone shows nothing and counts nothing. Elapsed days are simulated by moving
 * FirstRunDate back in the preferences between starts.
 */
package com.talnefen.popuprate;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.talnefen.popuprate.PopUpTestUtil.DAY;
import static com.talnefen.popuprate.PopUpTestUtil.prefs;
import static com.talnefen.popuprate.PopUpTestUtil.shown;
import static com.talnefen.popuprate.PopUpTestUtil.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PopUpRateCheckerTest {

    @Test
    public void runsAreCountedAndFlowOpensAfterTwoRunsAndFiveDays() throws Exception {
        SharedPreferences p = prefs();
        assertNull(shown(start()));
        assertEquals(1, p.getInt("RunsCount", 0));
        long firstRun = p.getLong("FirstRunDate", 0);
        // The first run stores the current time; one minute of slack covers a slow test run.
        assertTrue(System.currentTimeMillis() - firstRun < 60000);

        assertNull(shown(start()));
        assertEquals(2, p.getInt("RunsCount", 0));
        // Later runs leave the first-run date unchanged.
        assertEquals(firstRun, p.getLong("FirstRunDate", 0));

        // two runs but four days: nothing shown, the run is counted
        p.edit().putLong("FirstRunDate", System.currentTimeMillis() - 4 * DAY).commit();
        assertNull(shown(start()));
        assertEquals(3, p.getInt("RunsCount", 0));

        // With five days passed and three runs counted, the dialog now shows.
        p.edit().putLong("FirstRunDate", System.currentTimeMillis() - 5 * DAY).commit();
        DialogFragment dialog = shown(start());
        assertTrue(dialog instanceof LikeNotDialog);
        // MainActivity's params reach the dialog
        assertEquals(Color.WHITE, ((Button) dialog.getDialog().findViewById(R.id.likeNotYesButton)).getCurrentTextColor());
        // Showing the prompt resets the run count to 0 and the first-run date to now, so another
        // prompt needs a new cycle of runs and days.
        assertEquals(0, p.getInt("RunsCount", -1));
        assertTrue(System.currentTimeMillis() - p.getLong("FirstRunDate", 0) < 60000);
    }

    @Test
    public void doneFlowIsNotShownAgain() throws Exception {
        prefs().edit().putBoolean("popUpDialogDone", true).putInt("RunsCount", 5)
                .putLong("FirstRunDate", System.currentTimeMillis() - 10 * DAY).commit();
        assertNull(shown(start()));
        // The count stays at 5, so no run is counted once the flow is done.
        assertEquals(5, prefs().getInt("RunsCount", 0));
    }
}
