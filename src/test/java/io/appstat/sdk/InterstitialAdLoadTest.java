/*
 * Tests that an interstitial ad loads end to end against AppStatServer. Each test sets the JSON
 * answer the RTB endpoint gives and serves the media files that answer points to. It then starts a
 * load through MyApp.initAd or InterstitialAd.load and idles until AdLoaderClient's static getters
 * return the parsed and downloaded content. The server is one static instance shared by all tests.
 * settle first waits out the load the app makes on its own at startup, and reset clears the answer
 * and recorded requests after each test. Events records listener callbacks as strings so whole
 * call sequences can be compared.
 */
package io.appstat.sdk;

import android.content.Context;

import io.appstat.sdk.listener.InterstitialAdListener;
import io.appstat.sdk.model.AdContent;
import io.appstat.sdk.model.AdContentMT;
import io.appstat.sdk.model.Error;
import io.appstat.sdk.network.AdLoaderClient;
import io.appstat.sdk.vast.model.VASTModel;
import io.appstat.stub.AppStatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import ru.velveria.geography_test.MyApp;
import ru.velveria.geography_test.TestUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The interstitial load against the stand-in RTB gateway and media host. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdLoadTest {

    /**
     * Prefix of the recorded request strings; requests(RTB) lists the ad requests made so far.
     */
    private static final String RTB = "POST https://gateway.rtb-host.example/RTB/ ";
    private static AppStatServer sServer;

    @BeforeClass
    public static void startServer() {
        // Listening before Robolectric creates MyApp, which loads the day's ad itself.
        sServer = AppStatServer.start();
        // Without an answer, the load MyApp starts on creation ends in NO_FILL and leaves no ad
        // content behind for the tests.
        sServer.setAd(null);
        sServer.clear();
    }

    @Before
    public void settle() {
        // MyApp.onCreate loads once unless its day roll chose the other ad; with no ad it ends in NO_FILL.
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                // If isAdFlag() is true the threshold is 0 and the wait ends at once; otherwise it
                // waits for at least one RTB request, the startup load.
                return sServer.requests(RTB).size() >= (MyApp.isAdFlag() ? 0 : 1);
            }
        });
    }

    @After
    public void reset() {
        // Without this, an answer set by one test would be served to the next test's load,
        // including the startup load of a new application.
        sServer.setAd(null);
        sServer.clear();
    }

    @Test
    public void initAdLoadsInBannerWithItsBitmap() {
        // serve returns the URL where these bytes are reachable; it goes into bannerSrc so the
        // loader downloads the banner from the server.
        final String banner = sServer.serve("/in.png", AppStatServer.png(0xff0000));
        load("{'advertType':'IN','type':0,'bannerSrc':'" + banner + "','link':'http://media.ads.example/'}",
                new TestUtil.Condition() {
                    @Override
                    public boolean met() {
                        // The condition checks for this test's banner URL and a decoded bitmap, so
                        // content left over from an earlier load cannot satisfy the wait.
                        AdContent ad = AdLoaderClient.getAdContent();
                        return ad != null && ad.getBannerSrc().equals(banner) && ad.getBitmap() != null;
                    }
                });
        assertEquals("IN", AdLoaderClient.getAdvertType());
        assertEquals(0, AdLoaderClient.getAdContent().getType());
        // A width of 4 shows the bitmap was decoded from the bytes png produced, not just set.
        assertEquals(4, AdLoaderClient.getAdContent().getBitmap().getWidth());
    }

    @Test
    public void initAdLoadsInVideoWithItsFileAndEndBanner() throws IOException {
        final String video = sServer.serve("/in.mp4", new byte[] {1, 2, 3});
        String banner = sServer.serve("/in-end.png", AppStatServer.png(0x00ff00));
        load("{'advertType':'IN','type':1,'videoSrc':'" + video + "','bannerSrc':'" + banner + "'}",
                new TestUtil.Condition() {
                    @Override
                    public boolean met() {
                        AdContent ad = AdLoaderClient.getAdContent();
                        return ad != null && ad.getVideoSrc().equals(video) && ad.getBitmap() != null;
                    }
                });
        // The answer says type 1 but has no link, and the loaded content reports 3, the same type
        // AdParser.parseVideo gives a linkless video in InterstitialViewTest.
        assertEquals(3, AdLoaderClient.getAdContent().getType());
        // The downloaded video is expected under the files dir as "video", holding exactly the
        // three served bytes.
        assertFile(new byte[] {1, 2, 3}, AdLoaderClient.getAdContent().getVideoPath());
    }

    @Test
    public void initAdLoadsMtPromoWithIconAndImage() {
        final String icon = sServer.serve("/mt-icon.png", AppStatServer.png(0x0000ff));
        String image = sServer.serve("/mt-image.png", AppStatServer.png(0xffff00));
        // The MT answer nests one banner in fullscreen.banners; the icon and the image are fetched
        // separately, so the wait needs both bitmaps.
        load("{'advertType':'MT','fullscreen':{'banners':[{'navigationType':'web','title':'Promo',"
                + "'trackingLink':'http://media.ads.example/go','icon':{'url':'" + icon + "'},'image':{'url':'" + image + "'}}]}}",
                new TestUtil.Condition() {
                    @Override
                    public boolean met() {
                        AdContentMT ad = AdLoaderClient.getAdContentMT();
                        return ad != null && ad.getIconLink().equals(icon) && ad.getIcon() != null && ad.getImage() != null;
                    }
                });
        assertEquals("MT", AdLoaderClient.getAdvertType());
        assertEquals("Promo", AdLoaderClient.getAdContentMT().getTitle());
    }

    @Test
    public void initAdLoadsMtVideoWithItsFileAndPreview() throws IOException {
        final String video = sServer.serve("/mt.mp4", new byte[] {4, 5});
        String preview = sServer.serve("/mt-preview.png", AppStatServer.png(0x00ffff));
        // A banner with a video field loads as MT video; the image is fetched as its preview and
        // the video is written to a file.
        load("{'advertType':'MT','fullscreen':{'banners':[{'navigationType':'web','trackingLink':'http://media.ads.example/go',"
                + "'video':{'url':'" + video + "'},'image':{'url':'" + preview + "'}}]}}",
                new TestUtil.Condition() {
                    @Override
                    public boolean met() {
                        AdContentMT ad = AdLoaderClient.getAdContentMT();
                        return ad != null && ad.getVideoSrc().equals(video) && ad.getImage() != null;
                    }
                });
        assertFile(new byte[] {4, 5}, AdLoaderClient.getAdContentMT().getVideoPath());
    }

    @Test
    public void initAdLoadsVastWithItsMediaFile() throws Exception {
        final String video = sServer.serve("/vast.mp4", new byte[] {6, 7, 8});
        String xml = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\">" + video + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // The answer is built with JSONObject rather than json(), which turns single quotes into
        // double quotes; the XML's own double-quoted attributes would otherwise end the JSON
        // string early.
        load(new JSONObject().put("advertType", "VAST").put("xml", xml).toString(), new TestUtil.Condition() {
            @Override
            public boolean met() {
                VASTModel ad = AdLoaderClient.getVastModel();
                // The picked media file must be the served mp4, and the wait also needs its
                // downloaded path.
                return ad != null && ad.getPickedMediaFileURL().equals(video) && ad.getVideoPath() != null;
            }
        });
        assertEquals("VAST", AdLoaderClient.getAdvertType());
        assertFile(new byte[] {6, 7, 8}, AdLoaderClient.getVastModel().getVideoPath());
    }

    @Test
    public void loadTellsListenerLoadingThenLoaded() {
        // The answer is set before the InterstitialAd exists, and the banner it names is served in
        // the same line.
        sServer.setAd(json("{'advertType':'IN','type':0,'bannerSrc':'" + sServer.serve("/l.png", AppStatServer.png(0)) + "'}"));
        InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication());
        Events events = load(ad);
        assertEquals(Arrays.asList("loading", "loaded"), events);
        // The listener must get the same InterstitialAd instance that load() was called on.
        assertSame(ad, events.mAd);
    }

    @Test
    public void loadTellsListenerTheErrorOfItsAnswer() {
        // Each pair is an RTB answer and the error message the listener should get; a null answer
        // leaves the server without an ad, which gives NO_FILL.
        String[][] cases = {
                {"{'type':0}", "ERROR_UNKNOWN_ADVERT_TYPE"},
                {"{'advertType':'IN','type':7}", "ERROR_IN_UNKNOWN_TYPE"},
                {"{'advertType':'MT','fullscreen':{}}", "ERROR_INVALID_MT_JSON"},
                {null, "NO_FILL"}};
        for (String[] answer : cases) {
            sServer.setAd(answer[0] != null ? json(answer[0]) : null);
            // The answer serves as the assertion message, so a failure names its case; each case
            // uses a new InterstitialAd with a new listener.
            assertEquals(answer[0], Arrays.asList("loading", "error " + answer[1]),
                    load(new InterstitialAd(RuntimeEnvironment.getApplication())));
        }
    }

    private static void load(String ad, TestUtil.Condition loaded) {
        sServer.setAd(json(ad));
        // initAd starts the same load the app runs at startup, so the result shows only through
        // AdLoaderClient's getters, which the condition polls.
        MyApp.initAd(RuntimeEnvironment.getApplication());
        TestUtil.idleUntil(loaded);
    }

    private static Events load(InterstitialAd ad) {
        final Events events = new Events();
        ad.setInterstitialAdListener(events);
        ad.load();
        // onInterstitialLoading must already have fired inside load(), before any answer from the
        // network.
        assertEquals(Arrays.asList("loading"), events);
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                // A second event means the load ended, with either "loaded" or an "error" entry.
                return events.size() > 1;
            }
        });
        return events;
    }

    private static String json(String ad) {
        // Lets test JSON use single quotes inside Java strings; an apostrophe inside a value would
        // be turned into a quote as well.
        return ad.replace('\'', '"');
    }

    private static void assertFile(byte[] expected, String path) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Every video kind checked here, whether IN, MT or VAST, is expected at the same
        // files/video path.
        assertEquals(new File(app.getFilesDir(), "video").getPath(), path);
        assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
    }

    /**
     * The list holds callback names in arrival order, and mAd keeps the instance passed to
     * onInterstitialLoaded.
     */
    private static class Events extends ArrayList<String> implements InterstitialAdListener {

        InterstitialAd mAd;

        @Override
        public void onInterstitialLoading() {
            add("loading");
        }

        @Override
        public void onInterstitialLoaded(InterstitialAd interstitialAd) {
            mAd = interstitialAd;
            add("loaded");
        }

        @Override
        public void onInterstitialError(Error error) {
            // Error entries carry the error's message after "error ", as in the cases at 160.
            add("error " + error.getMessage());
        }

        @Override
        public void onInterstitialShowed() {
            add("showed");
        }

        @Override
        public void onInterstitialClosed() {
            add("closed");
        }

        @Override
        public void onInterstitialClicked() {
            add("clicked");
        }
    }
}
