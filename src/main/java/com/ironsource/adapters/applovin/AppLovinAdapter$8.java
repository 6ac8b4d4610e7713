package com.ironsource.adapters.applovin;

import android.app.Activity;

class AppLovinAdapter$8
    implements Runnable
{

    AppLovinAdapter$8(AppLovinAdapter appLovinAdapter, Activity activity, String s, String s1, String s2)
    {
        this.adapter = appLovinAdapter;
        this.activity = activity;
        this.sdkKey = s;
        this.userId = s1;
        this.zoneId = s2;
    }

    /**
     * access$600 must run first, because access$500 is checked after it. access$100 runs for
     * zoneId only if that check is true.
     */
    public void run()
    {
        AppLovinAdapter.access$600(adapter, activity, sdkKey, userId);
        if(AppLovinAdapter.access$500(adapter))
            AppLovinAdapter.access$100(adapter, zoneId);
    }

    final AppLovinAdapter adapter;
    final Activity activity;
    final String sdkKey;
    final String userId;
    final String zoneId;
}
