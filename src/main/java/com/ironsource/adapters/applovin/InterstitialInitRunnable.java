package com.ironsource.adapters.applovin;

import android.app.Activity;

/**
 * Initializes the AppLovin SDK and then loads the interstitial for zoneId. If initialization
 * fails, this runnable loads nothing and reports nothing.
 */
class InterstitialInitRunnable implements Runnable
{
	final AppLovinAdapter adapter;
	final Activity activity;
	final String sdkKey, userId, zoneId;
	
	InterstitialInitRunnable(AppLovinAdapter adapter, Activity activity, String sdkKey, String userId, String zoneId)
	{
		this.adapter = adapter;
		this.activity = activity;
		this.sdkKey = sdkKey;
		this.userId = userId;
		this.zoneId = zoneId;
	}
	
	/**
	 * initSdk must run first, because isInitialized is checked after it. loadInterstitial runs for
	 * zoneId only if that check is true.
	 */
	@Override
	public void run()
	{
		// initialize SDK
		AppLovinAdapter.initSdk(adapter, activity, sdkKey, userId);
		// load ad if initialization completed successfully
		if (AppLovinAdapter.isInitialized(adapter))
			AppLovinAdapter.loadInterstitial(adapter, zoneId);
	}
}
