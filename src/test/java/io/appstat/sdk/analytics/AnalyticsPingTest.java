/*
 * Tests the analytics pings sent to the analytics gateway. It starts AppStatServer before the app
 * is created, launches MainActivity and waits for the first ping and the "card" preference. It
 * then pauses the activity and waits for at least one further ping. Every recorded ping, from
 * launch or pause, must start with siteId=2353 and the app's package.
 */
package io.appstat.sdk.analytics;

import android.content.Context;

import io.appstat.sdk.util.Preference;
import io.appstat.stub.AppStatServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.velveria.geography_test.MainActivity;
import ru.velveria.geography_test.TestUtil;

import static org.junit.Assert.assertTrue;

/** MyApp's new AppStatIO(this, 2353) sends the analytics pings and the one-time upload. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPingTest {

    private static final String PING = "POST https://gateway.analytics.example/input/ ";
    private static AppStatServer sServer;

    @BeforeClass
    public static void startServer() {
        // Listening before Robolectric creates MyApp.
        sServer = AppStatServer.start();
        // Requests recorded so far are cleared before the test starts.
        sServer.clear();
    }

    @Test
    public void launchAndLastPauseSendPingsWithTheSiteId() {
        final Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                // It waits for the "card" preference as well as the first ping, so the launch work
                // is done before the baseline count is taken.
                return sServer.requests(PING).size() >= 1 && Preference.getBoolean(app, "card");
            }
        });
        // This count is the baseline; pausing must push the total past it.
        final int launch = sServer.requests(PING).size();

        main.pause();
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return sServer.requests(PING).size() > launch;
            }
        });
        // The check covers the launch pings too, not only the one sent on pause.
        for (String ping : sServer.requests(PING)) {
            assertTrue(ping, ping.startsWith(PING + "siteId=2353&package=ru.velveria.geography_test&"));
        }
    }
}
