/*
 * Tests the topic list for a user with three topics unlocked. openTopics stores level 3 in
 * my_settings and a best score of 7 for topic 2 in statistica's Stat table, then opens
 * Activity_tema. Open topics show their best score out of 10 and start Activity_test with their
 * number. A locked topic instead shows the NotOpenedTest dialog naming the tests still required.
 * That dialog's positive button opens the highest open topic's test and removes the dialog.
 */
package ru.velveria.geography_test;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Three topics opened, topic 2 scored 7 out of 10, as Activity_rez stores them. */
    private Activity_tema openTopics() {
        // test_shadow = 3 opens topics 1 to 3, so topic 4 shows empty text.
        app.getSharedPreferences("my_settings", Context.MODE_PRIVATE).edit().putInt("test_shadow", 3).commit();
        SQLiteDatabase db = new statistica(app, "stat", null, 3).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("count_true", 7);
        // Only topic 2 changes; topics 1 and 3 keep 0 and show "0/10".
        db.update("Stat", values, "id_razdel = ?", new String[]{"2"});
        db.close();
        return Robolectric.buildActivity(Activity_tema.class, new Intent().putExtra("id_razdel", 1)).setup().get();
    }

    private static String text(Activity_tema tema, int id) {
        return ((TextView) tema.findViewById(id)).getText().toString();
    }

    @Test
    public void openedTopicsShowBestScoresAndOpenTheirTest() {
        Activity_tema tema = openTopics();
        assertEquals("0/10", text(tema, R.id.asw1));
        assertEquals("7/10", text(tema, R.id.asw2));
        assertEquals("0/10", text(tema, R.id.asw3));
        assertEquals("", text(tema, R.id.asw4));

        tema.findViewById(R.id.button_tema3).performClick();
        Intent test = shadowOf(tema).getNextStartedActivity();
        assertEquals(Activity_test.class.getName(), test.getComponent().getClassName());
        assertEquals(3, test.getIntExtra("id_razdel", 0));
    }

    @Test
    public void lockedTopicShowsDialogWhosePositiveButtonOpensTheRequiredTest() {
        Activity_tema tema = openTopics();
        tema.findViewById(R.id.button_tema5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A locked topic starts nothing; it shows the dialog instead.
        assertNull(shadowOf(tema).getNextStartedActivity());
        NotOpenedTest dialog = (NotOpenedTest) tema.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        // Example: at level 3, tapping topic 5 names tests 3 to 4 as the ones to pass.
        assertEquals("Для активации теста\n необходимо пройти тесты\n c номерами № 3 - 4 !", dialog.wText.getText().toString());

        dialog.Yes.performClick();
        Intent test = shadowOf(tema).getNextStartedActivity();
        assertEquals(Activity_test.class.getName(), test.getComponent().getClassName());
        // Topic 3 is the highest open one at level 3.
        assertEquals(3, test.getIntExtra("id_razdel", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the fragment transaction that removes the dialog.
        assertTrue(tema.getSupportFragmentManager().findFragmentByTag("dialogFragment") == null);
    }
}
