package com.talnefen.popuprate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.velveria.geography_test.MainActivity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the app does and finds the rating dialog that it shows. */
final class PopUpTestUtil {

    static final long DAY = 24L * 60 * 60 * 1000;

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + "PopUpRate", Context.MODE_PRIVATE);
    }

    /** A new run of the app: MainActivity, whose onStart calls check(), in the same process. */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A run with the prompt due: two runs counted, the first one five days back. */
    static ActivityController<MainActivity> startDue() {
        prefs().edit().putInt("RunsCount", 2)
                .putLong("FirstRunDate", System.currentTimeMillis() - 5 * DAY).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The rating dialog showing on the activity once the main looper has run, or null. */
    static DialogFragment shown(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                assertNull("more than one dialog", found);
                found = (DialogFragment) f;
                assertTrue(found.getDialog().isShowing());
            }
        }
        return found;
    }

    static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
