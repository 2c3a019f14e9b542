/*
 * Builds a full-screen video interstitial: a band one third of the display tall in the middle for
 * the video, a bottom third with title, description and call-to-action, a close button at top left
 * and a volume toggle at top right. show() checks the content and the local video file, then
 * prepares playback. When the player is prepared it starts the video, starts the quartile polling
 * task in play() and starts the close-delay countdown. The replay button prepares the same file
 * again but passes false to play(), so quartile events are sent only for the first playback.
 */
package io.appstat.sdk.mytarget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import io.appstat.sdk.R;
import io.appstat.sdk.drawable.ButtonBackground;
import io.appstat.sdk.listener.ActivityInterstitialAdListener;
import io.appstat.sdk.model.AdContentMT;
import io.appstat.sdk.provider.Hardware;
import io.appstat.sdk.util.Logger;
import io.appstat.sdk.util.Util;
import io.appstat.sdk.view.BorderButton;

import java.io.File;

@SuppressWarnings("ALL")
public class MTVideoVIew extends FrameLayout {

    /**
     * Optional receiver of error, click and close callbacks; every call site checks it for null
     * first.
     */
    private ActivityInterstitialAdListener mActivityInterstitialAdListener = null;

    private FrameLayout mVideoViewContainer = null;
    private VideoView mVideoView = null;
    private View mTintedView = null;
    private Button mReplayButton = null;
    private Button mCloseButton = null;
    private Button mVolumeButton = null;

    private LinearLayout mFooterContainer = null;
    private TextView mNameView = null;
    private TextView mDescriptionView = null;
    private Button mActionButton = null;

    private MediaPlayer mMediaPlayer = null;
    private AdContentMT mAdContentMT = null;

    /**
     * Holds only 0 or 100, set through setVolume(); it is kept here so a player prepared later
     * (first play or replay) starts at the chosen level.
     */
    private int mVolume = 0;
    /**
     * The countdown's close handler fires only while this is false.
     */
    private boolean isClick = false;

    public MTVideoVIew(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // The black background shows in the areas the video band and footer do not cover.
        init();
    }

    public void setActivityInterstitialAdListener(ActivityInterstitialAdListener listener) {
        mActivityInterstitialAdListener = listener;
    }

    private void init() {
        // The order matters: the container must exist before the video, tint and replay views are
        // added into it, and the footer must exist before the name, description and action views.
        addVideoViewContainer();
        addVideoView();
        addTintedView();
        addReplayButton();
        addCloseButton();
        addVolumeButton();
        addFooterContainer();
        addNameView();
        addDescriptionView();
        addActionButton();
    }

    public void show(AdContentMT adContentMT) {
        mAdContentMT = adContentMT;

        // A null ad is reported as a loading error and nothing is prepared.
        if (mAdContentMT == null) {
            if (mActivityInterstitialAdListener != null) {
                mActivityInterstitialAdListener.onInterstitialError(new io.appstat.sdk.model.Error("MT_AD_LOADING_ERROR"));
            }
        } else {
            // The video is read from a local file path; a missing file gives the same loading
            // error as a null ad.
            if (new File(mAdContentMT.getVideoPath()).exists()) {
                Logger.send(mAdContentMT.getPlaybackStarted());

                Uri videoUri = Uri.parse(mAdContentMT.getVideoPath());
                // The poster image is set as the VideoView background, so it covers the video
                // until the prepared callback clears it.
                mVideoView.setBackground(new BitmapDrawable(getContext().getResources(), mAdContentMT.getImage()));

                mNameView.setText(mAdContentMT.getTitle());
                mDescriptionView.setText(mAdContentMT.getDescription());
                mActionButton.setText(mAdContentMT.getCtaText());
                mReplayButton.setText(mAdContentMT.getReplayActionText());

                mVideoView.setVideoURI(videoUri);
                mVideoView.requestFocus();

                // A new prepared listener replaces any earlier one, so this callback belongs to
                // the first playback only.
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Logger.send(mAdContentMT.getPlaybackStartedVideoOne());
                        mVideoView.setBackground(null);

                        // The player is kept so setVolume() can change its level later; before
                        // this point setVolume() only stores mVolume.
                        mMediaPlayer = mediaPlayer;
                        mediaPlayer.setVolume(mVolume, mVolume);
                        mVideoView.start();

                        // getDuration() is only meaningful once the player is prepared, which is
                        // why polling starts here and not in show().
                        play(mVideoView.getDuration(), true);
                        // The close delay starts with playback, not when show() is called, so a
                        // slow prepare also postpones the close button.
                        timer(mAdContentMT.getAllowCloseDelay());
                    }
                });
            } else {
                if (mActivityInterstitialAdListener != null) {
                    mActivityInterstitialAdListener.onInterstitialError(new io.appstat.sdk.model.Error("MT_AD_LOADING_ERROR"));
                }
            }
        }
    }

    /**
     * Polls the playback position off the UI thread and fires the 25/50/75/100 events once each.
     * When the video reaches its end, onPostExecute restores the poster and shows the replay
     * overlay; a player that stops before (the ad closed) only ends the loop.
     */
    @SuppressLint("StaticFieldLeak")
    public void play(int duration, boolean isFirstPlay) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (isFirstPlay) Logger.send(mAdContentMT.getPlaybackStartedVideoTwo());

                    int progress = 0;
                    boolean isFirstQuartile = false;
                    boolean isMidpoint = false;
                    boolean isThirdQuartile = false;
                    // poll the playback position and report quartile events until the end is reached
                    // or the player stops
                    do {
                        // Whole seconds are compared, with integer division at each step. Example:
                        // position 15500 ms and duration 60000 ms give 15 * 100 / 60 = 25, so the
                        // first quartile fires. A duration under 1000 ms makes the divisor zero.
                        progress = (mVideoView.getCurrentPosition() / 1000) * 100 / (duration / 1000);
                        // Each flag stays set for the rest of the task, so each quartile event is
                        // sent at most once per play() call, even though the loop polls many
                        // times.
                        if (progress >= 25 && !isFirstQuartile) {
                            Logger.log(MTVideoVIew.class.getSimpleName(), "25");
                            if (isFirstPlay)
                                Logger.send(mAdContentMT.getPlayheadReachedValue25());

                            isFirstQuartile = true;
                        }
                        if (progress >= 50 && !isMidpoint) {
                            Logger.log(MTVideoVIew.class.getSimpleName(), "25");
                            if (isFirstPlay) Logger.send(mAdContentMT.getPlayheadReachedValue50());

                            isMidpoint = true;
                        }
                        if (progress >= 75 && !isThirdQuartile) {
                            Logger.log(MTVideoVIew.class.getSimpleName(), "25");
                            if (isFirstPlay) Logger.send(mAdContentMT.getPlayheadReachedValue75());

                            isThirdQuartile = true;
                        }
                        // This needs no flag: reaching 99 also ends the loop, so this branch runs
                        // at most once per task.
                        if (progress >= 99) {
                            Logger.log(MTVideoVIew.class.getSimpleName(), "25");
                            if (isFirstPlay) Logger.send(mAdContentMT.getPlayheadReachedValue100());
                        }
                    } while (progress < 99 && mVideoView.isPlaying());

                    // True only when the end was reached. If playback stops earlier, for example
                    // when the view is torn down, the result is false and onPostExecute does
                    // nothing.
                    return progress >= 99;
                } catch (Exception ignored) {
                    // Any exception thrown while polling, including division by a zero
                    // whole-second duration, ends the task as not completed, so no replay overlay
                    // appears.
                    return false;
                }
            }

            // Runs on the UI thread. It swaps the finished video for the poster image, then shows
            // the tint and replay button. Playback-completed is sent for replays too, because it
            // does not check isFirstPlay.
            @Override
            protected void onPostExecute(Boolean complete) {
                if (complete && mVideoView != null) {
                    mVideoView.stopPlayback();
                    mVideoView.setBackground(new BitmapDrawable(getContext().getResources(), mAdContentMT.getImage()));
                    mTintedView.setVisibility(VISIBLE);
                    mReplayButton.setVisibility(VISIBLE);

                    Logger.send(mAdContentMT.getPlaybackCompleted());
                }
            }
        }.execute();
    }

    private void timer(int time) {
        // The delay is given in seconds and converted to milliseconds, with one tick per second.
        new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the seconds left on the close button. The button has no click listener
                // until onFinish, so it cannot close the ad during the countdown.
                mCloseButton.setText(String.valueOf((int) millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mCloseButton.setText("X");
                // Once the countdown ends, the close button becomes active and reports a close
                // with false.
                mCloseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isClick) {
                            if (mActivityInterstitialAdListener != null) {
                                mActivityInterstitialAdListener.onInterstitialClose(false);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    // add views

    private void addVideoViewContainer() {
        mVideoViewContainer = new FrameLayout(getContext());
        // Example: on a 1920-pixel-tall display the band is 640 px tall and centred, so it spans
        // 640 to 1280.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getDisplayHeight() / 3);
        layoutParams.gravity = Gravity.CENTER;
        mVideoViewContainer.setLayoutParams(layoutParams);
        addView(mVideoViewContainer);
    }

    private void addVideoView() {
        mVideoView = new VideoView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(layoutParams);
        mVideoViewContainer.addView(mVideoView);
    }

    private void addTintedView() {
        mTintedView = new View(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTintedView.setBackgroundColor(Color.parseColor("#B3000000"));
        mTintedView.setLayoutParams(layoutParams);
        // Being clickable, the tint absorbs touches on the video band while the replay overlay is
        // shown.
        mTintedView.setClickable(true);
        mVideoViewContainer.addView(mTintedView);
        mTintedView.setVisibility(GONE);
    }

    private void addReplayButton() {
        mReplayButton = new BorderButton(getContext());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        mReplayButton.setLayoutParams(layoutParams);
        mReplayButton.setGravity(Gravity.CENTER);
        mReplayButton.setPadding(16, 10, 16, 10);
        mVideoViewContainer.addView(mReplayButton);
        mReplayButton.setVisibility(GONE);

        mReplayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replay does nothing if the video file has been removed since the first
                // playback.
                if (new File(mAdContentMT.getVideoPath()).exists()) {
                    mReplayButton.setVisibility(GONE);
                    mTintedView.setVisibility(GONE);

                    Uri videoUri = Uri.parse(mAdContentMT.getVideoPath());
                    // The poster set at completion is cleared so the replayed video is visible.
                    mVideoView.setBackground(null);
                    mVideoView.setVideoURI(videoUri);
                    mVideoView.requestFocus();

                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mMediaPlayer = mediaPlayer;
                            mediaPlayer.setVolume(mVolume, mVolume);
                            mVideoView.start();

                            // Passing false suppresses the started and quartile events on replay.
                            // The close timer is not restarted, because the first playback already
                            // enabled the close button.
                            play(mVideoView.getDuration(), false);
                        }
                    });
                }
            }
        });
    }

    private void addCloseButton() {
        mCloseButton = new Button(getContext());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.convertDpToPixel(getContext(), 30f),
                Util.convertDpToPixel(getContext(), 30f));

        mCloseButton.setLayoutParams(layoutParams);
        mCloseButton.setTextColor(Color.parseColor("#FF6E6E"));
        mCloseButton.setGravity(Gravity.CENTER);
        mCloseButton.setTextSize(16);
        mCloseButton.setPadding(0, 0, 0, 0);

        // The arguments are top, left, right: 12 dp from the top and 16 dp from the left, with
        // gravity left at its default top-left.
        setMarginLayoutParams(mCloseButton, Util.convertDpToPixel(getContext(), 12f),
                Util.convertDpToPixel(getContext(), 16f), 0);

        mCloseButton.setBackground(new ButtonBackground(getContext()));
        addView(mCloseButton);
    }

    @SuppressLint("RtlHardcoded")
    private void addVolumeButton() {
        mVolumeButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.convertDpToPixel(getContext(), 30f),
                Util.convertDpToPixel(getContext(), 30f));

        // Gravity RIGHT with a 16 dp right margin mirrors the close button in the top-right
        // corner.
        layoutParams.gravity = Gravity.RIGHT;
        mVolumeButton.setLayoutParams(layoutParams);
        mVolumeButton.setBackground(getContext().getResources().getDrawable(R.drawable.volume_down));
        setMarginLayoutParams(mVolumeButton, Util.convertDpToPixel(getContext(), 12f), 0,
                Util.convertDpToPixel(getContext(), 16f));

        addView(mVolumeButton);
        mVolumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between mute and full volume. The tracking events are sent only when ad
                // content has been set, so tapping before show() changes only the icon and the
                // level.
                if (mVolume == 0) {
                    if (mAdContentMT != null)
                        Logger.send(mAdContentMT.getVolumeOn());

                    mVolumeButton.setBackground(v.getContext().getResources().getDrawable(R.drawable.volume_up));
                    // If the player is not yet prepared, only mVolume changes, and it is applied
                    // in the prepared callback.
                    setVolume(100);
                } else {
                    if (mAdContentMT != null)
                        Logger.send(mAdContentMT.getVolumeOff());

                    mVolumeButton.setBackground(v.getContext().getResources().getDrawable(R.drawable.volume_down));
                    setVolume(0);
                }
            }
        });
    }

    private void addFooterContainer() {
        mFooterContainer = new LinearLayout(getContext());
        // The footer is one third of the display tall, and its top margin of two thirds places it
        // in the bottom third, below the video band.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getDisplayHeight() / 3);
        mFooterContainer.setOrientation(LinearLayout.VERTICAL);
        mFooterContainer.setLayoutParams(layoutParams);
        setMarginLayoutParams(mFooterContainer, (getDisplayHeight() / 3) * 2, 0, 0);
        addView(mFooterContainer);
    }

    private void addNameView() {
        mNameView = new TextView(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mNameView.setLayoutParams(layoutParams);
        mNameView.setTextSize(20);
        mNameView.setMaxLines(1);
        mNameView.setTextColor(Color.WHITE);
        setMarginLayoutParams(mNameView, 15, 0, 0);

        mFooterContainer.addView(mNameView);
    }

    private void addDescriptionView() {
        mDescriptionView = new TextView(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mDescriptionView.setLayoutParams(layoutParams);
        mDescriptionView.setTextColor(Color.WHITE);
        mDescriptionView.setTextSize(16);
        mDescriptionView.setGravity(Gravity.CENTER);
        // The left and right margins of one eighth of the display width each keep the centred
        // description text away from the screen edges.
        setMarginLayoutParams(mDescriptionView, 20, getDisplayWidth() / 8, getDisplayWidth() / 8);

        mFooterContainer.addView(mDescriptionView);
    }

    private void addActionButton() {
        mActionButton = new BorderButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mActionButton.setPadding(16, 10, 16, 10);
        mActionButton.setLayoutParams(layoutParams);
        mActionButton.setGravity(Gravity.CENTER);

        setMarginLayoutParams(mActionButton, 30, 0, 0);
        mFooterContainer.addView(mActionButton);

        mActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playback-paused event is sent and the click is reported with the tracking
                // link; the shown code itself does not stop the video.
                Logger.send(mAdContentMT.getPlaybackPaused());

                if (mActivityInterstitialAdListener != null) {
                    mActivityInterstitialAdListener.onInterstitialClick(mAdContentMT.getTrackingLink());
                }
            }
        });
    }


    private int getDisplayHeight() {
        // Hardware returns the size as a string, and it is parsed here; the result is used in
        // pixels for layout sizes and margins.
        return Integer.parseInt(Hardware.displayHeight(getContext()));
    }

    private int getDisplayWidth() {
        return Integer.parseInt(Hardware.displayWidth(getContext()));
    }

    private void setVolume(int volume) {
        this.mVolume = volume;
        final int maxVolume = 100;
        // logarithmic volume curve
        double numerator = maxVolume - volume > 0 ? Math.log(maxVolume - volume) : 0.0;
        // The level is scaled logarithmically. Example: volume 100 gives a numerator of 0, so
        // offsetVolume is 1. Volume 0 gives log 100 / log 100, so offsetVolume is 0. Volume 50
        // would give 1 - log 50 / log 100, about 0.15.
        float offsetVolume = (float) (1 - (numerator / Math.log(maxVolume)));

        if (mMediaPlayer != null)
            mMediaPlayer.setVolume(offsetVolume, offsetVolume);
    }

    private void setMarginLayoutParams(View view, int topMargin, int leftMargin, int rightMargin) {
        // This cast needs layout params already set on the view, so every caller calls
        // setLayoutParams first; the FrameLayout and LinearLayout params used here both extend
        // MarginLayoutParams. The bottom margin is always reset to 0.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.topMargin = topMargin;
        marginParams.leftMargin = leftMargin;
        marginParams.bottomMargin = 0;
        marginParams.rightMargin = rightMargin;
    }
}
