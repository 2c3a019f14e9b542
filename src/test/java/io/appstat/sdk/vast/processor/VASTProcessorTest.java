/*
 * Tests VASTProcessor.process, which reads VAST XML into VASTModel objects returned by
 * getVastModels. One test feeds a full InLine document and checks impressions, tracking URLs by
 * event, progress offset, skip offset, click-through and the picked media file. The other feeds a
 * truncated document and expects code 3 and no models.
 */
package io.appstat.sdk.vast.processor;

import io.appstat.sdk.vast.model.TrackingEventsType;
import io.appstat.sdk.vast.model.VASTModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** VASTProcessor.process reads a VAST document into the model that VASTVideoView plays. */
@RunWith(RobolectricTestRunner.class)
public class VASTProcessorTest {

    /**
     * URL prefix shared by the tracking and impression URLs in the document.
     */
    private static final String T = "http://media.ads.example/t/";

    @Test
    public void processReadsAGoodDocument() {
        // The document has a CDATA impression, progress trackers with a time offset and with a
        // percent offset, and a webm media file listed before an mp4 whose URL is padded with
        // spaces.
        String xml = "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>x</AdSystem>"
                + "<Impression><![CDATA[" + T + "imp]]></Impression>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + T + "start</Tracking>"
                + "<Tracking event=\"midpoint\">" + T + "mid</Tracking>"
                + "<Tracking event=\"progress\" offset=\"00:00:10\">" + T + "p10</Tracking>"
                + "<Tracking event=\"progress\" offset=\"50%\">" + T + "p50</Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough>http://media.ads.example/site</ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/webm\">http://media.ads.example/v.webm</MediaFile>"
                + "<MediaFile type=\"video/mp4\"> http://media.ads.example/v.mp4 </MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        VASTProcessor processor = new VASTProcessor();

        // A return of 0 goes with a parsed model.
        assertEquals(0, processor.process(xml));
        VASTModel model = processor.getVastModels().get(0);
        assertEquals(Collections.singletonList(T + "imp"), model.getImpressions());
        assertEquals(Collections.singletonList(T + "start"), model.getTrackingUrls().get(TrackingEventsType.start));
        // Both progress trackers are kept, in document order, under the progress event.
        assertEquals(Arrays.asList(T + "p10", T + "p50"), model.getTrackingUrls().get(TrackingEventsType.progress));
        // The model keeps the first progress offset, "00:00:10", with offset type 1.
        assertEquals(1, model.getProgressOffsetType());
        assertEquals("00:00:10", model.getProgressOffset());
        assertEquals("00:00:05", model.getSkipOffset());
        assertEquals("http://media.ads.example/site", model.getVideoClicks().getClickThrough());
        // The mp4 is picked even though the webm comes first, and its URL is trimmed of the spaces
        // around it.
        assertEquals("http://media.ads.example/v.mp4", model.getPickedMediaFileURL());
    }

    @Test
    public void processAnswers3ForBrokenXml() {
        VASTProcessor processor = new VASTProcessor();

        // XML left unclosed returns 3 and leaves the model list empty.
        assertEquals(3, processor.process("<VAST version=\"3.0\"><Ad>"));
        assertTrue(processor.getVastModels().isEmpty());
    }
}
