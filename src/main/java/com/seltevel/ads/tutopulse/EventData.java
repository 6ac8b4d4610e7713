/*
 * Snapshot of one monitoring event. At construction it copies these values: the monitoring, app,
 * platform and creative IDs and the country from the ad's VAST model, the ad format from adType,
 * and a size picked by asset type. toJson emits them under short keys inside a "value" object. The
 * click list is kept by reference, not copied, so clicks added to it later still appear in later
 * toJson output.
 */
package com.seltevel.ads.tutopulse;

import com.seltevel.ads.models.AdModel;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventData {
    private final long timestamp;
    private final long monitoringId;
    private final long appId;
    private final long platformId;
    private final String countryCode;
    private final long creativeId;
    private final long adFormatId;
    private final String size;
    private final String assetType;

    private final ArrayList<ClickData> clicks;

    public EventData(AdModel adModel, String assetType, ArrayList<ClickData> clicks) {

        // Captured at construction, not when toJson runs.
        timestamp = System.currentTimeMillis();
        monitoringId = adModel.getVastModel().getMonitoringId();
        appId = adModel.getVastModel().getInfoAppId();
        platformId = adModel.getVastModel().getMonitoringPlatformId();
        countryCode = adModel.getVastModel().getInfoCountry();
        creativeId = adModel.getVastModel().getMonitoringCreativeId();
        adFormatId = adModel.adType();
        size = getAdModelSize(adModel, assetType);
        this.assetType = assetType;
        this.clicks = clicks;

    }

    /**
     * Video assets use the video dimensions. Any other asset type, including null, uses the image
     * dimensions. Result is width + "x" + height, for example "640x360".
     */
    private String getAdModelSize(AdModel adModel, String assetType) {
        String size;
        if(Objects.equals(assetType, AdsPerformanceMonitorTracker.ASSET_TYPE_VIDEO))
            size = adModel.getVideoWidth() + "x" + adModel.getVideoHeight();
        else
            size = adModel.getImageWidth() + "x" + adModel.getImageHeight();

        return size;
    }

    /**
     * Produces {"clicks":[...]}, so the "cl" key in toJson holds an object that wraps the array,
     * not the array itself.
     */
    private JSONObject getClicksJson() {
        JSONObject clicksJson = new JSONObject();
        JSONArray clicksArray = new JSONArray();

        for(ClickData clickData: clicks) {
            clicksArray.put(clickData.toJson());
        }

        try {
            clicksJson.put("clicks", clicksArray);
        } catch (JSONException ignored) {}

        return clicksJson;
    }

    /**
     * Returns null on a JSONException instead of a partial object.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            JSONObject value = new JSONObject();
            value.put("t", timestamp);
            value.put("mid", monitoringId);
            value.put("aid", appId);
            value.put("p", platformId);
            value.put("c", countryCode);
            value.put("crid", creativeId);
            value.put("afid", adFormatId);
            value.put("as", size);
            value.put("at", assetType);
            value.put("cl", getClicksJson());
            json.put("value", value);

            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
