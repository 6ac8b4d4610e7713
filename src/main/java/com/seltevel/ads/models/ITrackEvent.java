package com.seltevel.ads.models;

/**
 * Sends the ad SDK's tracking events; TutoAds.init takes one, and TrackEvent is the default.
 */
public interface ITrackEvent {
    void dispatchEvent(AdEventData event_data);
}
