/*
 * Runs the app's start under Robolectric and prints what the first screen shows, then every
 * request the local AppStat server recorded. A class-level setup starts the server once and gives
 * it an RTB answer whose banner URL points at a PNG the server itself serves. The test builds
 * MainActivity and prints each visible TextView under its content view. It then idles the main
 * looper until AdLoaderClient holds ad content with a decoded bitmap, so the printed request list
 * includes the banner fetch.
 */
package ru.velveria.geography_test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.appstat.sdk.network.AdLoaderClient;
import io.appstat.stub.AppStatServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric creates MyApp from the manifest and starts MainActivity
 * as Android would; this prints what the start screen shows, then the requests that the stand-in
 * AppStat servers (stubs/server) got for the analytics and the day's ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static AppStatServer sServer;

    @BeforeClass
    public static void startServer() {
        // start() keeps one server per sandbox, so any later test in the same sandbox shares its
        // recorded requests and its ad answer.
        sServer = AppStatServer.start();
        // The ad is set before any activity runs, so the first RTB POST gets it. serve() stores
        // the PNG under /banner.png and returns the media-host URL that becomes bannerSrc; without
        // an ad the server answers {"status":"no ad"}, and the bitmap wait below would fail after
        // 10 s.
        sServer.setAd("{\"advertType\":\"IN\",\"type\":0,\"link\":\"http://media.ads.example/\",\"bannerSrc\":\""
                + sServer.serve("/banner.png", AppStatServer.png(0x3366cc)) + "\"}");
    }

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        // Only the content frame is walked, not the whole decor view, so window decoration stays
        // out of the output.
        print(main.getWindow().getDecorView().findViewById(android.R.id.content));
        TestUtil.idleUntil(new TestUtil.Condition() {
            @Override
            public boolean met() {
                return AdLoaderClient.getAdContent() != null && AdLoaderClient.getAdContent().getBitmap() != null;
            }
        });
        System.out.println("== stand-in AppStat servers ==");
        // An empty prefix matches every recorded request, each formatted as "METHOD url[ body]".
        for (String request : sServer.requests("")) {
            System.out.println(request);
        }
    }

    private static void print(View view) {
        // Invisible and gone TextViews are skipped; subclasses such as Button print under their
        // own class name.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so lines come out in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
