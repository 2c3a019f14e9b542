/*
 * Holds the advert as given to the constructor, plus two mutable slots, the loaded banner Bitmap
 * and the local video path. Both slots start null and are filled through setBitmap and
 * setVideoPath once the media is available. The getters return the fields exactly as they were
 * given. Tracking URLs that the parser did not find stay null, so callers must expect null from
 * any of them.
 */
package io.appstat.sdk.model;

import android.graphics.Bitmap;

/**
 * An IN advert: the banner image and/or video with its link and tracking URLs. Type 0 is a banner,
 * 1 a video, 2 and 3 the same without a link.
 */
public class AdContent {

    private int mType;
    private String mBannerSrc;
    private String mVideoSrc;
    /**
     * An empty link is what turns type 0 or 1 into 2 or 3 when the advert is parsed.
     */
    private String mLink;
    private String mClick;
    private String mShow;
    /**
     * URLs for the four video progress points; any of them may be null.
     */
    private String m25Percent;
    private String m50Percent;
    private String m75Percent;
    private String m100Percent;

    /**
     * Stays null until the banner image is loaded; a null value means the image is not yet
     * available.
     */
    private Bitmap mBitmap = null;
    /**
     * Stays null until the video has a local path.
     */
    private String mVideoPath = null;

    public AdContent(int type, String bannerSrc, String videoSrc, String link, String click, String show,
                     String percent25, String percent50, String percent75, String percent100) {
        mType = type;
        mBannerSrc = bannerSrc;
        mVideoSrc = videoSrc;
        mLink = link;
        mClick = click;
        mShow = show;
        m25Percent = percent25;
        m50Percent = percent50;
        m75Percent = percent75;
        m100Percent = percent100;
    }

    public int getType() {
        return mType;
    }

    public String getBannerSrc() {
        return mBannerSrc;
    }

    public String getVideoSrc() {
        return mVideoSrc;
    }

    public String getLink() {
        return mLink;
    }

    public String getClick() {
        return mClick;
    }

    public String getShow() {
        return mShow;
    }

    public String get25Percent() {
        return m25Percent;
    }

    public String get50Percent() {
        return m50Percent;
    }

    public String get75Percent() {
        return m75Percent;
    }

    public String get100Percent() {
        return m100Percent;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }
}
