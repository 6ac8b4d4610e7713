/*
 * Builds a RuntimeException whose message and cause depend on whether the database SDK is enabled,
 * with debug logging and start-time measurement around construction. Each public constructor logs,
 * then delegates to a private overload that checks enablement and starts a measurement just before
 * the superclass constructor runs. The public constructor stops that measurement once the whole
 * chain has returned.
 */
package com.google.firebase.database;

import androidx.annotation.RestrictTo;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DatabaseException extends RuntimeException {
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public DatabaseException(String message) {
        // Logging runs before delegation, and the measurement begun deeper in the chain is stopped
        // only after the superclass constructor has returned.
        this(message, logAndGetStats("FirebaseRealtimeDatabase|SafeDK: Execution> Lcom/google/firebase/database/DatabaseException;-><init>(Ljava/lang/String;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/google/firebase/database/DatabaseException;-><init>(Ljava/lang/String;)V");
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public DatabaseException(String message, Throwable cause) {
        this(message, cause, logAndGetStats("FirebaseRealtimeDatabase|SafeDK: Execution> Lcom/google/firebase/database/DatabaseException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        // Same order as the single-argument constructor: log, delegate, then stop the measurement
        // keyed by this constructor's own signature string.
        StartTimeStats.getInstance().stopMeasure("Lcom/google/firebase/database/DatabaseException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    private DatabaseException(String message, StartTimeStats stats) {
        // The measurement starts right before the superclass constructor runs; when the enablement
        // check returns false, getMessage() yields the fixed disabled text instead of the caller's
        // message.
        super(logAndStartMeasure("FirebaseRealtimeDatabase|SafeDK: Execution> Lcom/google/firebase/database/DatabaseException;-><init>(Ljava/lang/String;)V", "com.google.firebase.database|Lcom/google/firebase/database/DatabaseException;-><init>(Ljava/lang/String;)V") ? message : "SafeDK: SDK com.google.firebase.database has been disabled");
    }

    private DatabaseException(String message, Throwable cause, StartTimeStats stats) {
        // The boolean result selects the three-argument overload below, so the choice between
        // message and cause and the disabled text is made in one place.
        this(message, cause, logAndStartMeasure("FirebaseRealtimeDatabase|SafeDK: Execution> Lcom/google/firebase/database/DatabaseException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V", "com.google.firebase.database|Lcom/google/firebase/database/DatabaseException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
    }

    // When the SDK is disabled only the placeholder message is kept, without the cause.
    private DatabaseException(String message, Throwable cause, boolean sdkEnabled) {
        super(sdkEnabled ? message : "SafeDK: SDK com.google.firebase.database has been disabled", sdkEnabled ? cause : null);
    }

    // Helpers let the logging run before this()/super(), which must come first in a constructor.
    private static StartTimeStats logAndGetStats(String logMessage) {
        Logger.d(logMessage);
        return StartTimeStats.getInstance();
    }

    /**
     * Returns what DexBridge.startMeasureIfSDKEnabled reports, and the constructors treat true as
     * enabled and keep the caller's message.
     */
    private static boolean logAndStartMeasure(String logMessage, String measureKey) {
        Logger.d(logMessage);
        return DexBridge.startMeasureIfSDKEnabled(measureKey);
    }
}
