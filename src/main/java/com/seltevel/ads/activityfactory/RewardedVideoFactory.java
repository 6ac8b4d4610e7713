package com.seltevel.ads.activityfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ads.activity.video.VideoDefault;
import com.seltevel.ads.models.AdModel;

/**
 * The rewarded video screen (type 1, whichever type loaded the shared video model) and its layout.
 */
public class RewardedVideoFactory {
    public static Intent getActivityIntent(Context context, AdModel ad_model) {
        return Layouts.intent(context, VideoDefault.class, ad_model).putExtra("parent_ad_type", 1);
    }

    public static int getLayoutID(Activity activity, AdModel ad_model) {
        return Layouts.forAd(activity, "rewarded_video", ad_model);
    }
}
