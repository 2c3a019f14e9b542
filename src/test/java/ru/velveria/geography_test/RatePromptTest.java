/*
 * Checks the rating prompt on Activity_tema. With ask stored as 14, the first opening shows no
 * dialog and the next one shows it. Its positive button starts a market VIEW intent for the app's
 * package. With activity checking on, nothing resolves that intent and a toast appears instead.
 */
package ru.velveria.geography_test;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Test
    public void promptShowsOnTheOpeningWhereAskIsFifteenAndRateOpensTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, before the screen reads the count.
        app.getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit().putInt("ask", 14).commit();
        Robolectric.buildActivity(Activity_tema.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Robolectric.buildActivity(Activity_tema.class).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Если Вам понравилось это приложение, пожалуйста оцените его на GOOGLE PLAY.",
                shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=ru.velveria.geography_test", market.getDataString());

        // From here Robolectric throws ActivityNotFoundException for intents no activity handles,
        // so the second click reaches the toast path.
        shadowOf(app).checkActivities(true);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GooglePlay не найден.", ShadowToast.getTextOfLatestToast());
    }
}
