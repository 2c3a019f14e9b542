/*
 * Tests InterstitialView with IN content parsed by AdParser.parseBanner or parseVideo, with the
 * banner bitmap and the video path set directly. The children by index are the VideoView at 0, the
 * banner image at 1, close at 2, CTA at 3, progress at 4, volume at 5 and time-left text at 6.
 * Banner tests drive the close countdown with advance; video tests drive playback with
 * host.prepare. The tests check visibility, texts, listener events and which tracking URLs were
 * hit.
 */
package io.appstat.sdk.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import io.appstat.sdk.AdViewHost;
import io.appstat.sdk.model.AdContent;
import io.appstat.sdk.parser.AdParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.velveria.geography_test.TestUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static io.appstat.sdk.AdViewHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** InterstitialView shows an IN banner or video as AdParser and the downloads leave it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialViewTest {

    private static final String LINK = "http://shop.example/";
    /**
     * The fragment ends with a comma so show can add more fields after it.
     */
    private static final String VIDEO = "'type':1,'videoSrc':'T/v.mp4',";
    @Rule
    public final AdViewHost host = new AdViewHost();
    private final InterstitialView view = host.host(new InterstitialView(host.activity));
    private final Bitmap bitmap = AdViewHost.bitmap();

    /**
     * show picks parseVideo when a file is given and parseBanner otherwise, then checks the parsed
     * type. The types are 0 for a banner with a link, 2 for one without, 1 for a video with a link
     * and 3 for one without.
     */
    private void show(String json, int type, File video) throws Exception {
        JSONObject advert = new JSONObject(AdViewHost.ad("{'advertType':'IN'," + json + "'bannerSrc':'T/b.png',"
                + "'click':'T/click','show':'T/show','25percent':'T/25','50percent':'T/50','75percent':'T/75','100percent':'T/100'}"));
        AdContent content = video != null ? AdParser.parseVideo(advert) : AdParser.parseBanner(advert);
        assertEquals(type, content.getType());
        content.setBitmap(bitmap);
        if (video != null) {
            content.setVideoPath(video.getPath());
        }
        view.setActivityInterstitialAdListener(host);
        view.show(content);
    }

    private View child(int index) {
        return view.getChildAt(index);
    }

    private void assertVisibility(int visibility, int... children) {
        for (int i : children) {
            assertEquals(visibility, child(i).getVisibility());
        }
    }

    /** One tap: its down and up events. */
    private void touchBanner() {
        // Both events land at (5, 5) inside the banner image, forming one tap.
        child(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        child(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void bannerWithLinkReportsTouchAndThenNoClose() throws Exception {
        show("'type':0,'link':'" + LINK + "',", 0, null);
        assertSame(bitmap, ((BitmapDrawable) ((ImageView) child(1)).getDrawable()).getBitmap());
        assertVisibility(View.VISIBLE, 1);
        // A banner shows only its image; the video and its controls are hidden.
        assertVisibility(View.GONE, 0, 3, 4, 5, 6);
        host.fired("show");
        advance(1000);
        // A tap one second in, during the countdown, reports the link as a click. After the
        // countdown, close adds no event.
        touchBanner();
        advance(4100);
        assertEquals("X", ((Button) child(2)).getText().toString());
        child(2).performClick();
        assertEquals(Collections.singletonList("click " + LINK), host.events);
    }

    @Test
    public void bannerWithoutLinkCountsDownThenCloses() throws Exception {
        show("'type':0,", 2, null);
        Button close = (Button) child(2);
        // advance(0) runs pending posts so the countdown is visible and starts at "5".
        advance(0);
        assertVisibility(View.VISIBLE, 2);
        assertEquals("5", close.getText().toString());
        advance(2000);
        assertEquals("3", close.getText().toString());
        // During the countdown, close does nothing, and a tap on a banner without a link records
        // nothing either.
        close.performClick();
        touchBanner();
        assertTrue(host.events.isEmpty());
        advance(3100);
        assertEquals("X", close.getText().toString());
        close.performClick();
        assertEquals(Collections.singletonList("close false"), host.events);
    }

    @Test
    public void videoWithLinkPlaysThenShowsClickableBanner() throws Exception {
        File file = host.videoFile(true);
        show(VIDEO + "'link':'" + LINK + "',", 1, file);
        VideoView video = (VideoView) child(0);
        assertVisibility(View.VISIBLE, 0, 3, 4, 5, 6);
        assertEquals(file.getPath(), shadowOf(video).getVideoURIString());

        // Prepared at 4000 ms of 10000 ms, the progress bar must reach 40.
        MediaPlayer player = host.prepare(video, 10000, 4000);
        AdViewHost.untilProgress((ProgressBar) child(4), 40);
        AdViewHost.toggleVolume(child(5), player);
        // Two CTA clicks record a single click.
        child(3).performClick();
        child(3).performClick();
        assertEquals(Collections.singletonList("click " + LINK), host.events);

        host.end();
        AdViewHost.untilVisible(child(1));
        // At the end the time left reads 0:0, the file is deleted and the video controls give way
        // to a banner that still reports clicks.
        assertEquals("Осталось: (0:0)", ((TextView) child(6)).getText().toString());
        assertFalse(file.exists());
        assertVisibility(View.GONE, 0, 3, 4, 5, 6);
        touchBanner();
        assertEquals(Arrays.asList("click " + LINK, "click " + LINK), host.events);
        // The show, quarter, half, three-quarter, 100 % and click tracking URLs were all hit.
        host.fired("show", "25", "50", "75", "100", "click");
    }

    @Test
    public void videoWithoutLinkEndsOnBannerThatCompletes() throws Exception {
        show(VIDEO, 3, host.videoFile(true));
        assertVisibility(View.GONE, 3);
        // the whole-second progress of a 100 s video ends at 99 %
        host.prepare((VideoView) child(0), 100000, 99000);
        // The banner appears at the end of a linkless video, but nothing is reported until its
        // countdown ends 5.1 s later with "complete".
        AdViewHost.untilVisible(child(1));
        assertTrue(host.events.isEmpty());
        advance(5100);
        assertEquals(Collections.singletonList("complete"), host.events);
    }

    @Test
    public void videoStoppedBeforeItsEndShowsTimeLeftAndEndsItsLoop() throws Exception {
        show(VIDEO, 3, host.videoFile(true));
        VideoView video = (VideoView) child(0);
        // Prepared at 40000 ms of 95000 ms, progress is 42 (40000 / 95000 ≈ 0.42) and 55 s are
        // left, shown as 0:55.
        host.prepare(video, 95000, 40000);
        AdViewHost.untilProgress((ProgressBar) child(4), 42);
        video.stopPlayback();
        TestUtil.drainAsyncTasks();
        advance(0);
        assertEquals("Осталось: (0:55)", ((TextView) child(6)).getText().toString());
        // Stopping early leaves the banner hidden and reports nothing to the listener.
        assertVisibility(View.GONE, 1);
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void missingVideoFileReportsError() throws Exception {
        // When the video file is absent, the VideoView stays hidden and the view reports
        // ERROR_IN_VIDEO_DOWNLOAD.
        show(VIDEO, 3, host.videoFile(false));
        assertVisibility(View.GONE, 0);
        assertEquals(Collections.singletonList("error ERROR_IN_VIDEO_DOWNLOAD"), host.events);
    }
}
