/*
 * Holds one parsed myTarget banner: the texts and links passed to the constructor, a statistics
 * map of tracking URLs, and three mutable media slots. The icon and image Bitmaps and the local
 * video path start null and are set once the media is loaded. Each statistics getter is a map
 * lookup with a fixed key, so an event the ad did not list returns null. The map is stored by
 * reference as it was passed in.
 */
package io.appstat.sdk.model;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * A myTarget fullscreen banner, promo or video. Tracking URLs are kept by statistics type, the
 * playhead ones with their value appended (playheadReachedValue25); a missing one is null.
 */
public class AdContentMT {

    /**
     * Holds a value such as "web" or "store"; the parser rejects a store banner that has no
     * numeric rating.
     */
    private String mNavigationType;
    private String mTitle;
    private String mDescription;
    private String mCategory;
    /**
     * Kept as raw text and may be null when the JSON has no rating.
     */
    private String mRating;
    /**
     * Holds 0 when the JSON gives no votes, since the parser reads it with optInt.
     */
    private int mVotes;
    private String mCtaText;
    private String mTrackingLink;
    private String mIconLink;
    private String mImageLink;
    private String mVideoSrc;
    /**
     * The parser falls back to 5 when the field is missing.
     */
    private int mAllowCloseDelay;
    private String mReplayActionText;
    /**
     * Keys are a statistics type with its value appended. For example, type playheadReachedValue
     * with value 50 gives the key playheadReachedValue50. Types without a value keep their plain
     * name.
     */
    private Map<String, String> mStatistics;

    /**
     * The icon, the image and the video path are all null until their media has been loaded.
     */
    private Bitmap mIcon = null;
    private Bitmap mImage = null;
    private String mVideoPath = null;

    public AdContentMT(String navigationType, String title, String description, String category, String rating,
                       int votes, String ctaText, String trackingLink, String iconLink, String imageLink,
                       String videoSrc, int allowCloseDelay, String replayActionText, Map<String, String> statistics) {
        mNavigationType = navigationType;
        mTitle = title;
        mDescription = description;
        mCategory = category;
        mRating = rating;
        mVotes = votes;
        mCtaText = ctaText;
        mTrackingLink = trackingLink;
        mIconLink = iconLink;
        mImageLink = imageLink;
        mVideoSrc = videoSrc;
        mAllowCloseDelay = allowCloseDelay;
        mReplayActionText = replayActionText;
        mStatistics = statistics;
    }

    public String getNavigationType() {
        return mNavigationType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getRating() {
        return mRating;
    }

    public int getVotes() {
        return mVotes;
    }

    public String getCtaText() {
        return mCtaText;
    }

    public String getTrackingLink() {
        return mTrackingLink;
    }

    public String getIconLink() {
        return mIconLink;
    }

    public String getImageLink() {
        return mImageLink;
    }

    public String getVideoSrc() {
        return mVideoSrc;
    }

    /**
     * In seconds.
     */
    public int getAllowCloseDelay() {
        return mAllowCloseDelay;
    }

    public String getReplayActionText() {
        return mReplayActionText;
    }

    public String getPlaybackStarted() {
        // Returns null when the banner listed no playbackStarted URL.
        return mStatistics.get("playbackStarted");
    }

    public String getPlaybackStartedVideoOne() {
        return mStatistics.get("playbackStartedVideoOne");
    }

    public String getPlaybackStartedVideoTwo() {
        return mStatistics.get("playbackStartedVideoTwo");
    }

    public String getPlaybackPaused() {
        return mStatistics.get("playbackPaused");
    }

    public String getPlaybackCompleted() {
        return mStatistics.get("playbackCompleted");
    }

    /**
     * This matches only because the parser appends the value to the type; a value of 25 stored
     * under another type would not be found here.
     */
    public String getPlayheadReachedValue25() {
        return mStatistics.get("playheadReachedValue25");
    }

    public String getPlayheadReachedValue50() {
        return mStatistics.get("playheadReachedValue50");
    }

    public String getPlayheadReachedValue75() {
        return mStatistics.get("playheadReachedValue75");
    }

    public String getPlayheadReachedValue100() {
        return mStatistics.get("playheadReachedValue100");
    }

    /**
     * Returns null when no volumeOn URL was given.
     */
    public String getVolumeOn() {
        return mStatistics.get("volumeOn");
    }

    public String getVolumeOff() {
        return mStatistics.get("volumeOff");
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        mImage = image;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }
}
