package com.seltevel.ads.activityfactory;

import android.content.Context;
import android.content.Intent;

import com.seltevel.ads.activity.video.VideoDefault;
import com.seltevel.ads.models.AdModel;

/**
 * The video interstitial plays on the video screen, with the rewarded video's layout, as type 2.
 */
public class InterstitialVideoFactory {
    public static Intent getActivityIntent(Context context, AdModel ad_model) {
        return Layouts.intent(context, VideoDefault.class, ad_model).putExtra("parent_ad_type", 2);
    }
}
