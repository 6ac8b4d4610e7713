/*
 * Forwards AppLovin interstitial display events to the ironSource interstitial listener registered
 * under one zone id in the adapter's interstitial listener map. Each instance is tied to one
 * adapter and one zone. A display reports opened and then show-succeeded, and a hide reports
 * closed. Each forward goes through a static wrapper that logs the call and invokes the listener
 * only when DexBridge reports the "com.supersonicads" SDK enabled, timing the call with
 * StartTimeStats.
 */
package com.ironsource.adapters.applovin;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

class InterstitialDisplayListener implements AppLovinAdDisplayListener {
    /**
     * Adapter whose interstitial listener map is read on every event, so the listener found is the
     * one mapped at event time.
     */
    final AppLovinAdapter adapter;
    /**
     * Key into that map that selects which listener hears this zone's events.
     */
    final String zoneId;
    
    InterstitialDisplayListener(final AppLovinAdapter adapter, final String zoneId) {
        this.adapter = adapter;
        this.zoneId = zoneId;
    }
    
    public void adDisplayed(final AppLovinAd appLovinAd) {
        // If no listener is registered for this zone, the display event is dropped and nothing is
        // reported.
        if (AppLovinAdapter.getInterstitialListeners(this.adapter).containsKey(this.zoneId)) {
            // Opened is reported before show-succeeded, so a listener sees the ad open before the
            // show counts as successful.
            safedk_InterstitialSmashListener_onInterstitialAdOpened_82e4d1aa89339640e888990d2645a206(AppLovinAdapter.getInterstitialListeners(this.adapter).get(this.zoneId));
            safedk_InterstitialSmashListener_onInterstitialAdShowSucceeded_3325cac4a24ea2506c7ec27b06d5feab(AppLovinAdapter.getInterstitialListeners(this.adapter).get(this.zoneId));
        }
    }
    
    public void adHidden(final AppLovinAd appLovinAd) {
        // As with display, a hide for a zone with no registered listener is ignored.
        if (AppLovinAdapter.getInterstitialListeners(this.adapter).containsKey(this.zoneId)) {
            safedk_InterstitialSmashListener_onInterstitialAdClosed_fed31ca12c8ca37d3ef30be4f86b493f(AppLovinAdapter.getInterstitialListeners(this.adapter).get(this.zoneId));
        }
    }
    
    /**
     * Shared pattern of all three wrappers: log the call, and only if the SDK is enabled, start a
     * measure, invoke the listener, then stop the measure. When the SDK is disabled the listener
     * is never called, so the event is lost rather than deferred.
     */
    public static void safedk_InterstitialSmashListener_onInterstitialAdClosed_fed31ca12c8ca37d3ef30be4f86b493f(final InterstitialSmashListener interstitialSmashListener) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdClosed()V");
        if (DexBridge.isSDKEnabled("com.supersonicads")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdClosed()V");
            interstitialSmashListener.onInterstitialAdClosed();
            instance.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdClosed()V");
        }
    }
    
    public static void safedk_InterstitialSmashListener_onInterstitialAdOpened_82e4d1aa89339640e888990d2645a206(final InterstitialSmashListener interstitialSmashListener) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdOpened()V");
        if (DexBridge.isSDKEnabled("com.supersonicads")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdOpened()V");
            interstitialSmashListener.onInterstitialAdOpened();
            instance.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdOpened()V");
        }
    }
    
    public static void safedk_InterstitialSmashListener_onInterstitialAdShowSucceeded_3325cac4a24ea2506c7ec27b06d5feab(final InterstitialSmashListener interstitialSmashListener) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdShowSucceeded()V");
        if (DexBridge.isSDKEnabled("com.supersonicads")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdShowSucceeded()V");
            interstitialSmashListener.onInterstitialAdShowSucceeded();
            instance.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdShowSucceeded()V");
        }
    }
}
