// Stand-in for the SafeDK runtime (ad-SDK instrumentation, not rebuilt here): just the members the
// instrumented code calls.
// File access is on for a package unless the system property safedk.files.off names it.
package com.safedk.android.internal.partials;

import com.safedk.android.internal.DexBridge;

public class FilesBridge {
    public static boolean isFilesEnabled(String sdk) {
        return !DexBridge.isNamedIn("safedk.files.off", sdk);
    }
}
