/*
 * Each click becomes one call to the matching listener's onInterstitialAdClicked. That call goes
 * through a static wrapper, which logs it and runs it only when DexBridge reports
 * "com.supersonicads" enabled. StartTimeStats times the call with a startMeasure and stopMeasure
 * pair around it.
 */
package com.ironsource.adapters.applovin;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Click listener for one interstitial zone. The click reaches the listener that
 * getInterstitialListeners holds for zoneId, and it is dropped when that zone has no entry.
 */
class InterstitialClickListener
    implements AppLovinAdClickListener
{

    InterstitialClickListener(AppLovinAdapter appLovinAdapter, String zoneId)
    {
        this.adapter = appLovinAdapter;
        this.zoneId = zoneId;
    }

    public void adClicked(AppLovinAd ad)
    {
        // The listener map is read from the adapter on every click and not cached. A listener
        // added or removed after this object is built is the one used.
        if(AppLovinAdapter.getInterstitialListeners(adapter).containsKey(zoneId))
            safedk_InterstitialSmashListener_onInterstitialAdClicked_4cfd0240a70a97c4de163d5e3697224b(AppLovinAdapter.getInterstitialListeners(adapter).get(zoneId));
    }

    /**
     * Logs the call first. The listener runs only when the SDK check passes. When the check fails,
     * the click is dropped with nothing but the log line.
     */
    public static void safedk_InterstitialSmashListener_onInterstitialAdClicked_4cfd0240a70a97c4de163d5e3697224b(InterstitialSmashListener interstitialSmashListener){
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdClicked()V");
        if(DexBridge.isSDKEnabled("com.supersonicads")){
        	StartTimeStats startTimeStats = StartTimeStats.getInstance();        	
        	startTimeStats.startMeasure("com.supersonicads","Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdClicked()V");
        	interstitialSmashListener.onInterstitialAdClicked();
        	startTimeStats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdClicked()V");
        }
    }


    /**
     * Both fields are set once in the constructor: adapter supplies the listener map, and zoneId
     * is the key looked up in it.
     */
    final AppLovinAdapter adapter;
    final String zoneId;
}
