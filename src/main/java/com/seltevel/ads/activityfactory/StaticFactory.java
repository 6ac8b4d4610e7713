package com.seltevel.ads.activityfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ads.activity.interstitial.StaticDefault;
import com.seltevel.ads.models.AdModel;

/**
 * The static interstitial screen (also the end card of a video) and its layout.
 */
public class StaticFactory {
    public static Intent getActivityIntent(Context context, AdModel ad_model) {
        return Layouts.intent(context, StaticDefault.class, ad_model);
    }

    public static int getLayoutID(Activity activity, AdModel ad_model) {
        return Layouts.forAd(activity, "interstitial", ad_model);
    }
}
