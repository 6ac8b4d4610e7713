package com.seltevel.ads.activityfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ads.models.AdModel;

/**
 * An ad screen's layout is named &lt;format&gt;_&lt;the creative's layout keyword&gt;, such as
 * interstitial_default; a keyword with no layout of that name gets the format's default layout.
 */
final class Layouts {
    private Layouts() {}

    static int forAd(Context context, String format, AdModel ad_model) {
        String keyword = ad_model.getCreativeLayoutKeyword();
        int id = keyword == null || keyword.isEmpty() ? 0
                : context.getResources().getIdentifier(format + "_" + keyword, "layout", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(format + "_default", "layout", context.getPackageName());
    }

    /** An intent for the ad's screen; from a context that is no activity it starts a new task. */
    static Intent intent(Context context, Class<?> screen, AdModel ad_model) {
        Intent intent = new Intent(context, screen).putExtra("ad_model", ad_model);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
