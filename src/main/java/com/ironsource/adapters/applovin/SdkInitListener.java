/*
 * Finishes adapter setup once the AppLovin SDK reports initialization. Zones registered before
 * then are handled here. Each interstitial and rewarded zone key in the adapter's maps is
 * initialized, and then each banner listener is told init succeeded. Only after that is the
 * adapter flagged as SDK-initialized.
 */
package com.ironsource.adapters.applovin;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Iterator;

class SdkInitListener implements AppLovinSdk.SdkInitializationListener {
    final AppLovinAdapter adapter;
    
    SdkInitListener(final AppLovinAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration) {
        // Only the map keys are needed, since zone setup is done by the adapter from the zone id
        // alone.
        for (final String zoneId : AppLovinAdapter.getInterstitialListeners(this.adapter).keySet()) {
            AppLovinAdapter.initInterstitialZone(this.adapter, zoneId);
        }
        for (final String zoneId : AppLovinAdapter.getRewardedListeners(this.adapter).keySet()) {
            AppLovinAdapter.initRewardedZone(this.adapter, zoneId);
        }
        // Banners get no per-zone setup here, only a success notice, so the map's values are
        // walked instead of its keys.
        final Iterator<BannerSmashListener> iterator = AppLovinAdapter.getBannerListeners(this.adapter).values().iterator();
        while (iterator.hasNext()) {
            safedk_BannerSmashListener_onBannerInitSuccess_a59665e6a8321e57bb0bbbb0faec5cff(iterator.next());
        }
        // Set last, so while the loops run the adapter still reads as not initialized.
        AppLovinAdapter.setSdkInitialized(this.adapter, true);
    }
    
    /**
     * Logs the call and notifies the banner listener only when DexBridge reports
     * "com.supersonicads" enabled, timing it with StartTimeStats. Otherwise the listener gets no
     * init notice.
     */
    public static void safedk_BannerSmashListener_onBannerInitSuccess_a59665e6a8321e57bb0bbbb0faec5cff(final BannerSmashListener bannerSmashListener) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
        if (DexBridge.isSDKEnabled("com.supersonicads")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
            bannerSmashListener.onBannerInitSuccess();
            instance.stopMeasure("Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
        }
    }
}
