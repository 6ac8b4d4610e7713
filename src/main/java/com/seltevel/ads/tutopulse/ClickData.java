/*
 * One recorded click: a time and x and y coordinates. It serializes to JSON with the coordinates
 * scaled to integers.
 */
package com.seltevel.ads.tutopulse;

import com.seltevel.utils.Logger;

import org.json.JSONObject;

public class ClickData {
    private final long t;
    private final float x;
    private final float y;

    public ClickData(long t, float x, float y){
        this.t = t;
        this.x = x;
        this.y = y;
    }

    /**
     * Multiplies by 10 and truncates toward zero, so 123.47 becomes 1234 and one decimal digit
     * survives.
     */
    public static int formatDouble(float value){
        return (int)(value * 10);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A time of 0 is left out of the JSON, not written as 0.
            if(t != 0)
                json.put("t", t);
            json.put("x", formatDouble(x));
            json.put("y", formatDouble(y));
        } catch (Exception e) {
            Logger.d("ClickData", e.getMessage());
        }
        return json;
    }
}
