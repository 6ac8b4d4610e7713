// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): just the members the
// adapter calls.
package com.applovin.sdk;

public class AppLovinAd {
    private final long id;
    private final String zone_id;

    AppLovinAd(long id, String zone_id) {
        this.id = id;
        this.zone_id = zone_id;
    }

    public String getZoneId() {
        return zone_id;
    }

    @Override
    public String toString() {
        return "AppLovinAd #" + id + " zone " + zone_id;
    }
}
