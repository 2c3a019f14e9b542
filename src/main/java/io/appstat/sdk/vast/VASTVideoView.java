/*
 * Plays a downloaded VAST video ad full-screen with a skip countdown, a click-through label, a
 * mute toggle, a remaining-time label and a timeline bar, and fires the model's tracking URLs as
 * playback passes milestones. The constructor builds the child views once. show then loads the
 * model, fires impressions and prepares the video, whose prepared callback starts the polling task
 * in play and the skip countdown in timer. play reads the VideoView position on an AsyncTask to
 * drive the bar, the label and the tracking events. When it reaches 100 percent it stops playback,
 * deletes the video file and reports completion.
 */
package io.appstat.sdk.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import io.appstat.sdk.R;
import io.appstat.sdk.drawable.ButtonBackground;
import io.appstat.sdk.listener.ActivityInterstitialAdListener;
import io.appstat.sdk.provider.Hardware;
import io.appstat.sdk.util.Logger;
import io.appstat.sdk.util.Util;
import io.appstat.sdk.vast.model.TrackingEventsType;
import io.appstat.sdk.vast.model.VASTModel;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class VASTVideoView extends FrameLayout {

    private Context mContext = null;
    private VASTModel mVASTModel = null;
    /**
     * Static, so the last call to setActivityInterstitialAdListener on any instance sets the
     * listener that every instance and the static complete method use.
     */
    private static ActivityInterstitialAdListener mActivityInterstitialAdListener;
    /**
     * Tracking URL lists keyed by event type, taken from the model in show. Each lookup may yield
     * null, which Logger.sendVast only logs.
     */
    private HashMap<TrackingEventsType, List<String>> mTrackingEventsTypeListHashMap;

    private VideoView mVideoView = null;
    private Button mCloseButton = null;
    private Button mVolumeButton = null;
    private TextView mMoreView = null;
    private TextView mDurationView = null;
    private ProgressBar mTimelineView = null;
    private MediaPlayer mMediaPlayer = null;

    private String mProgressOffset = "";
    /**
     * Chooses when the progress event fires. 1 reads mProgressOffset as HH:mm:ss, 2 reads it as a
     * percentage, 3 fires it at prepare time and 4 fires it after completion. The initial 5
     * matches no branch.
     */
    private int mProgressOffsetType = 5;

    /**
     * Set by the first tap on the click-through label. After that, further taps on the label and
     * taps on the close button are ignored.
     */
    boolean isClick = false;
    /**
     * Last value passed to setVolume. 0 matches the volume_down drawable and the muted start in
     * onPrepared.
     */
    int volume = 0;

    public VASTVideoView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        init();
    }

    /**
     * Order matters: addVolumeButton and addDurationView read mTimelineView's height to place
     * themselves, so addProgressBar must run before them.
     */
    private void init() {
        addVideoView();
        addCloseButton();
        addMoreView();
        addProgressBar();
        addVolumeButton();
        addDurationView();
    }

    public void setActivityInterstitialAdListener(ActivityInterstitialAdListener activityInterstitialAdListener) {
        mActivityInterstitialAdListener = activityInterstitialAdListener;
    }

    /**
     * A null model, or a video file that does not exist, reports ERROR_VAST_VIDEO_DOWNLOAD to the
     * listener and starts no playback.
     */
    public void show(VASTModel vastModel) {
        this.mVASTModel = vastModel;

        if (mVASTModel == null) {
            if (mActivityInterstitialAdListener != null) {
                mActivityInterstitialAdListener.onInterstitialError(new io.appstat.sdk.model.Error("ERROR_VAST_VIDEO_DOWNLOAD"));
            }
            return;
        }

        mTrackingEventsTypeListHashMap = vastModel.getTrackingUrls();
        mProgressOffsetType = vastModel.getProgressOffsetType();
        mProgressOffset = vastModel.getProgressOffset();

        File file = new File(mVASTModel.getVideoPath());
        if (file.exists()) {
            // Impressions fire only after the file is confirmed to exist, and before preparation
            // begins.
            Logger.sendVast(mVASTModel.getImpressions());
            Uri uri = Uri.parse(mVASTModel.getVideoPath());
            addMoreViewClick();
            setProgress(0);
            mVideoView.setVideoURI(uri);
            mVideoView.requestFocus();
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.start));
                    // Type 3 sends the progress event together with start.
                    if (mProgressOffsetType == 3) {
                        Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.progress));
                    }

                    // Kept so setVolume and the close button can reach the player. Until prepare
                    // it stays null, so a volume tap before then only stores the value.
                    mMediaPlayer = mp;
                    // Playback starts muted, which agrees with volume being 0.
                    mp.setVolume(0, 0);
                    mVideoView.start();
                    int duration = mVideoView.getDuration();
                    // play gets the duration in milliseconds. The skip countdown from timer runs
                    // alongside it on the UI thread.
                    play(duration);
                    timer();
                }
            });
        } else {
            if (mActivityInterstitialAdListener != null) {
                mActivityInterstitialAdListener.onInterstitialError(new io.appstat.sdk.model.Error("ERROR_VAST_VIDEO_DOWNLOAD"));
            }
            Logger.log(VASTVideoView.class.getSimpleName(), "Video file not exists");
        }
    }

    /**
     * Polls on a background thread, while onProgressUpdate and onPostExecute run on the UI thread.
     * The result is true only when the loop ends at exactly 100 percent.
     */
    @SuppressLint("StaticFieldLeak")
    private void play(final int duration) {
        AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {

            // Last remaining time shown, so the label is redrawn only when the minute or second
            // changes.
            int prevSecond = 0;
            int prevMinute = 0;

            @Override
            protected Boolean doInBackground(Integer[] objects) {
                try {
                    int currentMillis;
                    int currentSecond;
                    int currentMinute;
                    int leftSeconds;
                    int leftMinutes;
                    int progress;

                    // Splits the duration into minutes and seconds within an hour. For example,
                    // 95000 ms gives 1 minute 35 seconds; the % 60 drops whole hours.
                    int durationSecond = duration / 1000 % 60;
                    int durationMinute = duration / 60000 % 60;

                    boolean isProgressSeconds = false;
                    boolean isProgressPercent = false;
                    boolean isFirstQuartile = false;
                    boolean isMidpoint = false;
                    boolean isThirdQuartile = false;
                    boolean isComplete = false;

                    int progressOffsetSeconds = 5;
                    if (mProgressOffsetType == 1) {
                        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // Parsed in UTC, so "00:01:30" yields 90000 ms from the epoch and 90
                        // seconds. A string that fails to parse throws ParseException, which the
                        // outer catch turns into a false result before any event is sent.
                        progressOffsetSeconds = (int) (formatter.parse(mProgressOffset).getTime() / 1000);
                    }

                    // The loop polls the player position until progress reaches 100 or the player
                    // stops (the ad closed). The boolean flags keep each quartile, progress and
                    // complete event to one send per playback.
                    do {
                        currentMillis = mVideoView.getCurrentPosition();
                        currentSecond = currentMillis / 1000 % 60;
                        currentMinute = currentMillis / 60000 % 60;
                        // With the borrow: 1:35 less 0:40 leaves 0:55.
                        leftSeconds = (durationMinute - currentMinute) * 60 + durationSecond - currentSecond;
                        leftMinutes = leftSeconds / 60;
                        leftSeconds %= 60;

                        // Hands minutes and seconds to onProgressUpdate on the UI thread.
                        publishProgress(leftMinutes, leftSeconds);

                        // Uses whole seconds. At 7500 ms of 30000 ms, 7 * 100 / 30 gives 23.
                        // Progress reaches 100 only when the position's whole seconds equal the
                        // duration's.
                        progress = currentMillis / 1000 * 100 / (duration / 1000);
                        setProgress(progress);

                        if (mProgressOffsetType == 1) {
                            if (currentMillis / 1000 >= progressOffsetSeconds && !isProgressSeconds) {
                                Logger.log(VASTVideoView.class.getSimpleName(), "progress");
                                Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.progress));
                                isProgressSeconds = true;
                            }
                        }

                        if (mProgressOffsetType == 2) {
                            // A percentage such as "50" fires once progress reaches 50. A
                            // non-numeric value throws NumberFormatException, which ends the task
                            // with false.
                            if (progress >= Integer.parseInt(mProgressOffset) && !isProgressPercent) {
                                Logger.log(VASTVideoView.class.getSimpleName(), "progress");
                                Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.progress));
                                isProgressPercent = true;
                            }
                        }

                        if (progress >= 25 && !isFirstQuartile) {
                            Logger.log(VASTVideoView.class.getSimpleName(), "firstQuartile");
                            Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.firstQuartile));
                            isFirstQuartile = true;
                        }

                        if (progress >= 50 && !isMidpoint) {
                            Logger.log(VASTVideoView.class.getSimpleName(), "midpoint");
                            Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.midpoint));
                            isMidpoint = true;
                        }

                        if (progress >= 75 && !isThirdQuartile) {
                            Logger.log(VASTVideoView.class.getSimpleName(), "thirdQuartile");
                            Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.thirdQuartile));
                            isThirdQuartile = true;
                        }

                        // Complete fires at 99 so it is still sent when the loop stops on 100 in
                        // the same pass.
                        if (progress >= 99 && !isComplete) {
                            Logger.log(VASTVideoView.class.getSimpleName(), "complete");
                            Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.complete));
                            isComplete = true;
                        }

                    } while (progress < 100 && mVideoView.isPlaying());
                    // Reaching here with progress under 100 means playback stopped early, for
                    // example after the close button stopped the player. That path returns false
                    // and skips completion.
                    if (progress == 100) return true;
                } catch (Exception e) {
                    return false;
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(Integer[] objects) {
                if (objects.length > 0) {
                    // The arrays hold minutes then seconds. Comparing the Integer elements with
                    // the int fields unboxes them.
                    if (objects[0] != prevMinute || objects[1] != prevSecond) {
                        setDuration(objects[0], objects[1]);
                        prevMinute = objects[0];
                        prevSecond = objects[1];
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only a loop that reached 100 percent performs the cleanup, so the file is
                // deleted and onInterstitialComplete sent only after full playback.
                if (result) {
                    if (mVideoView != null) {
                        // Type 4 sends the progress event here, after complete has already fired.
                        if (mProgressOffsetType == 4) {
                            Logger.sendVast(mTrackingEventsTypeListHashMap.get(TrackingEventsType.progress));
                        }

                        mVideoView.stopPlayback();
                        deleteFile();
                        Logger.log(VASTVideoView.class.getSimpleName(), "COMPLETE");

                        if (mActivityInterstitialAdListener != null) {
                            mActivityInterstitialAdListener.onInterstitialComplete();
                        }
                    }
                }
            }

            // Removes the downloaded video once it has played through. The result of delete is
            // ignored.
            private void deleteFile() {
                File file = new File(mVASTModel.getVideoPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        };
        task.execute();
    }

    private void addVideoView() {
        mVideoView = new VideoView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(layoutParams);
        addView(mVideoView);
    }

    private void addCloseButton() {
        mCloseButton = new Button(mContext);
        // A 30dp square placed 16dp from the left and 12dp from the top. It starts with no text
        // and no click listener; timer supplies both.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.convertDpToPixel(mContext, 30), Util.convertDpToPixel(mContext, 30));
        mCloseButton.setLayoutParams(layoutParams);
        mCloseButton.setTextColor(Color.parseColor("#FF6E6E"));
        mCloseButton.setGravity(Gravity.CENTER);
        mCloseButton.setTextSize(15);
        mCloseButton.setPadding(0, 0, 0, 0);
        int left = Util.convertDpToPixel(mContext, 16);
        int top = Util.convertDpToPixel(mContext, 12);
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mCloseButton.getLayoutParams();
        marginLayoutParams.leftMargin = left;
        marginLayoutParams.topMargin = top;
        mCloseButton.setBackground(new ButtonBackground(mContext));
        addView(mCloseButton);
    }

    private void addMoreView() {
        mMoreView = new TextView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Util.convertDpToPixel(mContext, 19));
        mMoreView.setLayoutParams(layoutParams);
        mMoreView.setText("Подробнее...");
        mMoreView.setTextSize(16);
        mMoreView.setTextColor(Color.parseColor("#FF6E6E"));
        mMoreView.setPadding(0, 0, 0, 0);
        // The left margin is the screen width minus 116dp, which sets the label's left edge 116dp
        // from the right. With a width of 1080 px where 100dp is 300 px and 16dp is 48 px, the
        // margin is 732.
        int left = Integer.parseInt(Hardware.displayWidth(mContext));
        left -= Util.convertDpToPixel(mContext, 100);
        left -= Util.convertDpToPixel(mContext, 16);
        int top = Util.convertDpToPixel(mContext, 12);
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mMoreView.getLayoutParams();
        marginLayoutParams.leftMargin = left;
        marginLayoutParams.topMargin = top;

        addView(mMoreView);
        // Made clickable here, but the listener is attached only in show through addMoreViewClick,
        // once the model is known.
        mMoreView.setClickable(true);
    }

    private void addMoreViewClick() {
        // With no click-through URL the label is hidden, so it takes no taps.
        if (mVASTModel.getVideoClicks().getClickThrough() != null) {
            mMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap reaches the listener, which receives the click-through
                    // URL.
                    if (!isClick) {
                        isClick = true;
                        Logger.log("mMoreView", mVASTModel.getVideoClicks().getClickThrough());
                        if (mActivityInterstitialAdListener != null) {
                            mActivityInterstitialAdListener.onInterstitialClick(mVASTModel.getVideoClicks().getClickThrough());
                        }
                    }
                }
            });
        } else {
            mMoreView.setVisibility(View.GONE);
        }
    }

    private void addProgressBar() {
        mTimelineView = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.convertDpToPixel(mContext, 10));
        mTimelineView.setLayoutParams(layoutParams);
        mTimelineView.setPadding(0, 0, 0, 0);
        mTimelineView.setBackgroundColor(Color.TRANSPARENT);
        mTimelineView.getProgressDrawable().setColorFilter(Color.parseColor("#FF6E6E"), PorterDuff.Mode.SRC_IN);
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mTimelineView.getLayoutParams();
        // The top margin is the screen height minus 5dp, so only the top 5dp of the 10dp bar fall
        // within the height that Hardware.displayHeight reports.
        marginLayoutParams.topMargin = Integer.parseInt(Hardware.displayHeight(mContext));
        marginLayoutParams.topMargin -= Util.convertDpToPixel(mContext, 5);
        addView(mTimelineView);
    }

    private void addVolumeButton() {
        mVolumeButton = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.convertDpToPixel(mContext, 24), Util.convertDpToPixel(mContext, 25));
        mVolumeButton.setLayoutParams(layoutParams);
        mVolumeButton.setBackground(mContext.getResources().getDrawable(R.drawable.volume_down));
        mVolumeButton.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mVolumeButton.getLayoutParams();

        // Sits 40dp plus the bar's height above the screen height. The 25dp width plus a 16dp gap
        // keeps it clear of the right edge.
        int top = Integer.parseInt(Hardware.displayHeight(mContext));
        top -= mTimelineView.getLayoutParams().height;
        top -= Util.convertDpToPixel(mContext, 40);

        int left = Integer.parseInt(Hardware.displayWidth(mContext));
        left -= Util.convertDpToPixel(mContext, 25);
        left -= Util.convertDpToPixel(mContext, 16);

        marginLayoutParams.topMargin = top;
        marginLayoutParams.leftMargin = left;

        addView(mVolumeButton);
        mVolumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between 0 and 100, swapping the icon with each step.
                if (volume == 0) {
                    mVolumeButton.setBackground(mContext.getResources().getDrawable(R.drawable.volume_up));
                    setVolume(100);
                } else {
                    mVolumeButton.setBackground(mContext.getResources().getDrawable(R.drawable.volume_down));
                    setVolume(0);
                }
            }
        });
    }

    private void addDurationView() {
        mDurationView = new TextView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Util.convertDpToPixel(mContext, 14));
        mDurationView.setLayoutParams(layoutParams);
        mDurationView.setTextColor(Color.parseColor("#FF6E6E"));
        mDurationView.setTextSize(12);
        mDurationView.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mDurationView.getLayoutParams();

        // The label sits 25dp plus the bar's height above the screen height, 16dp from the left,
        // which puts it lower than the volume button.
        int top = Integer.parseInt(Hardware.displayHeight(mContext));
        top -= mTimelineView.getLayoutParams().height;
        top -= Util.convertDpToPixel(mContext, 25);

        int left = Util.convertDpToPixel(mContext, 16);

        marginLayoutParams.topMargin = top;
        marginLayoutParams.leftMargin = left;

        addView(mDurationView);
    }

    private void setDuration(int leftMinutes, int leftSeconds) {
        if (mDurationView != null) {
            // Values are not zero-padded, so 1 minute 5 seconds shows as (1:5).
            String leftTime = String.format("Осталось: (%s:%s)", leftMinutes, leftSeconds);
            mDurationView.setText(leftTime);
        }
    }

    private void timer() {
        DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Skip offset in milliseconds
        int skipOffset = 5000;
        try {
            // Parsed in UTC, so the result counts milliseconds from midnight of the time given. A
            // string that fails to parse keeps the 5000 ms default.
            skipOffset = (int) formatter.parse(mVASTModel.getSkipOffset()).getTime();
        } catch (ParseException e) {
        }
        // Ticks about once a second, showing the remaining whole seconds on the close button.
        // onFinish swaps that text for X and only then makes the button work.
        new CountDownTimer(skipOffset, 1000) {
            @Override
            public void onTick(long millis) {
                mCloseButton.setText(String.valueOf((int) (millis / 1000)));
            }

            @Override
            public void onFinish() {
                mCloseButton.setText("X");
                mCloseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping the player makes isPlaying false, which ends the polling loop
                        // with false. The close is then reported with false.
                        if (!isClick) {
                            mMediaPlayer.stop();
                            if (mActivityInterstitialAdListener != null) {
                                mActivityInterstitialAdListener.onInterstitialClose(false);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private void setProgress(int progress) {
        if (mTimelineView != null) {
            // The maximum is set to 100 on each call, so the progress values from play map
            // directly to percent.
            mTimelineView.setMax(100);
            mTimelineView.setProgress(progress);
        }
    }

    // Maps a 0..100 volume onto a logarithmic curve
    private void setVolume(int volume) {
        // Worked values: 100 gives current 0 and log 0, so the gain is 1.0. 0 gives log(100) /
        // log(100) = 1, so the gain is 0. 50 gives about 1 − 3.912 / 4.605 ≈ 0.15.
        this.volume = volume;
        int max = 100;
        int current = max - volume;
        double log = current > 0 ? (Math.log(current)) : 0;
        float volumeValue = (float) (1 - (log / Math.log(max)));
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volumeValue, volumeValue);
        }
    }

    /**
     * Static, so code without an instance can report a close with true. It reaches whichever
     * listener was set last.
     */
    public static void complete() {
        if (mActivityInterstitialAdListener != null) {
            mActivityInterstitialAdListener.onInterstitialClose(true);
        }
    }
}
