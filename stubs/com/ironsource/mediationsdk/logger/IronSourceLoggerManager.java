// Stand-in for the ironSource mediation SDK (the mediation host, not rebuilt here): just the members
// the AppLovin adapter uses.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLoggerManager {
    private static final IronSourceLoggerManager logger = new IronSourceLoggerManager();

    public static IronSourceLoggerManager getLogger() {
        return logger;
    }

    public void log(IronSourceLogger.IronSourceTag tag, String message, int level) {
        Log.println(level >= 3 ? Log.ERROR : Log.INFO, "ironSource", tag + ": " + message);
    }
}
