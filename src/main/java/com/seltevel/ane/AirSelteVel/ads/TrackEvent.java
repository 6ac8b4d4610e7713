package com.seltevel.ane.AirSelteVel.ads;

import com.seltevel.ads.TutoAds;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdEventData;

/**
 * Calls a tracking link of the older rewarded-video screen, handing it on to the ad SDK's tracker.
 */
class TrackEvent {
    static void dispatchEvent(String link) {
        TutoAds.dispatchEvent(new AdEventData(link, AdLoader.AD_TYPE_VIDEO, 0));
    }
}
