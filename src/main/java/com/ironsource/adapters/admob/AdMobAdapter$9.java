/*
 * Loads an AdMob interstitial for the ad unit named in a JSON config, or reuses one that is
 * already loaded, and reports the outcome to an ironSource interstitial listener. run() first
 * clears the unit's ready flag, then fetches the InterstitialAd through the adapter. It reports a
 * failure for a null ad, fires ready when the ad is already loaded, does nothing while a load is
 * in progress, and otherwise logs and starts a new load. Each ironSource error, listener and
 * logger call goes through a static wrapper that logs, checks whether "com.supersonicads" is
 * enabled, and times the call with StartTimeStats.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapter$9 implements Runnable {
    final AdMobAdapter adapter;
    /**
     * Supplies adUnitId, read with optString, which does not throw when the key is missing.
     */
    final JSONObject config;
    final InterstitialSmashListener listener;

    AdMobAdapter$9(AdMobAdapter adapter, JSONObject config, InterstitialSmashListener listener) {
        this.adapter = adapter;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void run() {
        String adUnit = this.config.optString("adUnitId");
        // The unit is marked not ready before any branch runs, so a true left by an earlier load
        // cannot outlive a failed or pending reload. In this method it is set back to true only in
        // the already-loaded branch.
        AdMobAdapter.access$1200(this.adapter).put(adUnit, Boolean.valueOf(false));
        InterstitialAd interstitial = AdMobAdapter.access$1300(this.adapter, this.config);
        // A null ad is reported through this task's own listener with an "invalid adUnitId" load
        // error. If that listener is null, nothing is reported.
        if (interstitial == null) {
            if (this.listener != null) {
                safedk_InterstitialSmashListener_onInterstitialAdLoadFailed_6dc9f9bed5f8d216fe34de8857e8d1d0(this.listener,
                        safedk_ErrorBuilder_buildLoadFailedError_c889e48684ca78b84b9e7ef8d938eaad("invalid adUnitId"));
            }
        } else if (interstitial.isLoaded()) {
            // Ready goes to the listener stored in the adapter's map under this unit, not to
            // this.listener. If no entry exists, the flag stays false and no callback fires.
            if (AdMobAdapter.access$1000(this.adapter).containsKey(adUnit)) {
                AdMobAdapter.access$1200(this.adapter).put(adUnit, Boolean.valueOf(true));
                safedk_InterstitialSmashListener_onInterstitialAdReady_e18f402db4df8ae997fb623e08263b0a((InterstitialSmashListener) AdMobAdapter.access$1000(this.adapter).get(adUnit));
            }
        } else if (interstitial.isLoading()) {
        } else {
            // Reached only when the ad is neither loaded nor loading; a load already under way
            // falls into the empty branch above, so no second request is issued. The three wrapper
            // arguments are each evaluated, and each checks enablement, before the log wrapper
            // runs.
            safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92(),
                    safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41(),
                    this.adapter.getProviderName() + " interstitial loadAd " + adUnit, 1);
            // The argument comes from access$1400. run() returns without waiting, so readiness for
            // this load is not reported here.
            interstitial.loadAd(AdMobAdapter.access$1400(this.adapter));
        }
    }

    /**
     * Returns null when the SDK is disabled. In run() that null then goes to the load-failed
     * wrapper, which makes the same check and returns without calling the listener.
     */
    public static IronSourceError safedk_ErrorBuilder_buildLoadFailedError_c889e48684ca78b84b9e7ef8d938eaad(String errorMessage) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
        IronSourceError error = ErrorBuilder.buildLoadFailedError(errorMessage);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
        return error;
    }

    /**
     * A disabled SDK drops the callback. Otherwise stopMeasure is reached only if
     * onInterstitialAdLoadFailed returns normally, because an exception from the listener
     * propagates past it.
     */
    public static void safedk_InterstitialSmashListener_onInterstitialAdLoadFailed_6dc9f9bed5f8d216fe34de8857e8d1d0(InterstitialSmashListener smashListener,
            IronSourceError error) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
        smashListener.onInterstitialAdLoadFailed(error);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
    }

    /**
     * Follows the same pattern as the load-failed wrapper: when disabled, the ready callback is
     * dropped and no measurement is started.
     */
    public static void safedk_InterstitialSmashListener_onInterstitialAdReady_e18f402db4df8ae997fb623e08263b0a(InterstitialSmashListener smashListener) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
        smashListener.onInterstitialAdReady();
        stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
    }

    /**
     * When disabled, returns whatever DexBridge.generateEmptyObject yields for the logger manager
     * type instead of calling getLogger. The log wrapper that receives it then returns early under
     * the same check.
     */
    public static IronSourceLoggerManager safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92() {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return (IronSourceLoggerManager) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        IronSourceLoggerManager loggerManager = IronSourceLoggerManager.getLogger();
        stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        return loggerManager;
    }

    /**
     * Forwards the tag, message and level unchanged inside the timed window; when disabled, the
     * message is not logged.
     */
    public static void safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(IronSourceLoggerManager loggerManager,
            IronSourceLogger.IronSourceTag tag, String message, int logLevel) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        loggerManager.log(tag, message, logLevel);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
    }

    /**
     * Reads the ADAPTER_API constant between startMeasure and stopMeasure. The disabled case
     * mirrors getLogger by returning a generated object of the tag type.
     */
    public static IronSourceLogger.IronSourceTag safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_API_81d139fec40fafffe13168da563a8e41() {
        Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return (IronSourceLogger.IronSourceTag) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        IronSourceLogger.IronSourceTag tag = IronSourceLogger.IronSourceTag.ADAPTER_API;
        stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_API:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        return tag;
    }
}
