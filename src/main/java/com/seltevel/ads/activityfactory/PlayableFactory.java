package com.seltevel.ads.activityfactory;

import android.content.Context;
import android.content.Intent;

import com.seltevel.ads.activity.playable.PlayableDefault;
import com.seltevel.ads.models.AdModel;

/**
 * The playable screen (also the end card of a video that has a playable).
 */
public class PlayableFactory {
    public static Intent getActivityIntent(Context context, AdModel ad_model) {
        return Layouts.intent(context, PlayableDefault.class, ad_model);
    }
}
