// Stand-in for the SafeDK runtime (ad-SDK instrumentation, not rebuilt here): just the members the
// instrumented code calls.
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public class ThreadBridge {
    public static void sendThreadReport(String sdk) {
        Logger.d("SafeDKThread", sdk + " starts work on " + Thread.currentThread().getName());
    }
}
