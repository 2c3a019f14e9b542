/*
 * Tests MTVideoVIew by showing a myTarget video ad parsed by AdParser.parseVideoMT, with the
 * preview image and a video file set on it directly. The view runs inside the AdViewHost rule,
 * which acts as its listener. host.prepare starts playback at a chosen duration and position, and
 * advance moves the clock. The tests check child layout, texts, preview background, replay
 * visibility, close countdown, listener events and tracking hits.
 */
package io.appstat.sdk.mytarget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import io.appstat.sdk.AdViewHost;
import io.appstat.sdk.model.AdContentMT;
import io.appstat.sdk.parser.AdParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.velveria.geography_test.TestUtil;

import java.util.Arrays;
import java.util.Collections;

import static io.appstat.sdk.AdViewHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** MTVideoVIew plays a myTarget video as AdParser and the downloads leave it. */
@RunWith(RobolectricTestRunner.class)
public class MTVideoViewTest {

    private static final String TRACKING = "http://track.example/go";
    @Rule
    public final AdViewHost host = new AdViewHost();
    /**
     * Field initializers run in order, so the container at 344 can only read the view's first
     * child because view is built above it.
     */
    private final MTVideoVIew view = host.host(new MTVideoVIew(host.activity));

    private String text(ViewGroup group, int index) {
        return ((TextView) group.getChildAt(index)).getText().toString();
    }

    private final Bitmap image = AdViewHost.bitmap();
    /**
     * The container holds the VideoView at index 0 and the replay text at index 2.
     */
    private final ViewGroup container = (ViewGroup) view.getChildAt(0);

    private VideoView show() throws Exception {
        // allowCloseDelay 3 sets the close countdown, seen as "2" or "3" after onPrepared. The
        // statistics cover start, 100 % playhead, completion, volume on and pause.
        AdContentMT content = AdParser.parseVideoMT(new JSONObject(AdViewHost.ad("{'navigationType':'web','title':'Игра',"
                + "'description':'Лучшая игра','ctaText':'Играть','trackingLink':'" + TRACKING + "','allowCloseDelay':3,"
                + "'video':{'url':'T/v.mp4'},'replayActionText':'Повтор','statistics':["
                + "{'type':'playbackStarted','url':'T/start'},{'type':'playheadReachedValue','value':100,'url':'T/100'},"
                + "{'type':'playbackCompleted','url':'T/end'},{'type':'volumeOn','url':'T/on'},"
                + "{'type':'playbackPaused','url':'T/pause'}]}")));
        // The image serves as the video's preview background until playback is prepared.
        content.setImage(image);
        content.setVideoPath(host.videoFile(true).getPath());
        view.setActivityInterstitialAdListener(host);
        view.show(content);
        return (VideoView) container.getChildAt(0);
    }

    @Test
    public void videoPlaysWithTextsButtonsAndReplay() throws Exception {
        VideoView video = show();
        // The view's children are the container at 0, close at 1, the volume toggle at 2 and the
        // footer at 3, which holds title, description and CTA.
        ViewGroup footer = (ViewGroup) view.getChildAt(3);
        Button close = (Button) view.getChildAt(1);
        assertEquals("Игра", text(footer, 0));
        assertEquals("Лучшая игра", text(footer, 1));
        assertEquals("Играть", text(footer, 2));
        assertEquals("Повтор", text(container, 2));
        assertSame(image, ((BitmapDrawable) video.getBackground()).getBitmap());

        // the whole-second progress of a 100 s video ends at 99 %
        MediaPlayer player = host.prepare(video, 100000, 99000);
        // Preparing the player removes the preview background; it returns once the replay text
        // shows at the end.
        assertNull(video.getBackground());
        AdViewHost.toggleVolume(view.getChildAt(2), player);
        AdViewHost.untilVisible(container.getChildAt(2));
        assertSame(image, ((BitmapDrawable) video.getBackground()).getBitmap());

        // the countdown started in onPrepared; drawing frames moves the clock a little meanwhile
        assertTrue(close.getText().toString().matches("[23]"));
        // A click during the countdown records nothing; the only close event comes after the
        // countdown.
        close.performClick();
        // 3100 ms passes the 3 s delay, so close shows "X".
        advance(3100);
        assertEquals("X", close.getText().toString());
        // The CTA reports the tracking link as a click before the close event.
        footer.getChildAt(2).performClick();
        close.performClick();
        assertEquals(Arrays.asList("click " + TRACKING, "close false"), host.events);
        // The video hit the tracking URLs for start, volume on, the 100 playhead value, completion
        // and pause.
        host.fired("start", "on", "100", "end", "pause");
    }

    @Test
    public void videoStoppedBeforeItsEndEndsItsLoopWithoutReplay() throws Exception {
        VideoView video = show();
        // Playback is set at 29.9 s of 30 s, just short of the end, before it is stopped.
        host.prepare(video, 30000, 29900);
        video.stopPlayback();
        // Pending async work and posted callbacks run first, so the loop has noticed the stop
        // before the replay visibility is read.
        TestUtil.drainAsyncTasks();
        advance(0);
        assertEquals(View.GONE, container.getChildAt(2).getVisibility());
    }

    @Test
    public void nullContentReportsError() {
        view.setActivityInterstitialAdListener(host);
        // With null content the view does not build the ad; it only reports MT_AD_LOADING_ERROR.
        view.show(null);
        assertEquals(Collections.singletonList("error MT_AD_LOADING_ERROR"), host.events);
    }
}
