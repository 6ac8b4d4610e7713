/*
 * Holds one key-value storage operation, typically one of the get, remove or set constants, and
 * turns it into a JSON string with operation, key and value fields.
 */
package com.seltevel.tools.utils.DataStructures;

import com.seltevel.utils.Logger;

import org.json.JSONObject;

public class AsyncData
{
    public static final String EVENT_GET = "get";
    public static final String EVENT_REMOVE = "remove";
    public static final String EVENT_SET = "set";

    String operation;
    String key;
    String value;

    public AsyncData(String _operation, String _key)
    {
        operation = _operation;
        key = _key;
        // An empty string rather than null keeps a "value" field in the JSON, since org.json drops
        // keys put with null.
        value = "";
    }

    public AsyncData(String _operation, String _key, String _value)
    {
        operation = _operation;
        key = _key;
        value = _value;
    }

    public String getJson()
    {
        JSONObject json_object = new JSONObject();

        try
        {
            json_object.put("operation", this.operation);
            json_object.put("key", this.key);
            json_object.put("value", this.value);
        }
        catch (Exception e)
        {
            // On a failed put the error is logged and "{}" is returned instead of a partly filled
            // object.
            Logger.d("EventData", e.getMessage());
            return "{}";
        }

        return json_object.toString();
    }
}
