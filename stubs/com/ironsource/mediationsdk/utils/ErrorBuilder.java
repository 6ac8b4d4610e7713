// Stand-in for the ironSource mediation SDK (the mediation host, not rebuilt here): just the members
// the AppLovin adapter uses.
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ErrorBuilder {
    public static final int LOAD_FAILED = 510, SHOW_FAILED = 509;

    public static IronSourceError buildLoadFailedError(String message) {
        return new IronSourceError(LOAD_FAILED, message);
    }

    public static IronSourceError buildShowFailedError(String message) {
        return new IronSourceError(SHOW_FAILED, message);
    }
}
