/*
 * Checks the launch path. The manifest's application must be MyApp, with the card SDK initialized
 * and today's day of month stored in AD_PREFS. The start screen must show its title, its
 * description and the activity's typefaces, then load its label image, and its button must open
 * Activity_tema for topic 1. A second test reruns MyApp.onCreate with both daily flags set alike
 * and counts the RTB POSTs the local AppStat server received. It drains AsyncTasks on both sides
 * so that requests from other launches are not counted.
 */
package ru.velveria.geography_test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.adcardsdk.CardSDK;

import io.appstat.stub.AppStatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsStartScreenAndStartButtonOpensTopics() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        assertTrue(CardSDK.isInitialized());
        // The default of 0 can never equal a day of month (1 to 31), so this fails if onCreate did
        // not write the key.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                app.getSharedPreferences("AD_PREFS", Context.MODE_PRIVATE).getInt("DAY_OF_MONTH", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.textViewLabelName);
        TextView description = main.findViewById(R.id.textViewLabelDescription);
        Button start = main.findViewById(R.id.button_main);
        assertEquals("География", name.getText().toString());
        assertTrue(description.getText().length() > 0);
        // Checked first because assertSame(null, null) would otherwise let a missing typeface
        // pass.
        assertNotNull(main.typeRobotoM);
        assertSame(main.typeRobotoM, name.getTypeface());
        assertSame(main.typeRobotoR, start.getTypeface());
        // The label image arrives asynchronously, so the main looper is polled until the drawable
        // is set.
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return ((ImageView) main.findViewById(R.id.imageViewLabel)).getDrawable() != null;
            }
        });

        start.performClick();
        // Robolectric only records the started intent; no Activity_tema is created here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_tema.class.getName(), next.getComponent().getClassName());
        // A default of 0 makes a missing extra fail instead of passing as topic 1.
        assertEquals(1, next.getIntExtra("id_razdel", 0));
    }

    @Test
    public void theDaysAdChoiceLoadsTheInterstitialOnceOrNotAtAll() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        AppStatServer server = AppStatServer.start();
        SharedPreferences prefs = app.getSharedPreferences("AD_PREFS", Context.MODE_PRIVATE);
        // later launches on the same day repeat its choice: AppStat's interstitial or the other ad
        for (boolean otherAd : new boolean[] {false, true}) {
            // Lets tasks from earlier launches finish before clear(), so their requests are not
            // counted in this round; the drain task is queued behind them and tasks run one at a
            // time.
            TestUtil.drainAsyncTasks();
            server.clear();
            // commit() writes synchronously, so onCreate reads the new flags.
            prefs.edit().putBoolean("todayFlag", otherAd).putBoolean("myTargetFlag", otherAd).commit();
            app.onCreate();
            // Waits for this launch's request to reach the server before counting.
            TestUtil.drainAsyncTasks();
            assertEquals(otherAd ? 0 : 1, server.requests("POST https://gateway.rtb-host.example/RTB/").size());
        }
    }
}
