package com.seltevel.tools.utils.DataStructures;

import android.net.Uri;

public class UriUtils
{
    /**
     * What joins more query parameters to the URI: "?" when it has no query yet, else "&".
     */
    public static String getStartForQueryParameters(Uri uri)
    {
        return uri.getQuery() == null ? "?" : "&";
    }
}
