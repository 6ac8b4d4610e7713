/*
 * Collects click positions for one ad and sends them to the monitoring endpoint named in the ad's
 * VAST model. sendEvent wraps the clicks and the ad details into one JSON record and posts it.
 * Callers must set the asset type and add at least one click first, or the send is skipped with a
 * debug log. When monitoring is disabled, the body is built only for a debug log and nothing is
 * posted. This class never clears the click list, so a second sendEvent sends the earlier clicks
 * again.
 */
package com.seltevel.ads.tutopulse;

import com.seltevel.ads.models.AdModel;
import com.seltevel.tools.utils.Request;
import com.seltevel.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsPerformanceMonitorTracker {
    private static final String TAG_TTA = "TutoAds";

    private final ArrayList<ClickData> clicks = new ArrayList<>();
    private final AdModel adModel;
    private String assetType;

    public static final String ASSET_TYPE_IMAGE = "image";
    public static final String ASSET_TYPE_VIDEO = "video";

    public AdsPerformanceMonitorTracker(AdModel adModel) {
        this.adModel = adModel;
    }

    /**
     * The body is {"records":[one EventData value]} plus schema information. A non-null schema ID
     * wins. The schema string is used only when the ID is null and the string is non-empty, and
     * otherwise neither is added. A JSONException is ignored, and whatever was already put is
     * returned.
     */
    private String getJSON(){
        JSONObject body_object = new JSONObject();
        JSONArray records = new JSONArray();
        // A new EventData is built on each call, so its timestamp is the time of serialization.
        EventData eventData = new EventData(adModel, this.assetType, clicks);
        records.put(eventData.toJson());
        try {
            body_object.put("records", records);

            Integer monitoringValueSchemaID = adModel.getVastModel().getMonitoringValueSchemaID();
            String monitoringValueSchema = adModel.getVastModel().getMonitoringValueSchema();

            if(monitoringValueSchemaID != null)
                body_object.put("value_schema_id", monitoringValueSchemaID);
            else if(monitoringValueSchema != null && !monitoringValueSchema.isEmpty())
                body_object.put("value_schema", monitoringValueSchema);

        } catch (JSONException ignored) {
        }
        return body_object.toString();
    }

    /**
     * A point outside 0 to 1000 on either axis is dropped without notice. Both bounds are
     * inclusive: x = 1000 is kept, while x = 1000.5 or -0.1 is dropped.
     */
    public void addClick(long t, float x, float y) {

        if(x < 0 || 1000 < x || y < 0 || 1000 < y)
            return;

        clicks.add(new ClickData(t, x, y));
    }

    public void sendEvent(){
        if(clicks.isEmpty()) {
            Logger.d(TAG_TTA, "No clicks added, empty event");
            return;
        }
        if(assetType == null || assetType.isEmpty()) {
            Logger.d(TAG_TTA, "Asset type is not set");
            return;
        }
        if(!adModel.getVastModel().getMonitoringEnabled()) {
            Logger.d(TAG_TTA, "Monitoring disabled");
            // The JSON is built here only when debug logging is on, so it costs nothing otherwise.
            if(Logger.print_debug_logs)
                Logger.d(TAG_TTA, "JSON: " + getJSON());
            return;
        }
        String monitoringTrackingEndpoint = adModel.getVastModel().getMonitoringTrackingEndpoint();
        String dataJson = getJSON();

        Logger.d(TAG_TTA, "Sending event with body: " + dataJson);
        Request.post(monitoringTrackingEndpoint, dataJson, Request.CONTENT_TYPE_JSON);
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }
}
