/*
 * Keeps ad clicks in the family-wide preference store as one JSON array of click objects per
 * advertised package, and turns this app's array back into Referrer objects. addClick reads the
 * array for the clicked package, appends one object and writes the whole array back, so each click
 * adds an element instead of replacing the last. getReferrers reads the array stored under this
 * app's own package name, which holds the clicks other family apps made for it.
 */
package com.seltevel.tools.providers;

import android.content.Context;

import com.seltevel.tools.utils.DataStructures.tracking.Referrer;
import com.seltevel.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ad clicks that install tracking reads. A click on an ad for an app is kept under
 * "tutoads_referrers_&lt;that app's package&gt;" through {@link ToolsDataManager}, in every
 * family app, so the advertised app finds it once installed: getReferrers returns the clicks made
 * for this app.
 */
public class TutoAdsPrefsManager {

    private static final String KEY_PREFIX = "tutoads_referrers_";

    /** A click tracked by referrer (Referrer.TYPE_TRACY); timestamps are in seconds. */
    public static void setAdClick(Context context, String bundle_id, String referrer, int production_app_id) {
        addClick(context, bundle_id, new Referrer(bundle_id, production_app_id, referrer, now()));
    }

    /** A click tracked by posting body to endpoint (Referrer.TYPE_TUTO_PULSE). */
    public static void setAdClickTutoPulse(Context context, String bundle_id, String body, String endpoint, int production_app_id) {
        addClick(context, bundle_id, new Referrer(bundle_id, production_app_id, body, endpoint, now(), Referrer.TYPE_TUTO_PULSE));
    }

    public static ArrayList<Referrer> getReferrers(Context context) {
        ArrayList<Referrer> referrers = new ArrayList<>();
        JSONArray clicks = read(context, context.getPackageName());
        for (int i = 0; i < clicks.length(); i++) {
            JSONObject click = clicks.optJSONObject(i);
            // Elements that are not JSON objects are skipped instead of failing the whole read.
            if (click == null) continue;
            String bundle_id = click.optString("bundle_id");
            int production_app_id = click.optInt("production_app_id");
            long timestamp = click.optLong("timestamp");
            int type = click.optInt("type");
            // The stored type picks the constructor: a tracy click keeps its referrer string, and
            // every other type keeps body and endpoint. A missing type reads as 0 through optInt.
            if (type == Referrer.TYPE_TRACY) {
                referrers.add(new Referrer(bundle_id, production_app_id, click.optString("referrer", null), timestamp));
            } else {
                referrers.add(new Referrer(bundle_id, production_app_id, click.optString("body", null), click.optString("endpoint", null), timestamp, type));
            }
        }
        return referrers;
    }

    private static void addClick(Context context, String bundle_id, Referrer referrer) {
        // Without a package there is no key to store under, so the click is dropped.
        if (bundle_id == null || bundle_id.isEmpty()) return;
        try {
            JSONObject click = new JSONObject()
                    .put("bundle_id", bundle_id)
                    .put("production_app_id", referrer.getProductionAppId())
                    .put("timestamp", referrer.getTimestamp())
                    .put("type", referrer.getType())
                    .put("referrer", referrer.getReferrer())
                    .put("body", referrer.getBody())
                    .put("endpoint", referrer.getEndpoint());
            // Read, append, write: two stored clicks plus this one are written back as a
            // three-element array.
            JSONArray clicks = read(context, bundle_id).put(click);
            ToolsDataManager.setPrefValue(context, KEY_PREFIX + bundle_id, clicks.toString());
        } catch (Exception e) {
            Logger.d("Tools", "TutoAdsPrefsManager: click not kept " + e.getMessage());
        }
    }

    private static JSONArray read(Context context, String bundle_id) {
        try {
            String stored = ToolsDataManager.getPrefValue(context, KEY_PREFIX + bundle_id);
            // An empty value, or any failure to read or parse, gives an empty array, so addClick
            // then writes only the new click over an unreadable value.
            return stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static long now() {
        // Milliseconds divided by 1000 gives whole seconds, the unit getReferrers reads back as
        // timestamp.
        return System.currentTimeMillis() / 1000;
    }
}
