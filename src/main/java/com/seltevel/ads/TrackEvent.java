package com.seltevel.ads;

import com.seltevel.ads.models.AdEventData;
import com.seltevel.ads.models.ITrackEvent;
import com.seltevel.tools.utils.Request;
import com.seltevel.utils.Logger;

/**
 * The default tracker: calls each event's link with a GET. Events without a link are dropped.
 */
public class TrackEvent implements ITrackEvent {
    @Override
    public void dispatchEvent(AdEventData event_data) {
        String link = event_data.getLink();
        if (link == null || link.isEmpty()) {
            Logger.d("TutoAds", "TrackEvent: no link for event " + event_data.getEventType() + " of ad type " + event_data.getAdType());
            return;
        }
        Request.get(link);
    }
}
