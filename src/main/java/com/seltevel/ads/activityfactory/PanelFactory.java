/*
 * Supplies the panel ad for the engine's activity: each call builds a new PanelDefault, and the
 * layout is resolved by Layouts.forAd under format panel.
 */
package com.seltevel.ads.activityfactory;

import android.app.Activity;

import com.seltevel.ads.activity.panel.Panel;
import com.seltevel.ads.activity.panel.PanelDefault;
import com.seltevel.ads.models.AdModel;

/**
 * The panel shown over the engine's activity and its layout.
 */
public class PanelFactory {
    public static Panel GetController(Activity activity, AdModel ad_model) {
        return new PanelDefault(activity, ad_model);
    }

    public static int GetLayoutID(Activity activity, AdModel ad_model) {
        // Keyword dark gives panel_dark; if there is no such layout, panel_default is used.
        return Layouts.forAd(activity, "panel", ad_model);
    }
}
