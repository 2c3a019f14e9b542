/*
 * Turns one ad server reply into a ready-to-show ad. load() asks AdLoadClient for the JSON, picks
 * a branch by its advertType, parses the reply into a content model, and then downloads the media
 * that model names before signalling the listener. The branches are IN (banner or video), MT
 * (promo images, or video plus preview) and VAST (video from parsed XML). Results are kept in
 * static fields, so any code can read the latest ad through the static getters once onLoad has
 * fired, and a load on any instance replaces them. Failures along the chain end in onError with a
 * code naming the failing stage.
 */
package io.appstat.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;

import io.appstat.sdk.download.DownloadBanner;
import io.appstat.sdk.download.DownloadBannerMT;
import io.appstat.sdk.download.DownloadVideo;
import io.appstat.sdk.listener.AdLoadClientListener;
import io.appstat.sdk.listener.AdLoaderClientListener;
import io.appstat.sdk.listener.BannerLoaderInterface;
import io.appstat.sdk.listener.PromoLoaderInterface;
import io.appstat.sdk.listener.VideoLoaderInterface;
import io.appstat.sdk.model.AdContent;
import io.appstat.sdk.model.AdContentMT;
import io.appstat.sdk.model.Error;
import io.appstat.sdk.parser.AdParser;
import io.appstat.sdk.util.Logger;
import io.appstat.sdk.vast.model.VASTModel;
import io.appstat.sdk.view.InterstitialView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advert loader client.
 */
public class AdLoaderClient {

    /**
     * Static, so it is shared by all instances. It holds the branch (IN, MT or VAST) of the most
     * recent reply that reached parsing, and stays empty until then.
     */
    private static String mAdvertType = "";

    /**
     * Only one content field is refreshed per load; the others keep whatever an earlier load left,
     * so readers should choose which one to read by getAdvertType.
     */
    private static AdContent mAdContent;
    private static AdContentMT mAdContentMT;

    private static VASTModel mVASTModel;

    private Context mContext;

    /**
     * Optional; each callback checks it for null, so a load with no listener still fills the
     * static fields silently.
     */
    private AdLoaderClientListener mAdLoaderClientListener = null;

    public AdLoaderClient(Context context) {
        mContext = context;
    }

    public void setAdLoaderClientListener(AdLoaderClientListener adLoaderClientListener) {
        mAdLoaderClientListener = adLoaderClientListener;
    }

    /**
     * Загрузка рекламного объявления
     */
    public void load() {
        // Creating AdLoadClient sends the request at once; the callbacks below run on the main
        // thread after the reply arrives.
        new AdLoadClient(mContext, new AdLoadClientListener() {
            @Override
            public void onAdLoad(JSONObject advert) {

                // An absent or empty advertType, or one other than IN, MT or VAST, reports
                // ERROR_UNKNOWN_ADVERT_TYPE.
                if (!advert.optString("advertType", "").equals("")) {
                    switch (advert.optString("advertType", "")) {
                        case "IN":

                            // IN replies need an integer type; parse then picks 0 for a banner or
                            // 1 for a video.
                            if (advert.optInt("type", -1) != -1) {
                                parse(advert);
                            } else {
                                if (mAdLoaderClientListener != null) {
                                    mAdLoaderClientListener.onError(new Error("ERROR_IN_UNKNOWN_TYPE"));
                                }
                            }

                            break;

                        case "MT":
                            // Only the first banner of the fullscreen section is used. A missing
                            // fullscreen object, a missing banners array or an empty array makes
                            // the getters throw JSONException, which the catch reports as
                            // ERROR_INVALID_MT_JSON.
                            try {
                                if (advert.getJSONObject("fullscreen") != null) {
                                    JSONObject jsonObject =
                                            advert.getJSONObject("fullscreen")
                                                    .getJSONArray("banners")
                                                    .getJSONObject(0);
                                    parseMT(jsonObject);
                                } else {
                                    if (mAdLoaderClientListener != null) {
                                        mAdLoaderClientListener.onError(new Error("ERROR_INVALID_MT_JSON"));
                                    }
                                }
                            } catch (JSONException e) {
                                if (mAdLoaderClientListener != null) {
                                    mAdLoaderClientListener.onError(new Error("ERROR_INVALID_MT_JSON"));
                                }
                            }
                            break;

                        case "VAST":
                            // The XML text is handed to parseVAST, which feeds it to AdParser.
                            if (advert.optString("xml") != null) {
                                parseVAST(advert.optString("xml"));
                            } else {
                                if (mAdLoaderClientListener != null) {
                                    mAdLoaderClientListener.onError(new Error("INVALID_VAST_ADVERT"));
                                }
                            }
                            break;

                        default:
                            if (mAdLoaderClientListener != null) {
                                mAdLoaderClientListener.onError(new Error("ERROR_UNKNOWN_ADVERT_TYPE"));
                            }
                    }
                } else {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_UNKNOWN_ADVERT_TYPE"));
                    }
                }
            }

            @Override
            public void onError(Error error) {
                if (mAdLoaderClientListener != null) {
                    mAdLoaderClientListener.onError(new Error(error.getMessage()));
                }
                Logger.log(AdLoaderClient.class.getSimpleName(), "Error loading ad");
            }
        });
    }

    /**
     * Routes an IN reply by its numeric type: 0 parses a banner and downloads its image, and 1
     * parses a video and downloads it. For example, type 1 with a non-empty banner source goes
     * parseVideo, then getVideo, then getBanner, and onLoad fires only after the image arrives.
     * Any other value, including the -1 default for a missing or unreadable type, reports
     * ERROR_IN_UNKNOWN_TYPE.
     */
    private void parse(JSONObject advert) {
        int type = -1;
        if (advert != null) {
            type = advert.optInt("type", -1);
            // The type is recorded before parsing, so it reflects this reply even if parsing then
            // fails.
            mAdvertType = "IN";
        }
        if (type == 0) {
            AdContent adContent = AdParser.parseBanner(advert);
            if (adContent != null) {
                // Stored before downloading because getBanner and getVideo read the static field
                // rather than taking a parameter.
                mAdContent = adContent;
                getBanner();
            } else {
                if (mAdLoaderClientListener != null) {
                    mAdLoaderClientListener.onError(new Error("ERROR_IN_PARSE_BANNER"));
                }
                Logger.log(AdLoaderClient.class.getSimpleName(), "DownloadBanner ad content is null");
            }
        } else if (type == 1) {
            AdContent adContent = AdParser.parseVideo(advert);
            if (adContent != null) {
                mAdContent = adContent;
                getVideo();
            } else {
                if (mAdLoaderClientListener != null) {
                    mAdLoaderClientListener.onError(new Error("ERROR_IN_PARSE_VIDEO"));
                }
                Logger.log(AdLoaderClient.class.getSimpleName(), "DownloadVideo ad content is null");
            }
        } else {
            if (mAdLoaderClientListener != null) {
                mAdLoaderClientListener.onError(new Error("ERROR_IN_UNKNOWN_TYPE"));
            }
            Logger.log(AdLoaderClient.class.getSimpleName(), "Unknown advertising type");
        }
    }

    /**
     * Classifies one MT banner object: any object with a video key is treated as video, and any
     * other as promo. The unknown branch is reached only when advert is null.
     */
    private void parseMT(JSONObject advert) {
        String type = "unknown";
        if (advert != null) {
            if (advert.has("video")) {
                type = "video";
            } else {
                type = "promo";
            }
            mAdvertType = "MT";
        }
        switch (type) {
            case "promo":
                AdContentMT adContentMT = AdParser.parseBannerMT(advert);
                if (adContentMT != null) {
                    mAdContentMT = adContentMT;
                    getPromo();
                } else {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_MT_PARSE_BANNER"));
                    }
                    Logger.log(AdLoaderClient.class.getSimpleName(), "DownloadBanner myTarget promo ad content is null");
                }
                break;
            case "video":
                AdContentMT adContentVideoMT = AdParser.parseVideoMT(advert);

                if (adContentVideoMT != null) {
                    mAdContentMT = adContentVideoMT;
                    getVideoMT();
                } else {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_MT_PARSE_VIDEO"));
                    }
                    Logger.log(AdLoaderClient.class.getSimpleName(), "DownloadBanner myTarget video ad content is null");
                }
                break;
            default:
                if (mAdLoaderClientListener != null) {
                    mAdLoaderClientListener.onError(new Error("ERROR_MT_UNKNOWN_TYPE"));
                }
                Logger.log(AdLoaderClient.class.getSimpleName(), "Unknown mytarget advertising type");
                break;
        }
    }

    /**
     * Parses the VAST XML into a model and, on success, downloads the media file the model picked;
     * a null model from AdParser reports ERROR_VAST_PARSE.
     */
    private void parseVAST(String xml) {
        if (xml != null) {
            mAdvertType = "VAST";
        }
        VASTModel vastModel = AdParser.parseVAST(xml);
        if (vastModel != null) {
            mVASTModel = vastModel;
            getVASTVideo();
        } else {
            if (mAdLoaderClientListener != null) {
                mAdLoaderClientListener.onError(new Error("ERROR_VAST_PARSE"));
            }
            Logger.log(AdLoaderClient.class.getSimpleName(), "VAST ad content is null");
        }
    }

    /**
     * Downloads the video named by mAdContent, and the loader interface hands back the local file
     * path, which is stored on the content. The callbacks read the static mAdContent when they
     * run, not when the download started.
     */
    private void getVideo() {
        if (mAdContent != null) {
            DownloadVideo downloadVideo =
                    new DownloadVideo(mContext, mAdContent.getVideoSrc());
            downloadVideo.setVideoLoaderInterface(new VideoLoaderInterface() {
                @Override
                public void onLoad(String path) {
                    mAdContent.setVideoPath(path);
                    // A non-empty banner source chains to getBanner, so onLoad waits for the image
                    // too; an empty source finishes the load here.
                    if (!mAdContent.getBannerSrc().equals("")) {
                        getBanner();
                    } else {
                        if (mAdLoaderClientListener != null) {
                            mAdLoaderClientListener.onLoad();
                        }
                    }
                }

                @Override
                public void onError() {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_IN_VIDEO_DOWNLOAD"));
                    }
                }
            });
        } else {
            if (mAdLoaderClientListener != null) {
                mAdLoaderClientListener.onError(new Error("ERROR_IN_VIDEO_DOWNLOAD"));
            }
            Logger.log(InterstitialView.class.getSimpleName(), "DownloadVideo ad content is null");
        }
    }

    /**
     * Downloads the bitmap at the banner source and attaches it to mAdContent. It is the only
     * download for type 0 and the second step after a type 1 video, and its onLoad is the final
     * success signal for both.
     */
    private void getBanner() {
        if (mAdContent != null) {
            DownloadBanner downloadBanner =
                    new DownloadBanner(mAdContent.getBannerSrc());
            downloadBanner.setBannerLoaderInterface(new BannerLoaderInterface() {
                @Override
                public void onLoad(Bitmap bitmap) {
                    mAdContent.setBitmap(bitmap);
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onLoad();
                    }
                }

                @Override
                public void onError(String message) {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_IN_BANNER_DOWNLOAD"));
                    }
                }
            });
        } else {
            if (mAdLoaderClientListener != null) {
                mAdLoaderClientListener.onError(new Error("ERROR_IN_BANNER_DOWNLOAD"));
            }
            Logger.log(InterstitialView.class.getSimpleName(), "DownloadBanner ad content is null");
        }
    }

    /**
     * Метод инициирует загрузку Promo разметки от MyTarget
     */
    private void getPromo() {
        // Fetches the icon and the image for an MT promo together; the loader reports both in one
        // onLoad.
        if (mAdContentMT != null) {
            DownloadBannerMT downloadBannerMT =
                    new DownloadBannerMT(mAdContentMT.getIconLink(), mAdContentMT.getImageLink());
            downloadBannerMT.setPromoLoaderInterface(new PromoLoaderInterface() {
                @Override
                public void onLoad(Bitmap icon, Bitmap image) {
                    // A null bitmap leaves that field of the content unchanged instead of
                    // overwriting it, and the ad still counts as loaded.
                    if (icon != null) {
                        mAdContentMT.setIcon(icon);
                    }
                    if (image != null) {
                        mAdContentMT.setImage(image);
                    }

                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onLoad();
                    }
                }

                @Override
                public void onError(Error error) {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_MT_BANNER_DOWNLOAD"));
                    }
                    Logger.log(InterstitialView.class.getSimpleName(), "DownloadBanner mytarget ad content is null");
                }
            });
        }
    }

    /**
     * Метод инициирует загрузку Video разметки от MyTarget
     */
    private void getVideoMT() {
        // Same two-step pattern as getVideo, for MT video: download the video, store its path,
        // then fetch the preview image if one is linked.
        if (mAdContentMT != null) {
            DownloadVideo downloadVideo =
                    new DownloadVideo(mContext, mAdContentMT.getVideoSrc());

            downloadVideo.setVideoLoaderInterface(new VideoLoaderInterface() {
                @Override
                public void onLoad(String path) {
                    mAdContentMT.setVideoPath(path);
                    // An empty image link skips the preview and signals success with only the
                    // video.
                    if (!mAdContentMT.getImageLink().isEmpty()) {
                        getVideoPreview();
                    } else {
                        if (mAdLoaderClientListener != null) {
                            mAdLoaderClientListener.onLoad();
                        }
                    }
                }

                @Override
                public void onError() {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_MT_VIDEO_DOWNLOAD"));
                    }
                }
            });
        } else {
            if (mAdLoaderClientListener != null) {
                mAdLoaderClientListener.onError(new Error("ERROR_MT_VIDEO_DOWNLOAD"));
            }
            Logger.log(InterstitialView.class.getSimpleName(), "DownloadBanner ad content is null");
        }
    }

    /**
     * Метод инициирует загрузку изображения с разметки Video MyTarget для промежуточного баннера
     */
    private void getVideoPreview() {
        // Second step for MT video: the preview image goes into the image field of the same
        // content object, and onLoad fires after it is set.
        if (mAdContentMT != null) {
            DownloadBanner downloadBanner =
                    new DownloadBanner(mAdContentMT.getImageLink());
            downloadBanner.setBannerLoaderInterface(new BannerLoaderInterface() {
                @Override
                public void onLoad(Bitmap bitmap) {
                    mAdContentMT.setImage(bitmap);

                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onLoad();
                    }
                }

                @Override
                public void onError(String message) {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_MT_PREVIEW_DOWNLOAD"));
                    }
                }
            });
        } else {
            if (mAdLoaderClientListener != null) {
                mAdLoaderClientListener.onError(new Error("ERROR_MT_PREVIEW_DOWNLOAD"));
            }
            Logger.log(InterstitialView.class.getSimpleName(), "DownloadBanner ad content is null");
        }
    }

    /**
     * Downloads the media file chosen by the VAST model and stores the local path on it. This is
     * the only download step for VAST, so its onLoad completes the load.
     */
    private void getVASTVideo() {
        if (mVASTModel != null) {
            DownloadVideo downloadVideo =
                    new DownloadVideo(mContext, mVASTModel.getPickedMediaFileURL());

            downloadVideo.setVideoLoaderInterface(new VideoLoaderInterface() {
                @Override
                public void onLoad(String path) {
                    mVASTModel.setVideoPath(path);
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onLoad();
                    }
                }

                @Override
                public void onError() {
                    if (mAdLoaderClientListener != null) {
                        mAdLoaderClientListener.onError(new Error("ERROR_VAST_VIDEO_DOWNLOAD"));
                    }
                }
            });

        } else {
            if (mAdLoaderClientListener != null) {
                mAdLoaderClientListener.onError(new Error("ERROR_VAST_VIDEO_DOWNLOAD"));
            }
            Logger.log(InterstitialView.class.getSimpleName(), "VASTVideo ad content is null");
        }
    }

    /**
     * Returns the branch of the latest parsed reply; read it first to know which of the getters
     * below holds the current ad.
     */
    public static String getAdvertType() {
        return mAdvertType;
    }

    /**
     * Returns the most recent IN content, or null if none has been parsed yet; after onLoad it
     * also carries the downloaded bitmap or video path.
     */
    public static AdContent getAdContent() {
        if (mAdContent != null) {
            return mAdContent;
        }
        return null;
    }

    /**
     * Returns the most recent MT content, or null before any MT parse; its icon, image or video
     * path is set once onLoad has fired.
     */
    public static AdContentMT getAdContentMT() {
        if (mAdContentMT != null) {
            return mAdContentMT;
        }
        return null;
    }

    /**
     * Returns the most recent VAST model, or null before any VAST parse; its local video path is
     * set after onLoad.
     */
    public static VASTModel getVastModel() {
        if (mVASTModel != null) {
            return mVASTModel;
        }
        return null;
    }
}
