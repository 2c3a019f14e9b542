package io.appstat.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import io.appstat.sdk.listener.ActivityInterstitialAdListener;
import io.appstat.sdk.model.Error;
import io.appstat.stub.AppStatServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts an ad view in an activity as its caller does, records the listener calls, plays the view's
 * VideoView (which never plays under Robolectric) by hand and checks the stand-in server's hits.
 */
public class AdViewHost extends ExternalResource implements ActivityInterstitialAdListener {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<String> events = new ArrayList<>();
    private final AppStatServer mServer = AppStatServer.start();
    private VideoView mPlaying;

    public <T extends View> T host(T view) {
        activity.setContentView(view);
        return view;
    }

    @Override public void onInterstitialClick(String link) { events.add("click " + link); }
    @Override public void onInterstitialClose(boolean complete) { events.add("close " + complete); }
    @Override public void onInterstitialComplete() { events.add("complete"); }
    @Override public void onInterstitialError(Error error) { events.add("error " + error.getMessage()); }

    /** An ad's text with each "T/" made a URL on the stand-in server. */
    public static String ad(String text) {
        return text.replace("T/", AppStatServer.MEDIA + "/t/");
    }

    /** Waits until the stand-in server got a GET for each tracking URL T/name. */
    public void fired(String... names) throws InterruptedException {
        for (final String name : names) {
            until(false, new Condition() {
                @Override
                public boolean met() {
                    return hits(name) > 0;
                }
            });
        }
    }

    /** How many GETs the stand-in server got for the tracking URL T/name. */
    public int hits(String name) {
        String request = "GET " + ad("T/" + name);
        return Collections.frequency(mServer.requests(request), request);
    }

    public static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    /** The file DownloadClient writes the video to. */
    public File videoFile(boolean present) throws IOException {
        File file = new File(activity.getFilesDir(), "video");
        if (present) {
            new FileOutputStream(file).close();
        }
        return file;
    }

    /** Gives the video a length and a position and reports it prepared: the view's poll loop starts. */
    public MediaPlayer prepare(VideoView videoView, int durationMs, int positionMs) {
        mPlaying = videoView;
        shadowOf(videoView).setDuration(durationMs);
        videoView.seekTo(positionMs);
        MediaPlayer player = new MediaPlayer();
        shadowOf(player).setState(ShadowMediaPlayer.State.PREPARED);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return player;
    }

    @Override
    protected void before() {
        mServer.clear();
    }

    @Override
    protected void after() {
        end();
    }

    /** Moves the video to its end, which ends the poll loop. */
    public void end() {
        if (mPlaying != null) {
            mPlaying.seekTo(mPlaying.getDuration());
        }
    }

    /** Waits until true; runs the main looper meanwhile only if asked (never while a poll loop floods it). */
    public static void until(boolean runLooper, Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.met(); i++) {
            if (runLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(10);
        }
        if (!condition.met()) {
            fail("not met in 5 s");
        }
    }

    /** Waits for the poll loop to show the progress on the timeline; the main looper stays still. */
    public static void untilProgress(final ProgressBar timeline, final int progress) throws InterruptedException {
        until(false, new Condition() {
            @Override
            public boolean met() {
                return timeline.getProgress() == progress;
            }
        });
    }

    /** Runs the main looper until the view shows, as the view's AsyncTask makes it at the video's end. */
    public static void untilVisible(final View view) throws InterruptedException {
        until(true, new Condition() {
            @Override
            public boolean met() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the volume button twice: sound on (volume_up icon, full volume), then off again. */
    public static void toggleVolume(View button, MediaPlayer player) {
        button.performClick();
        assertEquals(R.drawable.volume_up, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001);
        button.performClick();
        assertEquals(R.drawable.volume_down, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001);
    }

    public interface Condition {
        boolean met();
    }
}
