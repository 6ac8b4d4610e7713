/*
 * Captures one XML element as an event record: its tag name, its event_name attribute, its full
 * text content and an ad type chosen by the caller.
 */
package com.seltevel.ads.models.vast;

import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Element;

public class KafkaBody implements Serializable {
    private int adType;
    private String eventName;
    private String eventType;
    private String body;

    /**
     * Returns null only for a null element. DOM getAttribute gives an empty string when event_name
     * is absent, so eventType is never null here. getTextContent joins the text of all descendant
     * nodes into body.
     */
    public static KafkaBody tryParse(Element node, int adType) {
        if (node == null)
            return null;

        KafkaBody value = new KafkaBody();
        value.eventName = node.getNodeName();
        value.eventType = node.getAttribute("event_name");
        value.body = node.getTextContent();
        value.adType = adType;
        return value;
    }

    public void print() {
        Log.d("TEST", "Name: " + getEventName() + ", type: " + getEventType());
    }

    public int getAdType() {
        return adType;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getBody() {
        return body;
    }
}
