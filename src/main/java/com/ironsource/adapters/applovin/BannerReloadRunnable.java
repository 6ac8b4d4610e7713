/*
 * Starts another load for an existing banner view. With an empty or null zoneId the view loads its
 * next ad itself; otherwise the SDK ad service loads for the zone and reports to the given banner
 * listener.
 */
package com.ironsource.adapters.applovin;

import android.text.TextUtils;

import com.applovin.adview.AppLovinAdView;

class BannerReloadRunnable implements Runnable
{
	final AppLovinAdapter adapter;
	final String zoneId;
	final AppLovinAdView adView;
	final AppLovinAdapter.ALBannerListener applovinListener;
	
	BannerReloadRunnable(AppLovinAdapter adapter, String serverData, AppLovinAdView adView, AppLovinAdapter.ALBannerListener listener)
	{
		this.adapter = adapter;
		this.zoneId = serverData;
		this.adView = adView;
		this.applovinListener = listener;
	}
	
	@Override
	public void run()
	{
		if (TextUtils.isEmpty(zoneId))
			adView.loadNextAd();
		else
			AppLovinAdapter.getSdk(adapter).getAdService().loadNextAdForZoneId(zoneId, applovinListener);
	}
	
}
