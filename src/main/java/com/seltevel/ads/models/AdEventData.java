package com.seltevel.ads.models;

/**
 * One tracking event: the link to call, the ad type it belongs to (0 static, 1 rewarded video,
 * 2 video interstitial, 3 panel, 4 playable) and the event type (AdActivityBase.CONST_EVENT_*).
 */
public class AdEventData {
    private final String link;
    private final int ad_type;
    private final int event_type;

    public AdEventData(String link, int ad_type, int event_type) {
        this.link = link;
        this.ad_type = ad_type;
        this.event_type = event_type;
    }

    public String getLink() {
        return link;
    }

    public int getAdType() {
        return ad_type;
    }

    public int getEventType() {
        return event_type;
    }
}
