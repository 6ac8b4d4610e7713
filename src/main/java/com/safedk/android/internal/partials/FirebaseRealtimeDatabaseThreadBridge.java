/*
 * Reports each thread start and executor submission made by the Firebase Realtime Database
 * library, then passes the call through unchanged. Unlike the network bridge, nothing here blocks
 * the call.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class FirebaseRealtimeDatabaseThreadBridge {

    public static void threadStart(Thread instance) {

        Logger.d("FirebaseRealtimeDatabaseThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/FirebaseRealtimeDatabaseThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report is sent first. If sendThreadReport throws, the thread is never started.
        ThreadBridge.sendThreadReport("com.google.firebase.database");
        instance.start();
    }

    public static void executorExecute(Executor instance, Runnable command) {

        Logger.d("FirebaseRealtimeDatabaseThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/FirebaseRealtimeDatabaseThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        ThreadBridge.sendThreadReport("com.google.firebase.database");
        instance.execute(command);
    }

}
