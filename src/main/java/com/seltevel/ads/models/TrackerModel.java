/*
 * Stores a list of tracking events, each pairing an event name with a link, and looks links up by
 * event name. Init must run first: it sets the list, which stays null until then, so any add or
 * lookup made earlier throws a NullPointerException. Each add helper appends one event tagged with
 * one of the constants below. getEventLink returns the first match; getEventLinks returns every
 * match, in the order they were added.
 */
package com.seltevel.ads.models;

import com.seltevel.ads.models.vast.TrackingEvent;
import com.seltevel.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackerModel implements Serializable {
    /**
     * Holds the list handed to Init, not a copy, so events added here also show up in the caller's
     * list.
     */
    private ArrayList<TrackingEvent> tracking_events;

    /**
     * Event keys compared with exact equals by the lookups. The add helpers use only the base and
     * video click and impression keys. Values such as start, midpoint or firstQuartile match only
     * when a stored event carries exactly that name.
     */
    public final static String BASE_AD_CLICK = "base_ad_click";
    public final static String BASE_AD_ERROR = "base_ad_error";
    public final static String BASE_AD_IMPRESSION = "base_ad_impression";
    public final static String AD_VIDEO_IMPRESSION = "ad_video_impression";
    public final static String AD_VIDEO_CLICK = "ad_video_click";
    public final static String AD_VIDEO_START = "start";
    public final static String AD_VIDEO_COMPLETED = "complete";
    public final static String AD_VIDEO_PAUSE = "pause";
    public final static String AD_VIDEO_MIDPOINT = "midpoint";
    public final static String AD_VIDEO_THIRD_QUARTILE = "thirdQuartile";
    public final static String AD_VIDEO_FIRST_QUARTILE = "firstQuartile";
    public final static String AD_VIDEO_MUTE = "mute";
    public final static String AD_VIDEO_FULLSCREEN = "fullscreen";
    public final static String AD_LOAD = "ad_loaded";
    public final static String AD_OPEN = "open";
    public final static String AD_CLOSE = "close";
    public final static String AD_INSTALL = "ad_install";
    public final static String AD_VIDEO_INTERSTITIAL_IMPRESSION = "ad_video_interstitial_impression";
    public final static String AD_VIDEO_INTERSTITIAL_CLICK = "ad_video_interstitial_click";

    public final static String CUSTOM_LINK_IMPRESSION_V2 = "custom_link_impression_v2";
    public final static String CUSTOM_LINK_CLICK_V2 = "custom_link_click_v2";

    public final static String CUSTOM_LINK_GENERIC_V2 = "custom_link_generic_v2";

    public final static String CUSTOM_LINK_IMPRESSION_VIDEO_V2 = "custom_link_open_video_v2";
    public final static String CUSTOM_LINK_CLICK_VIDEO_V2 = "custom_link_click_video_v2";

    public final static String CUSTOM_LINK_IMPRESSION_INTERSTITIAL_VIDEO_V2 = "custom_link_impression_interstitial_video_v2";
    public final static String CUSTOM_LINK_CLICK_INTERSTITIAL_VIDEO_V2 = "custom_link_click_interstitial_video_v2";

    public final static String CUSTOM_LINK_INTERSTITIAL_VIDEO_V2 = "custom_link_interstitial_video_v2";
    public final static String CUSTOM_LINK_VIDEO_V2 = "custom_link_video_v2";

    /**
     * A null argument becomes an empty list, so later adds and lookups work. For example,
     * Init(null) followed by getEventLink("start") returns "".
     */
    public void Init(ArrayList<TrackingEvent> trackingEvents) {
        tracking_events = trackingEvents;
        if (tracking_events == null) {
            tracking_events = new ArrayList<TrackingEvent>();
        }
    }

    /**
     * Duplicates are not checked. Calling this twice appends two click events, and
     * getEventLink(BASE_AD_CLICK) then returns the link from the first call.
     */
    public void addClickEvent(String link) {
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setTrackingLink(link);
        trackingEvent.setEvent(BASE_AD_CLICK);
        tracking_events.add(trackingEvent);
    }

    public void addErrorEvent(String link) {
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setTrackingLink(link);
        trackingEvent.setEvent(BASE_AD_ERROR);
        tracking_events.add(trackingEvent);
    }

    public void addImpressionEvent(String link) {
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setTrackingLink(link);
        trackingEvent.setEvent(BASE_AD_IMPRESSION);
        tracking_events.add(trackingEvent);
    }

    public void addVideoClickEvent(String link) {
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setTrackingLink(link);
        trackingEvent.setEvent(AD_VIDEO_CLICK);
        tracking_events.add(trackingEvent);
    }

    public void addVideoImpressionEvent(String link) {
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setTrackingLink(link);
        trackingEvent.setEvent(AD_VIDEO_IMPRESSION);
        tracking_events.add(trackingEvent);
    }

    public void addVideoInterstitialClickEvent(String link) {
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setTrackingLink(link);
        trackingEvent.setEvent(AD_VIDEO_INTERSTITIAL_CLICK);
        tracking_events.add(trackingEvent);
    }

    public void addVideoInterstitialImpressionEvent(String link) {
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setTrackingLink(link);
        trackingEvent.setEvent(AD_VIDEO_INTERSTITIAL_IMPRESSION);
        tracking_events.add(trackingEvent);
    }

    /**
     * Scans in insertion order and stops at the first event whose name equals the argument.
     * Returns "" rather than null when nothing matches, so callers cannot tell a missing event
     * from one stored with an empty link.
     */
    public String getEventLink(String event) {
        for (int i = 0; i < tracking_events.size(); i++) {
            if (tracking_events.get(i).getEvent().equals(event)) {
                return tracking_events.get(i).getTrackingLink();
            }
        }
        return "";
    }

    /**
     * Never returns null: with no match the result is an empty list, otherwise every matching link
     * in insertion order.
     */
    public ArrayList<String> getEventLinks(String event) {
        ArrayList<String> links = new ArrayList<>();
        for (int i = 0; i < tracking_events.size(); i++) {
            if (tracking_events.get(i).getEvent().equals(event)) {
                links.add(tracking_events.get(i).getTrackingLink());
            }
        }
        return links;
    }

    /**
     * Writes one debug line per stored event, in list order, under the TutoAds tag.
     */
    public void printAll() {
        for (int i = 0; i < tracking_events.size(); i++) {
            Logger.d("TutoAds", "Event: " + tracking_events.get(i).getEvent() + " Link: " + tracking_events.get(i).getTrackingLink());
        }
    }

}
