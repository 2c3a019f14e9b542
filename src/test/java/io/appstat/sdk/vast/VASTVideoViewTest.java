/*
 * Tests VASTVideoView with a VAST model parsed by AdParser.parseVAST and a video file path set
 * directly. host.prepare drives the video, and the tests check progress, volume, the close
 * countdown taken from skipoffset, and listener events. Once playback ends or stops, the tests
 * also check the tracking hits for impression, start and complete.
 */
package io.appstat.sdk.vast;

import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import io.appstat.sdk.AdViewHost;
import io.appstat.sdk.parser.AdParser;
import io.appstat.sdk.vast.model.VASTModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.velveria.geography_test.TestUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static io.appstat.sdk.AdViewHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VASTVideoView plays a VAST ad as AdParser and DownloadVideo leave it. */
@RunWith(RobolectricTestRunner.class)
public class VASTVideoViewTest {

    private static final String CLICK = "http://shop.example/vast";
    /**
     * skipoffset 00:00:03 gives the 3 s close countdown. The impression, start and complete
     * trackers are checked later as "imp", "start" and "end".
     */
    private static final String XML = "<VAST version=\"3.0\"><Ad><InLine><Impression>T/imp</Impression>"
            + "<Creatives><Creative><Linear skipoffset=\"00:00:03\"><TrackingEvents>"
            + "<Tracking event=\"start\">T/start</Tracking><Tracking event=\"complete\">T/end</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>" + CLICK + "</ClickThrough></VideoClicks><MediaFiles>"
            + "<MediaFile type=\"video/mp4\">T/v.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    @Rule
    public final AdViewHost host = new AdViewHost();
    private final VASTVideoView view = host.host(new VASTVideoView(host.activity));

    private VideoView show(File file) throws Exception {
        VASTModel model = AdParser.parseVAST(AdViewHost.ad(XML));
        model.setVideoPath(file.getPath());
        view.setActivityInterstitialAdListener(host);
        view.show(model);
        // The children used are the VideoView at 0, close at 1, the more link at 2, progress at 3
        // and volume at 4.
        return (VideoView) view.getChildAt(0);
    }

    @Test
    public void videoPlaysWithMoreLinkCloseAndVolume() throws Exception {
        final File file = host.videoFile(true);
        VideoView video = show(file);
        Button close = (Button) view.getChildAt(1);
        assertEquals(file.getPath(), shadowOf(video).getVideoURIString());
        // Prepared at 4000 ms of 10000 ms, the progress bar must reach 40.
        MediaPlayer player = host.prepare(video, 10000, 4000);
        AdViewHost.untilProgress((ProgressBar) view.getChildAt(3), 40);
        AdViewHost.toggleVolume(view.getChildAt(4), player);
        // After playback ends, the video file is deleted, so the test waits until it is gone; the
        // end also reports "complete".
        host.end();
        AdViewHost.until(true, new AdViewHost.Condition() {
            @Override
            public boolean met() {
                return !file.exists();
            }
        });
        assertEquals(Collections.singletonList("complete"), host.events);

        // the countdown started in onPrepared; drawing frames moves the clock a little meanwhile
        assertTrue(close.getText().toString().matches("[23]"));
        close.performClick();
        advance(3100);
        assertEquals("X", close.getText().toString());
        close.performClick();
        // Closing after the countdown stops the player.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        // Two clicks on the more link record a single click with the ClickThrough URL, even after
        // close.
        view.getChildAt(2).performClick();
        view.getChildAt(2).performClick();
        assertEquals(Arrays.asList("complete", "close false", "click " + CLICK), host.events);
        host.fired("imp", "start", "end");
    }

    @Test
    public void lastPercentSendsCompleteOnceAndAStoppedPlayerEndsTheLoop() throws Exception {
        VideoView video = show(host.videoFile(true));
        // 99000 ms of 100000 ms puts progress at 99, the last whole percent it reaches.
        host.prepare(video, 100000, 99000);
        AdViewHost.untilProgress((ProgressBar) view.getChildAt(3), 99);
        // some passes of the poll loop at 99 %
        Thread.sleep(50);
        video.stopPlayback();
        TestUtil.drainAsyncTasks();
        advance(0);
        // The complete tracker is hit once even though the loop passed several times at 99 %.
        assertEquals(1, host.hits("end"));
        // Stopping the player at this point gives the listener no "complete" event, even though
        // the tracker was hit.
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void nullModelReportsError() {
        view.setActivityInterstitialAdListener(host);
        view.show(null);
        // A null model is reported as ERROR_VAST_VIDEO_DOWNLOAD.
        assertEquals(Collections.singletonList("error ERROR_VAST_VIDEO_DOWNLOAD"), host.events);
    }
}
