/*
 * Holds one referrer record for a bundle id and production app id in one of two shapes chosen by
 * type. TYPE_TRACY records carry a referrer string, while records from the second constructor
 * carry an endpoint and a request body with a caller-given type. toString prints only the fields
 * of the record's shape.
 */
package com.seltevel.tools.utils.DataStructures.tracking;

public class Referrer
{
    public final static int TYPE_TRACY = 0;
    public final static int TYPE_TUTO_PULSE = 1;

    private String bundle_id;
    private int production_app_id;
    private String referrer;
    /**
     * Boxed Long, so it may be null and then prints as "null" in toString.
     */
    private Long timestamp;
    private String endpoint;
    private String body;
    private int type;


    /**
     * Always TYPE_TRACY; endpoint and body stay null in this shape.
     */
    public Referrer(String _bundle_id, int _production_app_id, String _referrer, Long _timestamp)
    {
        this.bundle_id = _bundle_id;
        this.production_app_id = _production_app_id;
        this.referrer = _referrer;
        this.timestamp = _timestamp;
        this.type = Referrer.TYPE_TRACY;
    }

    /**
     * referrer stays null here. Any _type other than TYPE_TRACY, not only TYPE_TUTO_PULSE, is
     * printed in the endpoint and body form.
     */
    public Referrer(String _bundle_id, int _production_app_id, String _body, String _endpoint, Long _timestamp, int _type)
    {
        this.bundle_id = _bundle_id;
        this.production_app_id = _production_app_id;
        this.body = _body;
        this.endpoint = _endpoint;
        this.timestamp = _timestamp;
        this.type = _type;
    }

    public String getBody()
    {
        return body;
    }

    public String getBundleId()
    {
        return bundle_id;
    }

    public String getEndpoint()
    {
        return endpoint;
    }

    public int getProductionAppId()
    {
        return production_app_id;
    }

    public String getReferrer()
    {
        return this.referrer;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public int getType()
    {
        return type;
    }

    public String toString()
    {
        if(type == Referrer.TYPE_TRACY)
        {
            return bundle_id + " " + production_app_id + " " + referrer + " " + timestamp;
        }
        else
        {
            return bundle_id + " " + production_app_id + " " +  endpoint + " " + body + " " + timestamp;
        }
    }
}
