package com.seltevel.ads.models.vast;

import java.io.Serializable;

/**
 * A tracking link and the event it is called on, named as TrackerModel spells them.
 */
public class TrackingEvent implements Serializable {
    private String event;
    private String tracking_link;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTrackingLink() {
        return tracking_link;
    }

    public void setTrackingLink(String tracking_link) {
        this.tracking_link = tracking_link;
    }
}
