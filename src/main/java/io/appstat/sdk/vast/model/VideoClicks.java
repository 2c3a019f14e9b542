package io.appstat.sdk.vast.model;

public class VideoClicks {

    private String mClickThrough;

    public VideoClicks(String clickThrough) {
        mClickThrough = clickThrough;
    }

    /**
     * Null when the ad has no ClickThrough.
     */
    public String getClickThrough() {
        return mClickThrough;
    }
}
