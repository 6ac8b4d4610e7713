/*
 * Builds an AppLovin banner view for one zone and wires the adapter's banner listener into it. It
 * records the view, its layout params and the smash listener in the adapter's per-zone stores,
 * then starts the load. An empty or null zoneId selects the size the ironSource layout asks for
 * and a load by the view itself. Any other zoneId uses the standard banner size and a zone load
 * through the SDK ad service. Any exception along the way is reported to the smash listener as a
 * load failure.
 */
package com.ironsource.adapters.applovin;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

class BannerLoadRunnable implements Runnable
{
	final AppLovinAdapter adapter;
	/**
	 * Holds the serverData argument. TextUtils.isEmpty treats null and "" alike, and that result
	 * picks both branches in run().
	 */
	final String zoneId;
	final IronSourceBannerLayout banner;
	/**
	 * Used only when zoneId is empty; zone loads always use AppLovinAdSize.BANNER instead.
	 */
	final AppLovinAdSize bannerSize;
	final BannerSmashListener listener;
	
	BannerLoadRunnable(AppLovinAdapter adapter, String serverData, IronSourceBannerLayout banner, AppLovinAdSize bannerSize, BannerSmashListener listener)
	{
		this.adapter = adapter;
		this.zoneId = serverData;
		this.banner = banner;
		this.bannerSize = bannerSize;
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		AppLovinAdView bannerAdView = null;
		FrameLayout.LayoutParams layoutParams = null;
		try
		{
			// Example: zoneId "" takes this branch, sizing the layout params from the banner
			// layout's own size and bannerSize. A zoneId such as "abc" takes the else branch and
			// uses ISBannerSize.BANNER and AppLovinAdSize.BANNER, whatever size was requested.
			if (TextUtils.isEmpty(zoneId))
			{
				layoutParams = AppLovinAdapter.createLayoutParams(adapter, safedk_IronSourceBannerLayout_getSize_831a5593eb22669d53dd3d723c2ce714(banner), bannerSize,
						safedk_IronSourceBannerLayout_getActivity_07a8ee0915e5e958b19ef92244e24579(banner));
				// The view and its layout params both use the activity taken from the ironSource
				// banner layout, not one passed into this runnable.
				bannerAdView = new AppLovinAdView(AppLovinAdapter.getSdk(adapter), bannerSize, safedk_IronSourceBannerLayout_getActivity_07a8ee0915e5e958b19ef92244e24579(banner));
			}
			else
			{
				layoutParams = AppLovinAdapter.createLayoutParams(adapter, safedk_getSField_ISBannerSize_BANNER_fda04eeb98c992b38a14ae91d6cd8d29(), AppLovinAdSize.BANNER,
						safedk_IronSourceBannerLayout_getActivity_07a8ee0915e5e958b19ef92244e24579(banner));
				bannerAdView = new AppLovinAdView(AppLovinAdapter.getSdk(adapter), AppLovinAdSize.BANNER, safedk_IronSourceBannerLayout_getActivity_07a8ee0915e5e958b19ef92244e24579(banner));
			}

			// ALBannerListener is an inner class, so it is created from the adapter instance. The
			// one object fills all four listener roles and is also handed to loadNextAdForZoneId,
			// so view events and zone load results reach the same object.
			AppLovinAdapter.ALBannerListener applovinListener = adapter.new ALBannerListener(this.zoneId);
			bannerAdView.setAdLoadListener(applovinListener);
			bannerAdView.setAdClickListener(applovinListener);
			bannerAdView.setAdDisplayListener(applovinListener);
			bannerAdView.setAdViewEventListener(applovinListener);

			//save references.
			AppLovinAdapter.getBannerViews(adapter).put(zoneId, bannerAdView);
			AppLovinAdapter.getBannerLayoutParams(adapter).put(zoneId, layoutParams);
			AppLovinAdapter.getBannerListeners(adapter).put(zoneId, listener);

			// The stores are filled before the load starts, so they already hold this zone's view,
			// params and listener by the time a load callback can arrive. The same emptiness test
			// as above then chooses how the load is started.
			if (TextUtils.isEmpty(zoneId))
				bannerAdView.loadNextAd();
			else
				AppLovinAdapter.getSdk(adapter).getAdService().loadNextAdForZoneId(this.zoneId, applovinListener);
		} catch (Exception e)
		{
			// Exceptions from view creation, listener wiring, the store writes or the load call
			// all end here. Example: an exception with message "boom" is reported as the provider
			// name followed by " loadBanner exception boom".
			IronSourceError error = safedk_ErrorBuilder_buildLoadFailedError_c889e48684ca78b84b9e7ef8d938eaad(adapter.getProviderName() + " loadBanner exception " + e.getMessage());
			safedk_BannerSmashListener_onBannerAdLoadFailed_d1990dce1974d9056cb7589ce4a8733e(listener, error);
		}
	}
	
	// SafeDK call wrappers: each call is skipped while the SDK is disabled
	public static void safedk_BannerSmashListener_onBannerAdLoadFailed_d1990dce1974d9056cb7589ce4a8733e(BannerSmashListener smashListener, IronSourceError error)
	{
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
		smashListener.onBannerAdLoadFailed(error);
		stats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/BannerSmashListener;->onBannerAdLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
	}
	
	public static IronSourceError safedk_ErrorBuilder_buildLoadFailedError_c889e48684ca78b84b9e7ef8d938eaad(String message)
	{
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		// When disabled this returns null rather than building an error.
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return null;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		IronSourceError error = ErrorBuilder.buildLoadFailedError(message);
		stats.stopMeasure("Lcom/ironsource/mediationsdk/utils/ErrorBuilder;->buildLoadFailedError(Ljava/lang/String;)Lcom/ironsource/mediationsdk/logger/IronSourceError;");
		return error;
	}
	
	public static Activity safedk_IronSourceBannerLayout_getActivity_07a8ee0915e5e958b19ef92244e24579(IronSourceBannerLayout layout)
	{
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSourceBannerLayout;->getActivity()Landroid/app/Activity;");
		// When disabled, a placeholder from DexBridge.generateEmptyObject is returned in place of
		// the layout's activity.
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSourceBannerLayout;->getActivity()Landroid/app/Activity;");
		Activity activity = layout.getActivity();
		stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSourceBannerLayout;->getActivity()Landroid/app/Activity;");
		return activity;
	}
	
	public static ISBannerSize safedk_IronSourceBannerLayout_getSize_831a5593eb22669d53dd3d723c2ce714(IronSourceBannerLayout layout)
	{
		Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSourceBannerLayout;->getSize()Lcom/ironsource/mediationsdk/ISBannerSize;");
		// When disabled this returns null rather than the layout's size.
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return null;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSourceBannerLayout;->getSize()Lcom/ironsource/mediationsdk/ISBannerSize;");
		ISBannerSize size = layout.getSize();
		stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSourceBannerLayout;->getSize()Lcom/ironsource/mediationsdk/ISBannerSize;");
		return size;
	}
	
	public static ISBannerSize safedk_getSField_ISBannerSize_BANNER_fda04eeb98c992b38a14ae91d6cd8d29()
	{
		Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/ISBannerSize;->BANNER:Lcom/ironsource/mediationsdk/ISBannerSize;");
		// Reads the static ISBannerSize.BANNER field under timing; returns null when disabled.
		if (!DexBridge.isSDKEnabled("com.supersonicads"))
			return null;
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/ISBannerSize;->BANNER:Lcom/ironsource/mediationsdk/ISBannerSize;");
		ISBannerSize size = ISBannerSize.BANNER;
		stats.stopMeasure("Lcom/ironsource/mediationsdk/ISBannerSize;->BANNER:Lcom/ironsource/mediationsdk/ISBannerSize;");
		return size;
	}
}
