/*
 * Fetches the Play Store install referrer string and reports it as a receivedInstallReferer event,
 * with null when it can't be read. A static flag blocks overlapping requests until the listener
 * answers. The connection is started on a lazily created single-thread executor, so the caller
 * returns at once.
 */
package com.seltevel.tools.utils;

import com.seltevel.utils.Logger;
import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.seltevel.tools.utils.DataStructures.EventData;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class InstallRefererUtils {

    public static final String EVENT_RECEIVED_REFERER = "receivedInstallReferer";

    private static boolean request_in_progress;

    private static Executor backgroundExecutor;

    public static void requestInstallReferer(Context context){
        // A call made while a request is pending is dropped, not queued; that caller gets the
        // pending request's event instead.
        if (request_in_progress) return;
        if (backgroundExecutor == null) {
            backgroundExecutor = Executors.newSingleThreadExecutor();
        }

        request_in_progress = true;
        // The client is built on the calling thread; only startConnection runs on the executor.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        backgroundExecutor.execute(() -> getInstallReferrerFromClient(referrerClient));
    }

    private static void getInstallReferrerFromClient(InstallReferrerClient referrerClient) {
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Stays null on every path except OK with a successful read, including response
                // codes not listed below, which match no case in the switch.
                String referrer = null;
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            referrer = response.getInstallReferrer();
                        } catch (RemoteException e) {
                            Logger.d("InstallRefererUtils::getInstallReferrerFromClient " +e.getMessage());
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Logger.d("InstallRefererUtils::getInstallReferrerFromClient FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Logger.d("InstallRefererUtils::getInstallReferrerFromClient SERVICE_UNAVAILABLE");
                        break;
                }
                // Every answer, OK or not, ends the connection.
                referrerClient.endConnection();

                // The flag is cleared before dispatch, so a new request can start as soon as the
                // result goes out.
                request_in_progress = false;
                EventDispatcher.dispatch(new EventData(EVENT_RECEIVED_REFERER,referrer));
            }
            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect also ends the request, reported the same way as a failure, with a
                // null referrer.
                request_in_progress = false;
                EventDispatcher.dispatch(new EventData(EVENT_RECEIVED_REFERER,null));
            }
        });
    }

}
