/*
 * Reads an Android app's package name and two integer metadata entries from its ApplicationInfo,
 * keeping each entry as a decimal string. The constructor sets every field once, and the getters
 * only return them.
 */
package com.seltevel.tools.utils.DataStructures;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

public class AppData
{
    private final static String KEY_PRODUCTION_APP_ID = "com.seltevel.metadata.PRODUCTION_APP_ID";
    private final static String KEY_APP_ID = "com.seltevel.metadata.APP_ID";

    private String bundle_id;
    private String production_app_id;
    private String app_id;

    public AppData(ApplicationInfo info)
    {
        bundle_id = info.packageName;
        Bundle meta_data = info.metaData;

        // With no metadata bundle both ids stay null, and only bundle_id is set.
        if(meta_data != null)
        {
            production_app_id = getValueAsString(meta_data, KEY_PRODUCTION_APP_ID);
            app_id = getValueAsString(meta_data, KEY_APP_ID);
        }
    }

    /**
     * Returns the int under the key as a string, or null when the key is absent or the value is
     * zero or negative; 42 gives "42", 0 gives null. Bundle.getInt reads a non-int value as 0, so
     * that also yields null.
     */
    private static String getValueAsString(Bundle _bundle, String _key)
    {
        String value = null;

        if(_bundle.containsKey(_key))
        {
            int integer_value = _bundle.getInt(_key);

            if(integer_value > 0)
            {
                value = String.valueOf(integer_value);
            }
        }

        return value;
    }

    public String getAppId()
    {
        return this.app_id;
    }
    public String getBundleID()
    {
        return this.bundle_id;
    }
    public String getKeyProductionAppId()
    {
        return this.production_app_id;
    }
}
