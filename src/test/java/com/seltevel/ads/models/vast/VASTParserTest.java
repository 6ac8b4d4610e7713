package com.seltevel.ads.models.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltevel.ads.models.TrackerModel;

import org.junit.Test;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

public class VASTParserTest {
    /**
     * Parses from UTF-8 bytes, so the result does not depend on the platform's default charset.
     */
    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsEveryFieldOfTheDocumentedFormat() throws Exception {
        // The relative path resolves against the working directory.
        String campaign = Files.readString(Paths.get("examples/campaigns/video.xml")).replace("${adserver}", "http://ads");
        VASTModel model = VASTParser.Parse(xml(campaign));

        assertTrue(model.adFilled());
        assertEquals("Puppy Park", model.getAdTitle());
        assertEquals(9701, model.getCreativeId());
        assertEquals(701, model.getCampaignId());
        assertEquals("Puppy Park launch", model.getCampaignTitle());
        assertEquals("default", model.getCreativeLayoutKeyword());
        assertEquals("Play now", model.getCTAButtonText());
        assertEquals("31", model.getAppId());
        assertEquals("com.example.puppypark", model.getBundleId());
        assertEquals("4031", model.getProductionAppId());
        assertEquals("Crosspromotion", model.promotion_type);
        // Three click links are kept apart: the video link carries from=video, the general link
        // has no query, and the alternative link is a web URL.
        assertEquals("market://details?id=com.example.puppypark&from=video", model.getClickThroughVideoLink());
        assertEquals("market://details?id=com.example.puppypark", model.getClickThroughLink());
        assertEquals("https://example.com/puppypark?from=video", model.getClickThroughAlternativeVideoLink());
        assertEquals("utm_source=tutoads&utm_campaign=701&utm_content=video_interstitial", model.getReferrerVideoInterstitial());
        assertEquals("http://ads/track/impression?creative=9701&format=video", model.getImpressionVideoLink());

        // Media files follow document order, with the video first and then an image.
        MediaFile video = model.getMediaFiles().get(0);
        assertTrue(video.isVideo());
        assertEquals("large", video.getSize());
        assertEquals(160, video.getWidth());
        assertEquals(3, video.getDuration());
        assertEquals("mp4", video.getExtension());
        assertEquals("http://ads/media/video.mp4", video.getLinkToFile());
        assertTrue(model.getMediaFiles().get(1).isImage());

        // getEventLink gives one link for an event, and getEventLinks gives all links for an event
        // that may have several.
        TrackerModel tracker = model.getEventTracker();
        assertEquals("http://ads/track/open?creative=9701", tracker.getEventLink(TrackerModel.AD_OPEN));
        assertEquals("http://ads/track/impression?creative=9701", tracker.getEventLink(TrackerModel.BASE_AD_IMPRESSION));
        assertEquals("http://ads/track/click?creative=9701", tracker.getEventLink(TrackerModel.BASE_AD_CLICK));
        assertEquals(1, tracker.getEventLinks(TrackerModel.CUSTOM_LINK_IMPRESSION_VIDEO_V2).size());

        // The false passed here is the value returned when the setting is absent.
        assertTrue(model.getAdCampaignConfigurationSettings().get("video_click_links_to_store").getValueBoolean(false));
        assertEquals("http://ads/pulse", model.tuto_pulse_stats.getEndpoint());
        // The install body is built from the creative id 9701.
        assertEquals("{\"creative\":9701,\"event\":\"install\"}", model.tuto_pulse_stats.getInstallEventBody(1));
        assertTrue(model.getMonitoringEnabled());
        assertEquals(9701, model.getMonitoringCreativeId());
        assertEquals(Integer.valueOf(12), model.getMonitoringValueSchemaID());
        assertEquals(31, model.getInfoAppId());
        assertEquals("US", model.getInfoCountry());
        assertTrue(model.getVastString().contains("Puppy Park"));
    }

    @Test
    public void readsConversionModelsWithTheirLevels() throws Exception {
        // AdScreensTest expects the same keyword, coins, from the model that the /custom/ campaign
        // publishes.
        String campaign = Files.readString(Paths.get("examples/campaigns/custom/interstitial.xml")).replace("${adserver}", "http://ads");
        VASTModel model = VASTParser.Parse(xml(campaign));
        assertEquals("Custom", model.promotion_type);
        assertEquals("coins", model.conversion_models.get(0).getKeyword());
        assertEquals("interstitial", model.conversion_models.get(0).getAdType());
        // The second level's link carries level=gold.
        assertEquals("http://ads/convert?level=gold", model.conversion_models.get(0).getLevels()[1].getLink());
    }
}
