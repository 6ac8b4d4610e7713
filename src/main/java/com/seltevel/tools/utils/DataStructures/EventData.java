package com.seltevel.tools.utils.DataStructures;

import com.seltevel.utils.Logger;

import org.json.JSONObject;

/**
 * One event to the engine: its name and its data, serialised to JSON.
 */
public class EventData
{
    private final String event;
    private final String data;

    public EventData(String _event, String _data)
    {
        event = _event;
        data = _data;
    }

    /**
     * {"event": name, "data": data}; a null data leaves "data" out. On any JSON error this logs
     * and returns "{}".
     */
    public String getJson()
    {
        try
        {
            return new JSONObject().put("event", event).put("data", data).toString();
        }
        catch (Exception e)
        {
            Logger.d("EventData", e.getMessage());
            return "{}";
        }
    }
}
