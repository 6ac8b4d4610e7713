// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): just the members the
// adapter calls.
// It answers each load with a new ad for the zone, or with the error code of a refused zone.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinAdService {
    private static final Map<String, Integer> refused = new HashMap<>();
    private static long next_ad_id = 1;

    /** Loads for the zone fail with the code from now on; a null code serves the zone again. */
    public static void refuse(String zone_id, Integer code) {
        if (code == null) refused.remove(zone_id);
        else refused.put(zone_id, code);
    }

    public void loadNextAdForZoneId(String zone_id, AppLovinAdLoadListener listener) {
        Integer code = refused.get(zone_id);
        if (code != null) listener.failedToReceiveAd(code);
        else listener.adReceived(new AppLovinAd(next_ad_id++, zone_id));
    }
}
