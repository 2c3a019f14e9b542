/*
 * Drives the quiz through its screens: the topic list opens Activity_test, ten questions lead to
 * Activity_rez, and from there the error review or the next test follows. The helpers read the
 * question table through DataBaseHelper and best scores through statistica, so the assertions
 * compare the screens with stored rows. result(n) skips the test screen by writing rez and
 * avtor_answer directly. The unlocked level is kept in my_settings under test_shadow. Started
 * intents are only recorded, so each next screen is built from the intent that started() returns.
 */
package ru.velveria.geography_test;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Consumes the next recorded intent; if nothing was started the intent is null and
     * getComponent throws.
     */
    private static Intent started(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String[] row(String question) {
        SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
        // Looks up by question text and returns the four answers in stored order; the checks below
        // treat answer1 as the right one.
        Cursor c = db.rawQuery("SELECT answer1, answer2, answer3, answer4 FROM question WHERE name_question = ?", new String[]{question});
        c.moveToFirst();
        String[] answers = {c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        c.close();
        db.close();
        return answers;
    }

    /** Opens a topic's test from the topic screen, as the app does. */
    private Activity_test openTest() {
        Activity_tema tema = Robolectric.buildActivity(Activity_tema.class).setup().get();
        tema.findViewById(R.id.button_tema1).performClick();
        // Building from the started intent passes on its id_razdel extra, as the app's own start
        // would.
        return Robolectric.buildActivity(Activity_test.class, started(tema, Activity_test.class)).setup().get();
    }

    /** From the start screen, opens the result screen of topic 1 after a run with the first {@code wrong} questions answered with answer2. */
    private Activity_rez result(int wrong) {
        // Opens the start screen first so the question base is set up before its rows are
        // overwritten.
        Robolectric.buildActivity(MainActivity.class).setup();
        SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
        db.execSQL("UPDATE question SET rez = 0, avtor_answer = 0");
        // Example: wrong = 2 sets rez = 1 and avtor_answer = 1 on questions 1 and 2 of topic 1;
        // every other row keeps 0 from the line above.
        db.execSQL("UPDATE question SET rez = 1, avtor_answer = 1 WHERE id_razdel = 1 AND id_question <= ?", new Object[]{wrong});
        db.close();
        return Robolectric.buildActivity(Activity_rez.class, new Intent().putExtra("id_razdel", 1)).setup().get();
    }

    private int stat(int topic) {
        // Reads the best count_true stored for a topic, using the same name and version the other
        // tests pass to statistica.
        SQLiteDatabase db = new statistica(app, "stat", null, 3).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT count_true FROM Stat WHERE id_razdel = ?", new String[]{String.valueOf(topic)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }

    private int level() {
        // The default of 1 stands for only topic 1 being open when nothing is stored.
        return app.getSharedPreferences("my_settings", Context.MODE_PRIVATE).getInt("test_shadow", 1);
    }

    @Test
    public void testAsksTenShuffledQuestionsAndOpensResult() {
        final Activity_test test = openTest();
        TextView[] shown = {test.txt_answer1, test.txt_answer2, test.txt_answer3, test.txt_answer4};
        TextView[] rows = {test.txt_answer11, test.txt_answer22, test.txt_answer33, test.txt_answer44};
        assertEquals("Вопрос 1/10", test.textViewCountQuestions.getText().toString());
        // Pressing next with no answer picked only shows a toast; the counter above stays on
        // question 1.
        test.btn1.performClick();
        assertEquals("Не выбран ответ!", ShadowToast.getTextOfLatestToast());
        // The two selection drawables load asynchronously, and the background checks below need
        // them.
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return test.resourceSelectRectPick != null && test.resourceSelectRect != null;
            }
        });

        Set<String> questions = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            String question = test.txt_question.getText().toString();
            // add returns false on a repeat, so ten distinct questions must be asked.
            assertTrue(questions.add(question));
            String[] answers = row(question);
            Set<String> texts = new HashSet<>();
            int right = -1;
            for (int k = 0; k < 4; k++) {
                texts.add(shown[k].getText().toString());
                // Finds which of the four shown slots holds answer1.
                if (shown[k].getText().toString().equals(answers[0])) {
                    right = k;
                }
            }
            // The shown texts must be exactly the stored four answers, in any order.
            assertEquals(new HashSet<>(Arrays.asList(answers)), texts);
            // the first two questions are answered wrongly
            int pick = i < 2 ? (right + 1) % 4 : right;
            rows[pick].performClick();
            // The picked row takes the highlighted drawable while its neighbour keeps the plain
            // one.
            assertSame(test.resourceSelectRectPick, rows[pick].getBackground());
            assertSame(test.resourceSelectRect, rows[(pick + 1) % 4].getBackground());
            test.btn1.performClick();
        }
        Intent rez = started(test, Activity_rez.class);
        assertEquals(1, rez.getIntExtra("id_razdel", 0));
        assertTrue(test.isFinishing());

        Activity_rez result = Robolectric.buildActivity(Activity_rez.class, rez).setup().get();
        assertEquals("8 из 10", result.textViewTrueIs.getText().toString());
    }

    @Test
    public void passUnlocksNextTopicAndItsButtonsGoToErrorsAndNextTest() {
        // Two wrong answers out of ten pass: the score is 8, the level rises from 1 to 2 and 8 is
        // stored as topic 1's best.
        Activity_rez rez = result(2);
        assertEquals("Тест №1 сдан!", rez.textViewRezTest.getText().toString());
        assertEquals("8 из 10", rez.textViewTrueIs.getText().toString());
        assertEquals(2, level());
        assertEquals(8, stat(1));
        assertEquals("Допущенные ошибки", rez.btn_err.getText().toString());
        assertEquals("Перейти к следующему", rez.btn_end.getText().toString());

        rez.btn_end.performClick();
        // The next test is topic 2, one above the shown result.
        assertEquals(2, started(rez, Activity_test.class).getIntExtra("id_razdel", 0));
        rez.btn_err.performClick();
        started(rez, Activity_error.class);
        // Opening the error review also finishes the result screen.
        assertTrue(rez.isFinishing());
    }

    @Test
    public void threeErrorsFailAndALowerReplayKeepsTheBestScore() {
        // A perfect run first stores 10 as the best and raises the level to 2.
        result(0);
        assertEquals(10, stat(1));
        assertEquals(2, level());
        // Three wrong answers fail; below, the stored best stays 10 and the level stays 2, so a
        // lower replay overwrites neither.
        final Activity_rez rez = result(3);
        assertEquals("Тест №1 не сдан!", rez.textViewRezTest.getText().toString());
        // Waits for the asynchronously loaded image so that its delivery has run before the checks
        // go on.
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return rez.compasRez.getDrawable() != null;
            }
        });
        assertEquals(10, stat(1));
        assertEquals(2, level());
        // On a failure the end button offers the main menu and closes the screen.
        assertEquals("В главное меню", rez.btn_end.getText().toString());
        rez.btn_end.performClick();
        assertTrue(rez.isFinishing());
    }

    @Test
    public void errorReviewMarksRightAndChosenAnswersAndWraps() {
        Activity_rez rez = result(2);
        rez.btn_err.performClick();
        final Activity_error error = Robolectric.buildActivity(Activity_error.class, started(rez, Activity_error.class)).setup().get();
        String first = error.err_question.getText().toString();
        assertEquals("Вопрос 1", error.textViewCountQuestionsError.getText().toString());
        // The right answer sits in the first slot and is shown white. answer2, the wrong choice
        // stored through avtor_answer = 1, turns red once its colour is applied asynchronously.
        // answer3, which is neither, stays black.
        assertEquals(row(first)[0], error.err_answer1.getText().toString());
        assertEquals(Color.WHITE, error.err_answer1.getCurrentTextColor());
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return error.err_answer2.getCurrentTextColor() == Color.parseColor("#ff3232");
            }
        });
        assertEquals(Color.BLACK, error.err_answer3.getCurrentTextColor());

        // With two wrong questions, next moves to question 2 and then wraps back to the first.
        error.btn_next.performClick();
        assertEquals("Вопрос 2", error.textViewCountQuestionsError.getText().toString());
        assertTrue(!first.equals(error.err_question.getText().toString()));
        error.btn_next.performClick();
        assertEquals(first, error.err_question.getText().toString());

        error.btn_err_menu.performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void testResultAndErrorScreensLoadABanner() {
        Activity_rez rez = result(1);
        // Built without an intent, unlike the other screens.
        Activity_error error = Robolectric.buildActivity(Activity_error.class).setup().get();
        // All three screens extend SuperActivity; each must put its adView in its own layout slot
        // and load it once.
        SuperActivity[] screens = {openTest(), rez, error};
        int[] slots = {R.id.mainLayout_test, R.id.mainLayout_rez, R.id.mainLayout_error};
        for (int i = 0; i < 3; i++) {
            RelativeLayout slot = screens[i].findViewById(slots[i]);
            assertSame(slot, screens[i].adView.getParent());
            // The count of loadAd calls, so 1 means exactly one request.
            assertEquals(1, screens[i].adView.getLoadCount());
            assertSame(AdSize.SMART_BANNER, screens[i].adView.getAdSize());
            assertEquals(app.getString(R.string.code_admob), screens[i].adView.getAdUnitId());
        }
    }

    @Test
    public void smallerTopicEndsAfterItsLastQuestion() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
        // Leaves topic 1 with 8 questions, ids 1 to 8.
        db.execSQL("DELETE FROM question WHERE id_razdel = 1 AND id_question > 8");
        db.close();
        Activity_test test = openTest();
        // Always picks the first row; after the eighth answer the screen must open the result
        // instead of a ninth question.
        for (int i = 0; i < 8; i++) {
            test.txt_answer11.performClick();
            test.btn1.performClick();
        }
        started(test, Activity_rez.class);
    }

    @Test
    public void screensClosedBeforeTheirImagesArriveStayQuiet() throws Exception {
        // Sets up topic 1 with one wrong answer and opens its result screen.
        result(1);
        Class<?>[] screens = {Activity_error.class, Activity_tema.class};
        for (Class<?> screen : screens) {
            // no image cached: each load is decoded anew
            Glide.tearDown();
            // Destroyed right after creation, before any image arrives; the test passes if the
            // deliveries below throw nothing.
            Robolectric.buildActivity(screen.asSubclass(SuperActivity.class)).create().destroy();
            // Glide decodes on its own threads, then delivers on the main looper
            Thread.sleep(300);
            // Any late image callback reaches the destroyed screen here, inside the test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
