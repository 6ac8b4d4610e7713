/*
 * Turns a parsed VAST DOM into a VASTModel in one pass. Parse checks the root, keeps the whole
 * document as text, then takes the first Ad and fills the model's links, creative id, media files
 * and tracking events from it. It hands the TutoAds Extension to readExtension for the rest, and
 * ends by initializing the model's tracker and registering each standard link it found. The
 * helpers all, first and text search every descendant in document order, so an element is found at
 * any depth below its parent. integer and seconds turn attribute and duration text into numbers
 * and throw on text they cannot parse.
 */
package com.seltevel.ads.models.vast;

import com.seltevel.ads.models.vast.conversions.ConversionLevel;
import com.seltevel.ads.models.vast.conversions.ConversionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Reads the ad server's VAST into a VASTModel (the format is in the README). Standard VAST
 * elements carry the title, error, impression, tracking and click links and the media files;
 * links of the video and video-interstitial formats are the same elements with id "video" or
 * "video_interstitial". Everything else is in the Extension of type "TutoAds". A VAST without an
 * Ad is a no-fill.
 */
public class VASTParser {

    /**
     * The id attribute values that mark a format-specific copy of an Impression, ClickThrough,
     * ClickTracking, Referrer or ClickThroughAlternative element; an element with no id is the
     * default copy.
     */
    private static final String FORMAT_VIDEO = "video";
    private static final String FORMAT_VIDEO_INTERSTITIAL = "video_interstitial";

    /**
     * The model, or null when the document is not a VAST. Malformed numbers throw.
     */
    public static VASTModel Parse(Document document) throws Exception {
        // An empty document has no root element, so the null check keeps the tag test from
        // failing; any other root tag means the input is not a VAST, and Parse returns null rather
        // than a model.
        Element vast = document.getDocumentElement();
        if (vast == null || !vast.getTagName().equals("VAST")) return null;

        VASTModel model = new VASTModel();
        // The whole document is serialized back to XML text before any field is read, so
        // data_string is kept even for a no-fill.
        model.data_string = toText(document);
        // Only the first Ad in document order is read; any further Ad elements are ignored.
        Element ad = first(vast, "Ad");
        model.has_ad_to_fill = ad != null;
        if (ad == null) {
            // The tracker is initialized on this early return as on the filled path, so callers
            // can use it on a no-fill model too; no standard links are added here.
            model.tracker.Init(model.tracking_events);
            return model;
        }

        // Each text lookup takes the first element of the tag whose id matches, so an Impression
        // without an id fills impression_url while one with id video fills impression_video_url; a
        // missing element leaves the field null.
        model.ad_title = text(ad, "AdTitle", null);
        model.error_url = text(ad, "Error", null);
        model.impression_url = text(ad, "Impression", null);
        model.impression_video_url = text(ad, "Impression", FORMAT_VIDEO);
        model.impression_video_interstitial_url = text(ad, "Impression", FORMAT_VIDEO_INTERSTITIAL);
        model.click_through = text(ad, "ClickThrough", null);
        model.click_through_video = text(ad, "ClickThrough", FORMAT_VIDEO);
        model.click_through_video_interstitial = text(ad, "ClickThrough", FORMAT_VIDEO_INTERSTITIAL);
        model.click_tracking_url = text(ad, "ClickTracking", null);
        model.click_tracking_video_url = text(ad, "ClickTracking", FORMAT_VIDEO);
        model.click_tracking_video_interstitial_url = text(ad, "ClickTracking", FORMAT_VIDEO_INTERSTITIAL);

        Element creative = first(ad, "Creative");
        // A Creative without an id attribute yields an empty string, which integer reads as 0.
        if (creative != null) model.creative_id = integer(creative.getAttribute("id"));
        // One Duration, the first without an id, is given to every media file; for example
        // 00:01:30.5 becomes 90 seconds.
        int duration = seconds(text(ad, "Duration", null));
        for (Element media : all(ad, "MediaFile")) {
            model.media_files.add(mediaFile(media, duration));
        }
        // Each Tracking element keeps its event attribute, empty when absent, and its trimmed text
        // as the link, in document order.
        for (Element tracking : all(ad, "Tracking")) {
            TrackingEvent event = new TrackingEvent();
            event.setEvent(tracking.getAttribute("event"));
            event.setTrackingLink(tracking.getTextContent().trim());
            model.tracking_events.add(event);
        }

        Element extension = null;
        // When several Extensions have type TutoAds the loop keeps the last one, since each match
        // overwrites the previous.
        for (Element candidate : all(ad, "Extension")) {
            if (candidate.getAttribute("type").equals("TutoAds")) extension = candidate;
        }
        if (extension != null) readExtension(extension, model);

        // Init comes before the add calls, and each standard link is registered only when its
        // element was present.
        model.tracker.Init(model.tracking_events);
        if (model.impression_url != null) model.tracker.addImpressionEvent(model.impression_url);
        if (model.click_tracking_url != null) model.tracker.addClickEvent(model.click_tracking_url);
        if (model.error_url != null) model.tracker.addErrorEvent(model.error_url);
        if (model.impression_video_url != null) model.tracker.addVideoImpressionEvent(model.impression_video_url);
        if (model.click_tracking_video_url != null) model.tracker.addVideoClickEvent(model.click_tracking_video_url);
        if (model.impression_video_interstitial_url != null) model.tracker.addVideoInterstitialImpressionEvent(model.impression_video_interstitial_url);
        if (model.click_tracking_video_interstitial_url != null) model.tracker.addVideoInterstitialClickEvent(model.click_tracking_video_interstitial_url);
        return model;
    }

    private static void readExtension(Element extension, VASTModel model) {
        // Text fields whose element is missing stay null, but the attribute-based fields below
        // become empty strings when the attribute is missing, because getAttribute returns an
        // empty string for an absent attribute.
        model.app_id = text(extension, "AppId", null);
        model.ad_bundle_id = text(extension, "BundleId", null);
        model.production_app_id = text(extension, "ProductionAppId", null);
        model.promotion_type = text(extension, "PromotionType", null);
        model.referrer = text(extension, "Referrer", null);
        model.referrer_video = text(extension, "Referrer", FORMAT_VIDEO);
        model.referrer_video_interstitial = text(extension, "Referrer", FORMAT_VIDEO_INTERSTITIAL);
        model.click_through_alternative = text(extension, "ClickThroughAlternative", null);
        model.click_through_alternative_video = text(extension, "ClickThroughAlternative", FORMAT_VIDEO);
        model.click_through_alternative_video_interstitial = text(extension, "ClickThroughAlternative", FORMAT_VIDEO_INTERSTITIAL);

        Element campaign = first(extension, "Campaign");
        if (campaign != null) {
            // A missing id or priority attribute reads as 0 through integer; a non-numeric one
            // throws.
            model.campaign_id = integer(campaign.getAttribute("id"));
            model.campaign_title = campaign.getAttribute("title");
            model.campaign_priority = integer(campaign.getAttribute("priority"));
        }
        Element creative = first(extension, "CreativeInfo");
        if (creative != null) {
            model.creative_title = creative.getAttribute("title");
            model.creative_layout_keyword = creative.getAttribute("layout");
            model.cta_button_text = creative.getAttribute("cta");
        }
        Element info = first(extension, "Info");
        if (info != null) {
            model.info_app_id = info.getAttribute("app_id");
            model.info_country = info.getAttribute("country");
        }
        Element monitoring = first(extension, "Monitoring");
        if (monitoring != null) {
            model.monitoring_enabled = monitoring.getAttribute("enabled");
            model.monitoring_id = monitoring.getAttribute("id");
            model.monitoring_creative_id = monitoring.getAttribute("creative_id");
            model.monitoring_platform_id = monitoring.getAttribute("platform_id");
            model.monitoring_value_schema_id = monitoring.getAttribute("value_schema_id");
            model.monitoring_value_schema = monitoring.getAttribute("value_schema");
            model.monitoring_tracking_endpoint = monitoring.getAttribute("endpoint");
        }
        // Every Setting is stored under its name attribute with its value kept as text;
        // AdCampaignConfigurationSetting interprets that text when it is read.
        for (Element setting : all(extension, "Setting")) {
            String name = setting.getAttribute("name");
            model.campaign_configuration_settings.put(name, new AdCampaignConfigurationSetting(name, setting.getAttribute("value")));
        }
        // Each ConversionModel collects its Level elements in document order, so the level list
        // follows the VAST's order.
        for (Element conversion : all(extension, "ConversionModel")) {
            ConversionModel conversion_model = new ConversionModel();
            conversion_model.setName(conversion.getAttribute("name"));
            conversion_model.setKeyword(conversion.getAttribute("keyword"));
            conversion_model.setAdType(conversion.getAttribute("ad_type"));
            for (Element level : all(conversion, "Level")) {
                conversion_model.addLevel(new ConversionLevel(level.getAttribute("keyword"), level.getAttribute("link")));
            }
            model.conversion_models.add(conversion_model);
        }
        Element pulse = first(extension, "TutoPulse");
        if (pulse != null) {
            model.tuto_pulse_stats.setEndpoint(pulse.getAttribute("endpoint"));
            List<KafkaBody> events = new ArrayList<>();
            for (Element event : all(pulse, "Event")) {
                // Each Event is parsed with its own ad_type attribute as an int, 0 when absent;
                // the collected list is added to the stats in one call after the loop.
                events.add(KafkaBody.tryParse(event, integer(event.getAttribute("ad_type"))));
            }
            model.tuto_pulse_stats.addEvents(events);
        }
    }

    /**
     * type "image/png" is an image, "video/mp4" a video, "text/html" a playable; the extension is
     * the type's subtype; the size name is the size attribute.
     */
    private static MediaFile mediaFile(Element media, int duration) {
        String mime = media.getAttribute("type");
        // For video/mp4 the slash is at index 5, so the extension is mp4; with no slash indexOf
        // gives -1 and the whole type text becomes the extension.
        String extension = mime.substring(mime.indexOf('/') + 1);
        String type = mime.startsWith("image/") ? MediaFile.TYPE_IMAGE
                : mime.startsWith("video/") ? MediaFile.TYPE_VIDEO
                : mime.equals("text/html") ? MediaFile.TYPE_PLAYABLE : mime;
        return new MediaFile(type, media.getAttribute("size"), integer(media.getAttribute("width")),
                integer(media.getAttribute("height")), duration, media.getTextContent().trim(), extension);
    }

    private static List<Element> all(Element parent, String tag) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        // getElementsByTagName returns every descendant with the tag in document order; copying
        // them into a list lets callers use for-each loops.
        for (int i = 0; i < nodes.getLength(); i++) elements.add((Element) nodes.item(i));
        return elements;
    }

    private static Element first(Element parent, String tag) {
        List<Element> elements = all(parent, tag);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /** The trimmed text of the first tag element whose id attribute is id ("" or none for null). */
    private static String text(Element parent, String tag, String id) {
        for (Element element : all(parent, tag)) {
            // getAttribute returns an empty string when id is missing, so a null id matches
            // elements with no id or an empty one, and a given id must match exactly.
            if (element.getAttribute("id").equals(id == null ? "" : id)) return element.getTextContent().trim();
        }
        return null;
    }

    private static int integer(String text) {
        // Null or empty text gives 0; the text is trimmed before parsing, so " 12 " gives 12.
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text.trim());
    }

    /** "HH:MM:SS" (seconds may have a fraction) in whole seconds; 0 when absent. */
    private static int seconds(String duration) {
        if (duration == null) return 0;
        String[] parts = duration.split(":");
        double total = 0;
        // Each part multiplies the running total by 60 before adding, so 01:02:03 gives
        // ((0*60+1)*60+2)*60+3 = 3723, and a lone 45 gives 45; a fraction in the last part is
        // dropped by the int cast.
        for (String part : parts) total = total * 60 + Double.parseDouble(part);
        return (int) total;
    }

    private static String toText(Document document) throws Exception {
        StringWriter writer = new StringWriter();
        // An identity transformer writes the DOM unchanged as XML text into the writer.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
