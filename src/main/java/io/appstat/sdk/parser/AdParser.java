package io.appstat.sdk.parser;

import io.appstat.sdk.model.AdContent;
import io.appstat.sdk.model.AdContentMT;
import io.appstat.sdk.vast.model.VASTModel;
import io.appstat.sdk.vast.processor.VASTProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Expected JSON (URLs as strings; a missing tracking URL stays null):
 * IN:   {"advertType":"IN","type":0|1,"bannerSrc","videoSrc"(type 1),"link","click","show",
 *        "25percent","50percent","75percent","100percent"}; with an empty link type 0/1 becomes 2/3.
 * MT:   {"advertType":"MT","fullscreen":{"banners":[{"navigationType":"web"|"store","title","description",
 *        "category","rating","votes","ctaText","trackingLink","icon":{"url"},"image":{"url"},
 *        "video":{"url"},"allowCloseDelay"(s),"replayActionText","statistics":[{"type","value"(int),"url"}]}]}}
 *        statistics types: playbackStarted, playbackStartedVideoOne, playbackStartedVideoTwo, playbackPaused,
 *        playbackCompleted, playheadReachedValue (value 25/50/75/100), volumeOn, volumeOff.
 * VAST: {"advertType":"VAST","xml":"<VAST ...>...</VAST>"}
 */
public class AdParser {

    /**
     * Null without a bannerSrc.
     */
    public static AdContent parseBanner(JSONObject advert) {
        if (advert.optString("bannerSrc").isEmpty()) {
            return null;
        }
        return parse(advert, 0);
    }

    /**
     * Null without a videoSrc. The bannerSrc is optional, an empty one means no end banner.
     */
    public static AdContent parseVideo(JSONObject advert) {
        if (advert.optString("videoSrc").isEmpty()) {
            return null;
        }
        return parse(advert, 1);
    }

    /**
     * Null without navigationType, trackingLink, icon or image, and for a store banner without a
     * numeric rating.
     */
    public static AdContentMT parseBannerMT(JSONObject banner) {
        AdContentMT content = parseMT(banner);
        if (content.getNavigationType().isEmpty() || content.getTrackingLink().isEmpty()
                || content.getIconLink().isEmpty() || content.getImageLink().isEmpty()) {
            return null;
        }
        if (content.getNavigationType().equals("store") && Double.isNaN(banner.optDouble("rating"))) {
            return null;
        }
        return content;
    }

    /**
     * Null without a video url or trackingLink. The image is optional and becomes the poster.
     */
    public static AdContentMT parseVideoMT(JSONObject banner) {
        AdContentMT content = parseMT(banner);
        if (content.getVideoSrc().isEmpty() || content.getTrackingLink().isEmpty()) {
            return null;
        }
        return content;
    }

    /**
     * Null when the XML cannot be parsed or holds no playable mp4 media file.
     */
    public static VASTModel parseVAST(String xml) {
        VASTProcessor processor = new VASTProcessor();
        if (processor.process(xml) != 0) {
            return null;
        }
        VASTModel vastModel = processor.getVastModels().get(0);
        return vastModel.getPickedMediaFileURL() != null ? vastModel : null;
    }

    private static AdContent parse(JSONObject advert, int type) {
        String link = advert.optString("link", "");
        return new AdContent(link.isEmpty() ? type + 2 : type,
                advert.optString("bannerSrc", ""),
                advert.optString("videoSrc", ""),
                link,
                advert.optString("click", null),
                advert.optString("show", null),
                advert.optString("25percent", null),
                advert.optString("50percent", null),
                advert.optString("75percent", null),
                advert.optString("100percent", null));
    }

    private static AdContentMT parseMT(JSONObject banner) {
        // The first URL of each type wins.
        Map<String, String> statistics = new HashMap<>();
        JSONArray array = banner.optJSONArray("statistics");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject stat = array.optJSONObject(i);
            if (stat != null && !stat.optString("url").isEmpty()) {
                String key = stat.optString("type") + stat.optString("value");
                if (!statistics.containsKey(key)) {
                    statistics.put(key, stat.optString("url"));
                }
            }
        }
        return new AdContentMT(banner.optString("navigationType"),
                banner.optString("title"),
                banner.optString("description"),
                banner.optString("category"),
                banner.optString("rating", null),
                banner.optInt("votes"),
                banner.optString("ctaText"),
                banner.optString("trackingLink"),
                url(banner, "icon"),
                url(banner, "image"),
                url(banner, "video"),
                banner.optInt("allowCloseDelay", 5),
                banner.optString("replayActionText"),
                statistics);
    }

    private static String url(JSONObject banner, String key) {
        JSONObject object = banner.optJSONObject(key);
        return object != null ? object.optString("url") : "";
    }
}
