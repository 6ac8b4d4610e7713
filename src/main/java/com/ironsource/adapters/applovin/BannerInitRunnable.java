/*
 * Initializes the AppLovin SDK through the adapter for a banner. When the adapter then reports
 * itself initialized, it tells the banner smash listener that init succeeded. run() performs these
 * two steps in that order.
 */
package com.ironsource.adapters.applovin;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

class BannerInitRunnable implements Runnable
{
	final AppLovinAdapter adapter;
	final Activity activity;
	final String sdkKey, userId;
	final BannerSmashListener listener;

	BannerInitRunnable(AppLovinAdapter adapter, Activity activity, String sdkKey, String userId, BannerSmashListener listener)
	{
		this.adapter = adapter;
		this.activity = activity;
		this.sdkKey = sdkKey;
		this.userId = userId;
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		// initSdk has to come before the isInitialized check, because that check decides the
		// callback. If init leaves the adapter uninitialized, no callback at all is sent: neither
		// success nor failure.
		AppLovinAdapter.initSdk(adapter, activity, sdkKey, userId);
		// report init success if initialization completed successfully
		if (AppLovinAdapter.isInitialized(adapter))
			safedk_BannerSmashListener_onBannerInitSuccess_a59665e6a8321e57bb0bbbb0faec5cff(listener);
	}
	
	// SafeDK call wrapper: the call is skipped while the SDK is disabled
	public static void safedk_BannerSmashListener_onBannerInitSuccess_a59665e6a8321e57bb0bbbb0faec5cff(BannerSmashListener smashListener)
	{
		// The debug line is written before the enabled check, so it appears even when the callback
		// is then skipped.
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
		smashListener.onBannerInitSuccess();
		stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerInitSuccess()V");
	}
	
}
