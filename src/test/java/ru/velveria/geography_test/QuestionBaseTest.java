/*
 * Checks that the start screen restores DataBaseHelper's question table: 120 unanswered rows, ten
 * per topic 1 to 12. Between openings, every row is marked wrong with rez = 1. The second opening
 * of the start screen resets them again. After a third opening followed by the topic screen, all
 * rows stay marked.
 */
package ru.velveria.geography_test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuestionBaseTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call opens its own helper and closes the database, so it sees rows written through
     * other helpers.
     */
    private int count(String where) {
        SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM question WHERE " + where, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    private void markAllWrong() {
        SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
        db.execSQL("UPDATE question SET rez = 1");
        db.close();
    }

    @Test
    public void baseIsCopiedOnFirstRunAndAgainOnSecondStartScreenOpening() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // 120 is 12 topics times 10 questions; the loop checks that split per topic.
        assertEquals(120, count("rez = 0"));
        for (int topic = 1; topic <= 12; topic++) {
            assertEquals(10, count("id_razdel = " + topic + " AND id_question BETWEEN 1 AND 10"));
        }

        markAllWrong();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(120, count("rez = 0"));

        markAllWrong();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(Activity_tema.class).setup();
        // The marks survive here, so neither the third start-screen opening nor the topic screen
        // copied the base again.
        assertEquals(120, count("rez = 1"));
    }
}
