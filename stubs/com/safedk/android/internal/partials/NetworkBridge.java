// Stand-in for the SafeDK runtime (ad-SDK instrumentation, not rebuilt here): just the members the
// instrumented code calls.
// Network is on for a package unless the system property safedk.network.off names it.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class NetworkBridge {
    public static boolean isNetworkEnabled(String sdk) {
        return !DexBridge.isNamedIn("safedk.network.off", sdk);
    }

    public static void logWebviewLoadURLRequest(WebView view, String url) {
        Logger.d("SafeDKNetwork", "load " + url + " in " + view);
    }

    public static void logWebviewPageFinished(WebView view, String url, String sdk) {
        Logger.d("SafeDKNetwork", sdk + " page finished " + url + " in " + view);
    }
}
