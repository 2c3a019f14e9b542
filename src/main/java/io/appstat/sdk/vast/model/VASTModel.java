/*
 * Parses an already built VAST DOM into the fields a player needs. Impression URLs come from the
 * whole document; tracking URLs, skip offset, click-through and an mp4 URL come from the first
 * Linear element only. All parsing happens in the constructor, and without a Linear element only
 * the impressions are filled while every other field keeps its default. Tracking URLs are grouped
 * per event, and the offset of a progress tracker is turned into an offset string and a type code
 * by setProgressOffset. The video path is not parsed; callers set it later through setVideoPath.
 */
package io.appstat.sdk.vast.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An inline VAST ad: impressions, and from its first Linear creative the tracking URLs, skip
 * offset, click-through and the first mp4 media file.
 */
public class VASTModel {

    private List<String> mImpressions = new ArrayList<>();
    private HashMap<TrackingEventsType, List<String>> mTrackingUrls = new HashMap<>();
    private String mProgressOffset = "";
    /**
     * 5 means no usable progress offset. Only a parsable offset changes it, so the first progress
     * tracker with a parsable offset wins.
     */
    private int mProgressOffsetType = 5;
    private String mSkipOffset = "";
    /**
     * A click holder with a null URL, so getVideoClicks never returns null.
     */
    private VideoClicks mVideoClicks = new VideoClicks(null);
    private String mPickedMediaFileURL = null;
    private String mVideoPath = null;

    public VASTModel(Document document) {
        NodeList impressions = document.getElementsByTagName("Impression");
        for (int i = 0; i < impressions.getLength(); i++) {
            String url = impressions.item(i).getTextContent().trim();
            if (!url.isEmpty()) {
                mImpressions.add(url);
            }
        }

        // item(0) is null when the list is empty, so a document without a Linear ends parsing
        // here.
        Element linear = (Element) document.getElementsByTagName("Linear").item(0);
        if (linear == null) {
            return;
        }
        // getAttribute gives "" when the attribute is missing.
        mSkipOffset = linear.getAttribute("skipoffset");

        NodeList trackings = linear.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            TrackingEventsType type;
            try {
                // The event name must match a constant exactly, case included; any other event
                // name is skipped.
                type = TrackingEventsType.valueOf(tracking.getAttribute("event"));
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (!mTrackingUrls.containsKey(type)) {
                mTrackingUrls.put(type, new ArrayList<String>());
            }
            // Duplicates are kept, so one event can fire several URLs.
            mTrackingUrls.get(type).add(tracking.getTextContent().trim());
            // All progress URLs fire together, at the offset of the first one.
            if (type == TrackingEventsType.progress && mProgressOffsetType == 5) {
                setProgressOffset(tracking.getAttribute("offset").trim());
            }
        }

        NodeList clickThrough = linear.getElementsByTagName("ClickThrough");
        if (clickThrough.getLength() > 0 && !clickThrough.item(0).getTextContent().trim().isEmpty()) {
            mVideoClicks = new VideoClicks(clickThrough.item(0).getTextContent().trim());
        }

        NodeList mediaFiles = linear.getElementsByTagName("MediaFile");
        // The loop stops at the first mp4 entry with a non-empty URL; if there is none, the URL
        // stays null.
        for (int i = 0; i < mediaFiles.getLength() && mPickedMediaFileURL == null; i++) {
            Element mediaFile = (Element) mediaFiles.item(i);
            String url = mediaFile.getTextContent().trim();
            if (mediaFile.getAttribute("type").equalsIgnoreCase("video/mp4") && !url.isEmpty()) {
                mPickedMediaFileURL = url;
            }
        }
    }

    /**
     * "HH:mm:ss[.mmm]" gives type 1, "N%" type 2 with offset "N"; an offset of zero gives 3 (fire
     * on start), 100% gives 4 (fire on completion). Anything else leaves 5: no progress event.
     */
    private void setProgressOffset(String offset) {
        if (offset.endsWith("%")) {
            try {
                // The cast truncates: "25.9%" gives 25 and type 2, and "-5%" gives type 3.
                int percent = (int) Double.parseDouble(offset.substring(0, offset.length() - 1));
                mProgressOffset = String.valueOf(percent);
                mProgressOffsetType = percent <= 0 ? 3 : percent >= 100 ? 4 : 2;
            } catch (NumberFormatException ignore) { /* ignore */ }
        } else if (offset.matches("\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?")) {
            mProgressOffset = offset;
            // "00:00:10" gives type 1 and "00:00:00.000" gives type 3; "1:00:00" fails the
            // two-digit pattern and leaves the type unchanged.
            mProgressOffsetType = offset.matches("00:00:00(\\.0+)?") ? 3 : 1;
        }
    }

    public List<String> getImpressions() {
        return mImpressions;
    }

    public HashMap<TrackingEventsType, List<String>> getTrackingUrls() {
        return mTrackingUrls;
    }

    public String getProgressOffset() {
        return mProgressOffset;
    }

    public int getProgressOffsetType() {
        return mProgressOffsetType;
    }

    /**
     * "HH:mm:ss" as in the Linear skipoffset attribute, "" when absent.
     */
    public String getSkipOffset() {
        return mSkipOffset;
    }

    public VideoClicks getVideoClicks() {
        return mVideoClicks;
    }

    public String getPickedMediaFileURL() {
        return mPickedMediaFileURL;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }
}
