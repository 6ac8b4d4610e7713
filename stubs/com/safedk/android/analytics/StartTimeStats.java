// Stand-in for the SafeDK runtime (ad-SDK instrumentation, not rebuilt here): just the members the
// instrumented code calls.
// It times each measured call and logs how long it took.
package com.safedk.android.analytics;

import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class StartTimeStats {
    private static final StartTimeStats instance = new StartTimeStats();
    private final Map<String, Long> started = new HashMap<>();

    public static StartTimeStats getInstance() {
        return instance;
    }

    public synchronized void startMeasure(String sdk, String method) {
        started.put(method, System.nanoTime());
    }

    public synchronized void stopMeasure(String method) {
        Long start = started.remove(method);
        if (start != null) Logger.d("SafeDK", method + " took " + (System.nanoTime() - start) / 1000 + " us");
    }
}
