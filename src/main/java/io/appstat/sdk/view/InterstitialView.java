/*
 * Shows a full-screen interstitial ad on a black FrameLayout, either as a still banner or as a
 * local video followed by an end banner. The constructor creates every child view hidden. show
 * stores the AdContent and picks a path from its type: 0 and 2 are banners, 1 and 3 are videos,
 * and only 0 and 1 accept clicks. During a video, a background task polls the VideoView to drive
 * the remaining-time label, the progress bar and the quartile tracking URLs, then swaps in the end
 * banner. Countdown timers report close or completion to the listener, and the shared isClick and
 * isClickBanner flags silence those reports once a click was made.
 */
package io.appstat.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import io.appstat.sdk.R;
import io.appstat.sdk.drawable.ButtonBackground;
import io.appstat.sdk.listener.ActivityInterstitialAdListener;
import io.appstat.sdk.model.AdContent;
import io.appstat.sdk.provider.Hardware;
import io.appstat.sdk.util.Logger;
import io.appstat.sdk.util.Util;

import java.io.File;
import java.text.DecimalFormat;

public class InterstitialView extends FrameLayout {

    /**
     * May stay null; every callback site checks it before use.
     */
    private ActivityInterstitialAdListener mActivityInterstitialAdListener = null;

    private Context mContext = null;
    private Button mCloseButton = null;

    private VideoView mVideoView = null;
    /**
     * Set by show; the click listeners and the playback task all read it, so they rely on show
     * having run first.
     */
    private AdContent mAdContent = null;
    private ImageView mBannerView = null;
    private TextView mMoreView = null;
    private Button mSoundView = null;
    private TextView mDurationView = null;
    private ProgressBar mTimelineView = null;
    /**
     * Assigned only when the video is prepared; until then setVolume just records the level.
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * 0 means muted and 100 means full sound; the sound button toggles between the two. Starting
     * at 0 matches the player being muted in onPrepared.
     */
    private int volume = 0;

    /**
     * Set by the first tap on the "more" label. Once it or isClickBanner is true, the close
     * button, the end-banner fallback and the completion timer stop reporting to the listener.
     */
    boolean isClick = false;
    boolean isClickBanner = false;

    public InterstitialView(@NonNull Context context) {
        super(context);

        mContext = context;

        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);

        // Order matters. Later children draw on top, so the controls sit over the video and
        // banner. addSoundButton and addDurationView also read mTimelineView's layout height, so
        // addProgressBar must run before them.
        addVideoView();
        addBannerView();
        addCloseButton();
        addMoreView();
        addProgressBar();
        addSoundButton();
        addDurationView();
    }

    public void setActivityInterstitialAdListener(ActivityInterstitialAdListener listener) {
        mActivityInterstitialAdListener = listener;
    }

    private void addVideoView() {
        mVideoView = new VideoView(mContext);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(layoutParams);
        addView(mVideoView);
        mVideoView.setVisibility(View.GONE);
    }

    private void addBannerView() {
        mBannerView = new ImageView(mContext);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mBannerView.setLayoutParams(layoutParams);
        addView(mBannerView);
        mBannerView.setVisibility(View.GONE);
    }

    /**
     * A 30dp square button placed 16dp from the left and 12dp from the top. It stays hidden until
     * the first tick of timer(0).
     */
    private void addCloseButton() {
        mCloseButton = new Button(mContext);
        LayoutParams layoutParams = new LayoutParams(
                Util.convertDpToPixel(mContext, 30),
                Util.convertDpToPixel(mContext, 30));
        mCloseButton.setLayoutParams(layoutParams);
        mCloseButton.setTextColor(Color.parseColor("#FF6E6E"));
        mCloseButton.setGravity(Gravity.CENTER);
        mCloseButton.setTextSize(15);
        mCloseButton.setPadding(0,0,0,0);
        // The cast holds because the params set just above are FrameLayout.LayoutParams, which
        // extend MarginLayoutParams.
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mCloseButton.getLayoutParams();
        marginLayoutParams.leftMargin = Util.convertDpToPixel(mContext, 16);
        marginLayoutParams.topMargin = Util.convertDpToPixel(mContext, 12);
        ButtonBackground background = new ButtonBackground(mContext);
        mCloseButton.setBackground(background);
        addView(mCloseButton);
        mCloseButton.setVisibility(View.GONE);
    }

    private void addMoreView() {
        mMoreView = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Util.convertDpToPixel(mContext, 19));
        mMoreView.setLayoutParams(layoutParams);
        mMoreView.setText("Подробнее...");
        mMoreView. setTextSize(16);
        mMoreView.setTextColor(Color.parseColor("#FF6E6E"));
        mMoreView.setPadding(0,0,0,0);
        // Puts the label's left edge 116dp in from the right screen edge. Hardware.displayWidth
        // returns text, so it is parsed as an int first.
        final int moreLeftMargin = Integer.parseInt(Hardware.displayWidth(mContext)) - Util.convertDpToPixel(mContext, 100) - Util.convertDpToPixel(mContext, 16) ;
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mMoreView.getLayoutParams();
        marginLayoutParams.leftMargin = moreLeftMargin;
        marginLayoutParams.topMargin = Util.convertDpToPixel(mContext, 12);
        addView(mMoreView);
        mMoreView.setVisibility(View.GONE);
        mMoreView.setClickable(true);

        mMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first tap reports the link; later taps do nothing.
                if(!isClick){
                    isClick = true;
                    Logger.log("mMoreView", mAdContent.getLink());
                    if (mActivityInterstitialAdListener != null) {
                        mActivityInterstitialAdListener.onInterstitialClick(mAdContent.getLink());
                    }
                }
            }
        });
    }

    private void addProgressBar() {
        mTimelineView = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Util.convertDpToPixel(mContext, 10));
        mTimelineView.setLayoutParams(layoutParams);
        mTimelineView.setPadding(0,0,0,0);
        mTimelineView.setBackgroundColor(Color.TRANSPARENT);
        // SRC_IN tints the progress drawable with the accent colour while keeping its own shape.
        mTimelineView.getProgressDrawable().setColorFilter(Color.parseColor("#FF6E6E"), PorterDuff.Mode.SRC_IN);
        final int displayHeight = Integer.parseInt(Hardware.displayHeight(mContext));
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mTimelineView.getLayoutParams();
        // The 10dp bar starts 5dp above the display height, so only its upper half falls on
        // screen.
        marginLayoutParams.topMargin = displayHeight - Util.convertDpToPixel(mContext, 5);
        addView(mTimelineView);
        mTimelineView.setVisibility(View.GONE);
    }

    private void addSoundButton() {
        mSoundView = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
        LayoutParams layoutParams = new LayoutParams(
                Util.convertDpToPixel(mContext, 24),
                Util.convertDpToPixel(mContext, 25));
        mSoundView.setLayoutParams(layoutParams);
        mSoundView.setBackground(mContext.getResources().getDrawable(R.drawable.volume_down));
        mSoundView.setPadding(0,0,0,0);
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mSoundView.getLayoutParams();
        final int displayHeight = Integer.parseInt(Hardware.displayHeight(mContext));
        // The button's top sits 50dp above the display height (10dp bar plus 40dp). Its left
        // margin leaves a 41dp strip at the right, and with a 24dp width its right edge ends 17dp
        // from the screen edge.
        marginLayoutParams.topMargin = displayHeight - mTimelineView.getLayoutParams().height - Util.convertDpToPixel(mContext, 40);
        final int soundLeftMargin = Integer.parseInt(Hardware.displayWidth(mContext)) - Util.convertDpToPixel(mContext, 25) - Util.convertDpToPixel(mContext, 16) ;
        marginLayoutParams.leftMargin = soundLeftMargin;
        addView(mSoundView);
        mSoundView.setVisibility(View.GONE);

        mSoundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Muted state switches to the up icon and full volume; any other state switches
                // back to the down icon and silence.
                if(volume == 0) {
                    mSoundView.setBackground(mContext.getResources().getDrawable(R.drawable.volume_up));
                    setVolume(100);
                } else {
                    mSoundView.setBackground(mContext.getResources().getDrawable(R.drawable.volume_down));
                    setVolume(0);
                }
            }
        });
    }

    private void addDurationView() {
        mDurationView = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Util.convertDpToPixel(mContext, 14));
        mDurationView.setLayoutParams(layoutParams);
        mDurationView.setTextColor(Color.parseColor("#FF6E6E"));
        mDurationView.setTextSize(12);
        mDurationView.setPadding(0,0,0,0);
        final int displayHeight = Integer.parseInt(Hardware.displayHeight(mContext));
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mDurationView.getLayoutParams();
        // The label's top sits 35dp above the display height: the 10dp bar plus 25dp.
        marginLayoutParams.topMargin = displayHeight - mTimelineView.getLayoutParams().height  - Util.convertDpToPixel(mContext, 25);
        marginLayoutParams.leftMargin = Util.convertDpToPixel(mContext, 16);
        addView(mDurationView);
        mDurationView.setVisibility(View.GONE);
    }

    // Public method Show
    public void show(AdContent adContent) {

        this.mAdContent = adContent;
        // Any other type shows nothing, but the type is still logged and the show event is still
        // sent.
        switch (adContent.getType()) {
            case 0:
                banner(0);
                break;
            case 1:
                video(0);
                break;
            case 2:
                banner(1);
                break;
            case 3:
                video(1);
                break;
        }

        Logger.log(InterstitialView.class.getSimpleName(), "Type = " + adContent.getType());

        try {
            // A NullPointerException raised while sending is caught and only logged, so a missing
            // show URL does not stop the ad.
            Logger.send(adContent.getShow());
        } catch (NullPointerException e) {
            Logger.log(InterstitialView.class.getSimpleName(), "Event show URL is null");
        }
    }

    private void video(final int type) {
        File videoFile = new File(mAdContent.getVideoPath());

        // A missing file skips playback entirely and reports ERROR_IN_VIDEO_DOWNLOAD to the
        // listener.
        if(videoFile.exists()) {
            Uri videoUri = Uri.parse(mAdContent.getVideoPath());
            mSoundView.setVisibility(View.VISIBLE);
            mDurationView.setVisibility(View.VISIBLE);
            mTimelineView.setVisibility(View.VISIBLE);
            // The "more" label appears only for clickable videos that have a non-empty link.
            if (type == 0 && !mAdContent.getLink().equals("")) {
                mMoreView.setVisibility(View.VISIBLE);
            }
            // Resets the bar to 0 before playback starts.
            setProgress(0);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(videoUri);
            mVideoView.requestFocus();
            // When prepared, the player is kept for setVolume and muted to match the down icon.
            // Playback then starts, along with the polling task and the five-second close
            // countdown.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mMediaPlayer = mediaPlayer;
                    mMediaPlayer.setVolume(0,0);
                    mVideoView.start();

                    if (type == 0) {
                        play(mVideoView.getDuration(), 0);
                    } else {
                        play(mVideoView.getDuration(), 1);
                    }
                    timer(0);
                }
            });
        } else {
            if (mActivityInterstitialAdListener != null) {
                mActivityInterstitialAdListener.onInterstitialError(new io.appstat.sdk.model.Error("ERROR_IN_VIDEO_DOWNLOAD"));
            }
            Logger.log(InterstitialView.class.getSimpleName(), "DownloadVideo file not exists");
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void play(final int duration, final int type) {
        new AsyncTask<Integer, Integer, Boolean>() {
            // The last minute and second shown, so the label is rewritten only when one of them
            // changes.
            int prevSecond = 0;
            int prevMinute = 0;

            @Override
            protected Boolean doInBackground(Integer... values) {

                try {
                    // Splits the duration in milliseconds into minutes and seconds, with minutes
                    // wrapping at 60. For example, 95000 ms gives min 1 and sec 35.
                    int sec = (duration / 1000) % 60;
                    int min = (duration / (1000 * 60)) % 60;

                    // One flag per quartile, so each tracking URL is sent only once.
                    boolean _25 = false;
                    boolean _50 = false;
                    boolean _75 = false;

                    int currentSec;
                    int currentMin;

                    while (true) {
                        // getCurrentPosition is in milliseconds. positionMillis keeps that raw
                        // value before currentSec and currentMin are reduced.
                        currentSec = mVideoView.getCurrentPosition();
                        currentMin = currentSec;
                        int positionMillis = currentSec;

                        currentSec /= 1000;
                        currentSec %= 60;

                        currentMin /= 1000 * 60;
                        currentMin %= 60;

                        // Remaining time with the borrow: 1:35 less 0:40 leaves 0:55.
                        int left = (min - currentMin) * 60 + sec - currentSec;
                        // Publishes minutes and seconds of the time left; 55 seconds left is
                        // published as 0 and 55.
                        publishProgress(left / 60, left % 60);
                        // A whole-second percentage. At 47900 ms into a 95000 ms video this is 47
                        // * 100 / 95 = 49. A duration under one second makes the divisor zero, and
                        // the resulting ArithmeticException ends the task through the catch below.
                        int progress = ((positionMillis / 1000) * 100) / (duration / 1000);
                        setProgress(progress);
                        if (progress >= 25 && !_25) {
                            Logger.log(InterstitialView.class.getSimpleName(), "25");
                            Logger.send(mAdContent.get25Percent());
                            _25 = true;
                        }
                        if (progress >= 50 && !_50) {
                            Logger.log(InterstitialView.class.getSimpleName(), "50");
                            Logger.send(mAdContent.get50Percent());
                            _50 = true;
                        }
                        if (progress >= 75 && !_75) {
                            Logger.log(InterstitialView.class.getSimpleName(), "75");
                            Logger.send(mAdContent.get75Percent());
                            _75 = true;
                        }
                        // Sends the completion event once progress reaches 99 and returns true,
                        // which triggers the end banner. A player that stops before that (the ad
                        // closed) ends the loop with false, and onPostExecute does nothing.
                        if (progress >= 99) {
                            Logger.log(InterstitialView.class.getSimpleName(), "100");
                            Logger.send(mAdContent.get100Percent());
                            return true;
                        } else if (mVideoView.isPlaying()) {
                            continue;
                        }
                        break;
                    }

                } catch (Exception e) {
                    // Any exception ends the task with false, so no end banner is shown.
                    return false;
                }

                return false;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // progress[0] is minutes and progress[1] is seconds, in the order publishProgress
                // sent them.
                if (progress.length > 0) {
                    if (progress[0] != prevMinute || progress[1] != prevSecond) {
                        setDuration(progress[0], progress[1]);
                        prevMinute = progress[0];
                        prevSecond = progress[1];
                    }
                }
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            protected void onPostExecute(Boolean result) {
                // Runs only after the completion event. It tears down the video controls, deletes
                // the local file, then shows the end banner.
                if (result && mVideoView != null) {
                    mVideoView.stopPlayback();
                    mVideoView.setVisibility(View.GONE);
                    if (type == 0) {
                        mMoreView.setVisibility(View.GONE);
                    }
                    mSoundView.setVisibility(View.GONE);
                    mDurationView.setVisibility(View.GONE);
                    mTimelineView.setVisibility(View.GONE);
                    deleteFile();
                    banner();
                }
            }

            // Shows the end banner. For type 0 it is tappable and has no timer. For type 1 it
            // starts timer(1), which reports completion after five seconds. Without a bitmap the
            // ad reports a close instead, unless a click already happened.
            private void banner() {
                if(mAdContent.getBitmap()!=null) {
                    if (type == 0) {
                        mBannerView.setImageBitmap(mAdContent.getBitmap());
                        mBannerView.setVisibility(View.VISIBLE);
                        mBannerView.setOnTouchListener(new OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                // Reported once, like the plain banner's click: one touch brings
                                // several events (down, move, up).
                                if (!isClickBanner) {
                                    isClickBanner = true;
                                    Logger.send(mAdContent.getClick());
                                    mBannerView.setClickable(false);
                                    if (mActivityInterstitialAdListener != null) {
                                        mActivityInterstitialAdListener.onInterstitialClick(mAdContent.getLink());
                                    }
                                }
                                // Returning true consumes every touch on the banner.
                                return true;
                            }
                        });
                    } else {
                        mBannerView.setImageBitmap(mAdContent.getBitmap());
                        mBannerView.setVisibility(View.VISIBLE);
                        timer(1);
                    }
                } else {
                    if(!isClick) {
                        if(!isClickBanner) {
                            if (mActivityInterstitialAdListener != null) {
                                mActivityInterstitialAdListener.onInterstitialClose(false);
                            }
                        }
                    }
                    Logger.log(InterstitialView.class.getSimpleName(), "Bitmap is null");
                }
            }

            private void deleteFile() {
                File file = new File(mAdContent.getVideoPath());
                Logger.log(InterstitialView.class.getSimpleName(), getFileSize(file));
                if (file.exists()) {
                    file.delete();
                }
            }
            // Binary units: a KiB is 1024 bytes and a MiB is 1048576 bytes.
            private final long KiB = 1024;
            private final long MiB = KiB * KiB;

            private final DecimalFormat format = new DecimalFormat("#.##");

            // Picks the largest unit the length strictly exceeds, with up to two decimals. For
            // example, 3500000 bytes gives "3.34 MiB", 2048 gives "2 KiB", and exactly 1024 gives
            // "1024 B".
            private String getFileSize(File file){
                if (!file.isFile()) {
                    throw new IllegalArgumentException("Expected a file");
                }
                final double length = file.length();
                if (length > MiB) {
                    return format.format(length / MiB) + " MiB";
                }
                if (length > KiB) {
                    return format.format(length / KiB) + " KiB";
                }
                return format.format(length) + " B";
            }
        }.execute();
    }

    /**
     * Type 0 shows a banner that becomes tappable after a delay; any other type shows it with no
     * touch handling. Both start the close countdown.
     */
    private void banner(final int type) {
        if (type == 0) {
            Logger.log("banner with link", mAdContent.getLink());
            mBannerView.setImageBitmap(mAdContent.getBitmap());
            mBannerView.setVisibility(View.VISIBLE);

            // Banner becomes clickable only after a one-second delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    mBannerView.setOnTouchListener(new OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if(!isClickBanner) {
                                isClickBanner = true;
                                Logger.log("mBannerView", mAdContent.getLink());
                                if (mActivityInterstitialAdListener != null) {
                                    mActivityInterstitialAdListener.onInterstitialClick(mAdContent.getLink());
                                }
                            }
                            // Returning false leaves the touch unconsumed. isClickBanner still
                            // limits the report to the first touch.
                            return false;
                        }
                    });
                }
            }, 1000);

            // The close countdown starts at once, in parallel with the one-second click delay.
            timer(0);
        } else {
            Logger.log("banner without link", mAdContent.getLink());
            mBannerView.setImageBitmap(mAdContent.getBitmap());
            mBannerView.setVisibility(View.VISIBLE);
            timer(0);
        }
    }

    private void timer(int type) {

        // Type 0 counts down five seconds on the close button and only then enables closing. Any
        // other type waits five seconds silently and then reports completion.
        if(type == 0) {
            new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mCloseButton.setVisibility(View.VISIBLE);
                    // Shows whole seconds left, truncated, so 4987 ms displays as 4. The first
                    // tick also makes the button visible.
                    mCloseButton.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    mCloseButton.setText("X");

                    // The close listener is attached only here, so taps during the countdown do
                    // nothing.
                    mCloseButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Close is reported only while neither click flag is set.
                            if(!isClick) {
                                if(!isClickBanner) {
                                    if (mActivityInterstitialAdListener != null) {
                                        mActivityInterstitialAdListener.onInterstitialClose(false);
                                    }
                                }
                            }
                        }
                    });
                }
            }.start();
        } else {
            new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if(!isClick){
                        if(!isClickBanner) {
                            if (mActivityInterstitialAdListener != null) {
                                // Completion is reported only if the user never clicked the "more"
                                // label or the banner.
                                mActivityInterstitialAdListener.onInterstitialComplete();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    private void setDuration(int minutes, int seconds) {
        if (mDurationView != null) {
            // %s prints the raw ints without zero padding, so 0 minutes and 5 seconds shows as
            // "(0:5)".
            mDurationView.setText(String.format("Осталось: (%s:%s)", minutes, seconds));
        }
    }

    private void setProgress(int progress) {
        if (mTimelineView != null) {
            // Max 99 matches the completion threshold in play, so progress 99 fills the bar.
            mTimelineView.setMax(99);
            mTimelineView.setProgress(progress);
        }
    }

    /**
     * Maps a 0 to 100 level to gain = 1 - ln(100 - volume) / ln(100). Level 100 gives gain 1,
     * level 0 gives gain 0, and level 50 gives 1 - 3.912 / 4.605, about 0.15.
     */
    private void setVolume(int volume) {
        this.volume = volume;
        int volumeVal = 100 - volume;
        double numerator = 0;
        final double max = 100;
        // ln(0) would be negative infinity, so a level of 100 leaves the numerator at 0, which
        // gives full gain.
        if (volumeVal > 0) {
            numerator = Math.log(volumeVal);
        }

        float gain = (float) (1 - numerator / (Math.log(max)));

        // Before the video is prepared there is no player; only the level is stored, and the new
        // gain is not applied.
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(gain, gain);
        }
    }
}
