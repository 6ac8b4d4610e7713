package com.seltevel.tools.providers;

import android.content.Context;

/**
 * Subscription clicks by ad network, kept with the family apps' shared preferences under
 * "subscription_click_&lt;ad network&gt;".
 */
public class SubscriptionPrefsManager {

    public static void setAdClick(Context context, String ad_network, String subscription_data) {
        ToolsDataManager.setPrefValue(context, "subscription_click_" + ad_network, subscription_data);
    }
}
