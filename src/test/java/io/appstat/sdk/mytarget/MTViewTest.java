/*
 * Tests MTView by showing a myTarget promo banner parsed by AdParser.parseBannerMT, with the icon
 * and image bitmaps set directly. Each test goes through the show helper, which also checks the
 * image, icon, title, description, CTA and the "shown" tracking hit. The "web" and "store"
 * navigation types lay out the body differently and react differently to close. The clock is moved
 * with advance.
 */
package io.appstat.sdk.mytarget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import io.appstat.sdk.AdViewHost;
import io.appstat.sdk.model.AdContentMT;
import io.appstat.sdk.parser.AdParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static io.appstat.sdk.AdViewHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** MTView shows a myTarget promo banner as AdParser and DownloadBannerMT leave it. */
@RunWith(RobolectricTestRunner.class)
public class MTViewTest {

    private static final String TRACKING = "http://track.example/go";
    @Rule
    public final AdViewHost host = new AdViewHost();
    /**
     * The view is built at field initialization with the rule's activity and is shown by the show
     * helper.
     */
    private final MTView view = host.host(new MTView(host.activity));
    private final Bitmap icon = AdViewHost.bitmap();
    private final Bitmap image = AdViewHost.bitmap();

    /**
     * The children checked are the image group at 0, the body at 1, the CTA group at 2, the icon
     * at 4 and close at 5.
     */
    private void show(String navigationType) throws Exception {
        AdContentMT content = AdParser.parseBannerMT(new JSONObject(AdViewHost.ad("{'navigationType':'" + navigationType
                + "','title':'Игра','description':'Лучшая игра','category':'Игры','rating':4.5,'votes':120,"
                + "'ctaText':'Установить','trackingLink':'" + TRACKING + "','icon':{'url':'T/i.png'},"
                + "'image':{'url':'T/m.png'},'statistics':[{'type':'playbackStarted','url':'T/shown'}]}")));
        content.setIcon(icon);
        content.setImage(image);
        view.setActivityInterstitialAdListener(host);
        view.show(content);
        assertSame(image, bitmap((ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(0)));
        assertSame(icon, bitmap((ImageView) view.getChildAt(4)));
        assertEquals("Игра", text(body(0)));
        // The body holds the title at 0, category at 1, rating at 2 and description at 3.
        assertEquals("Лучшая игра", text(body(3)));
        assertEquals("Установить", text(cta()));
        // Showing the banner hits the playbackStarted statistic, which is named "shown" here.
        host.fired("shown");
    }

    private static Bitmap bitmap(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private View body(int index) {
        return ((ViewGroup) view.getChildAt(1)).getChildAt(index);
    }

    private View cta() {
        return ((ViewGroup) view.getChildAt(2)).getChildAt(0);
    }

    @Test
    public void webLayoutReportsTrackingLinkAndThenNoClose() throws Exception {
        show("web");
        // In the web layout, category and rating are hidden.
        assertEquals(View.GONE, body(1).getVisibility());
        assertEquals(View.GONE, body(2).getVisibility());
        cta().performClick();
        // After the CTA click, 5100 ms ends the countdown. The following close adds no event, so
        // only the click is listed.
        advance(5100);
        Button close = (Button) view.getChildAt(5);
        assertEquals("X", close.getText().toString());
        close.performClick();
        assertEquals(Collections.singletonList("click " + TRACKING), host.events);
    }

    @Test
    public void storeLayoutShowsRatingAndClosesAfterCountdown() throws Exception {
        show("store");
        assertEquals("Игры", text(body(1)));
        ViewGroup rating = (ViewGroup) body(2);
        assertEquals(View.VISIBLE, rating.getVisibility());
        // In the store layout the rating bar shows 4.5, and the vote count is shown as text next
        // to it.
        assertEquals(4.5f, ((RatingBar) rating.getChildAt(0)).getRating(), 0.01);
        assertEquals("120", text(rating.getChildAt(1)));
        Button close = (Button) view.getChildAt(5);
        advance(1000);
        // One second in, the countdown reads "4", so it started at 5; the click that follows
        // records nothing.
        assertEquals("4", close.getText().toString());
        close.performClick();
        // 1000 ms plus 4100 ms passes the 5 s countdown, so close shows "X" and the next click
        // reports "close false".
        advance(4100);
        assertEquals("X", close.getText().toString());
        close.performClick();
        assertEquals(Collections.singletonList("close false"), host.events);
    }
}
