/*
 * On success it logs, signals ready, then stores the ad and marks the zone available. On failure
 * it builds a load-failed error from the adapter's message for the code and marks the zone
 * unavailable. Each ironSource call goes through a static safedk_ method. That method logs the
 * call, checks DexBridge.isSDKEnabled for com.supersonicads and, only when enabled, wraps the call
 * in StartTimeStats start and stop marks. The ad and availability stores are state shared with the
 * adapter and written through its static accessors.
 */
package com.ironsource.adapters.applovin;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Reports the load result for one interstitial zone to the smash listener and records it in the
 * adapter's per-zone ad and availability stores, keyed by the zoneId given at construction.
 * The id read from the ad itself is used only in the log text.
 */
class InterstitialLoadListener implements AppLovinAdLoadListener
{
	final AppLovinAdapter adapter;
	/**
	 * Receives the ready and load-failed callbacks; it is passed to the wrappers, never called
	 * directly here.
	 */
	final InterstitialSmashListener listener;
	final String zoneId;
	
	InterstitialLoadListener(AppLovinAdapter adapter, InterstitialSmashListener listener, String zoneId)
	{
		this.adapter = adapter;
		this.listener = listener;
		this.zoneId = zoneId;
	}
	
	@Override
	public void adReceived(AppLovinAd ad)
	{
		// The logger and the INTERNAL tag come from wrappers that return DexBridge placeholders
		// when disabled. The log wrapper checks the same flag and returns before using them.
		safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92(),
				safedk_getSField_IronSourceLogger$IronSourceTag_INTERNAL_5f98a31d644b8879fbd2533f32f15d1e(), "Interstitial adReceived zoneId=" + AppLovinAdapter.getAdZoneId(adapter, ad), 1);
		// The ready callback fires before the ad and the true flag are stored. Code that runs
		// inside that callback still sees this zone's earlier entries.
		safedk_InterstitialSmashListener_onInterstitialAdReady_e18f402db4df8ae997fb623e08263b0a(listener);
		AppLovinAdapter.getInterstitialAds(adapter).put(zoneId, ad);
		AppLovinAdapter.getInterstitialAvailability(adapter).put(zoneId, true);
	}
	
	@Override 
	public void failedToReceiveAd(int errorCode)
	{
		// The adapter's text for the code is followed by the code in parentheses. Example:
		// errorCode 5 yields the message for 5 followed by "( 5 )".
		String errMsg = AppLovinAdapter.getErrorMessage(adapter, errorCode) + "( " + errorCode + " )";
		// The error is built first and then passed on. If disabled, the builder yields null and
		// the failure wrapper returns early on the same flag.
		safedk_InterstitialSmashListener_onInterstitialAdLoadFailed_6dc9f9bed5f8d216fe34de8857e8d1d0(listener,
				safedk_ErrorBuilder_buildLoadFailedError_c889e48684ca78b84b9e7ef8d938eaad(errMsg));
		// Only the availability flag changes. An ad stored for this zone by an earlier adReceived
		// stays in the ad store.
		AppLovinAdapter.getInterstitialAvailability(adapter).put(zoneId, false);
	}
	
	// SafeDK call wrappers: each call is skipped while the SDK is disabled
	public static IronSourceError safedk_ErrorBuilder_buildLoadFailedError_c889e48684ca78b84b9e7ef8d938eaad(String message)
	{
		// Logged unconditionally. The timing marks and the build happen only when enabled;
		// otherwise null comes back.
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return null;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		IronSourceError error = ErrorBuilder.buildLoadFailedError(message);
		stats.stopMeasure("Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		return error;
	}
	
	public static void safedk_InterstitialSmashListener_onInterstitialAdLoadFailed_6dc9f9bed5f8d216fe34de8857e8d1d0(InterstitialSmashListener smashListener, IronSourceError error)
	{
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
		// The callback is timed under the com.supersonicads key, using its method signature as the
		// measure name.
		smashListener.onInterstitialAdLoadFailed(error);
		stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
	}
	
	public static void safedk_InterstitialSmashListener_onInterstitialAdReady_e18f402db4df8ae997fb623e08263b0a(InterstitialSmashListener smashListener)
	{
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
		// Skipped entirely when disabled, so no ready signal reaches the smash listener in that
		// state.
		smashListener.onInterstitialAdReady();
		stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/InterstitialSmashListener;->onInterstitialAdReady()V");
	}
	
	public static IronSourceLoggerManager safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92()
	{
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
		// When disabled, a placeholder logger manager from DexBridge.generateEmptyObject is
		// returned instead of the real one.
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return (IronSourceLoggerManager) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
		IronSourceLoggerManager loggerManager = IronSourceLoggerManager.getLogger();
		stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
		return loggerManager;
	}
	
	public static void safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(IronSourceLoggerManager loggerManager, IronSourceLogger.IronSourceTag tag, String message, int level)
	{
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
		// Forwards tag, message and level unchanged. When disabled, nothing is logged through
		// ironSource, though the SafeDK debug line above is still written.
		loggerManager.log(tag, message, level);
		stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
	}
	
	public static IronSourceLogger.IronSourceTag safedk_getSField_IronSourceLogger$IronSourceTag_INTERNAL_5f98a31d644b8879fbd2533f32f15d1e()
	{
		Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->INTERNAL:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
		// When disabled, a placeholder tag from DexBridge.generateEmptyObject stands in for
		// IronSourceTag.INTERNAL.
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return (IronSourceLogger.IronSourceTag) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->INTERNAL:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
		IronSourceLogger.IronSourceTag tag = IronSourceLogger.IronSourceTag.INTERNAL;
		stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->INTERNAL:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
		return tag;
	}
}
