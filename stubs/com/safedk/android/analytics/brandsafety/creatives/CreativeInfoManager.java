// Stand-in for the SafeDK runtime (ad-SDK instrumentation, not rebuilt here): just the members the
// instrumented code calls.
// It logs the creative a web view is about to show.
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.utils.Logger;

public class CreativeInfoManager {
    public static void a(String baseUrl, String data, String view, String sdk) {
        Logger.d("SafeDK", "creative of " + sdk + " in " + view + " from " + baseUrl + ": " + (data == null ? 0 : data.length()) + " chars");
    }
}
