/*
 * Collects event records and posts the body of a matching record to a stored endpoint. trackClick
 * and trackImpression look up a record by event type and ad type, wrap its body in a records JSON
 * envelope and post it. setEndpoint should run before any tracking call, because sendEvent reads
 * the endpoint at call time.
 */
package com.seltevel.ads.models.vast;

import android.util.Log;

import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.tools.utils.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class TutoPulseStats implements Serializable {
    private final ArrayList<KafkaBody> events = new ArrayList<>();
    private String endpoint;

    public void addEvents(Collection<KafkaBody> events) {
        // Appends without removing duplicates; getEvent returns whichever matching record was
        // added first.
        this.events.addAll(events);
    }

    private KafkaBody getEvent(String type, int adType) {
        // Video and video-interstitial types are kept as they are. Every other ad type is looked
        // up as AdLoader.AD_TYPE_STATIC, so the records' adType values must use one of these
        // three.
        adType = adType == AdLoader.AD_TYPE_VIDEO || adType == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL ? adType : AdLoader.AD_TYPE_STATIC;
        for (KafkaBody event : events) {
            if (event.getEventType().equals(type) && event.getAdType() == adType) {
                return event;
            }
        }
        return null;
    }

    private void sendEvent(String type, int adType) {
        KafkaBody event = getEvent(type, adType);
        if (event != null) {
            // The body is inserted raw, without escaping, so it must already be a JSON value. A
            // body of {"a":1} becomes { "records": [{ "value": {"a":1}} ]}.
            String toSend = "{ \"records\": [{ \"value\": " + event.getBody() + "} ]}";
            // Nothing is posted when no record matches.
            Request.post(endpoint, toSend, Request.CONTENT_TYPE_JSON);
        }
    }

    public void trackClick(int adType) {
        sendEvent("ad_click", adType);
    }

    public void trackImpression(int adType) {
        sendEvent("ad_impression", adType);
    }

    /**
     * Uses the same lookup as the track methods but returns the body instead of posting it, or
     * null when no install record matches.
     */
    public String getInstallEventBody(int adType) {
        KafkaBody event = getEvent("ad_install", adType);
        return (event != null) ? event.getBody() : null;
    }

    public void print() {
        Log.d("TutoPulseStats", "Endpoint: " + endpoint);
        for (KafkaBody event : events) {
            Log.d("TutoPulseStats", "   > type: " + event.getAdType() + ", event: " + event.getBody());
        }
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
