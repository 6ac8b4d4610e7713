/*
 * Reports an app install once, on the first session, when the newest stored ad referrer was
 * recorded less than 72 hours earlier. For the TYPE_TRACY referrer type it sends a GET request
 * with query parameters to the tracking URL. If production ID and platform are not ready yet, it
 * retries every second on a static Handler until they are. For the TYPE_TUTO_PULSE type it posts
 * the referrer's JSON body to the referrer's own endpoint.
 */
package com.seltevel.tools.events;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.utils.Data;
import com.seltevel.tools.utils.DataStructures.UriUtils;
import com.seltevel.tools.utils.DataStructures.tracking.Referrer;
import com.seltevel.utils.Logger;
import com.seltevel.tools.utils.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class InstallTracker {

    private static final int POST_DELAY = 1000;
    /**
     * 72 × 3600 = 259200 seconds, compared against referrer timestamps that are in seconds.
     */
    private static final long TIME_LIMIT = 72 * 3600; // 72h in seconds
    /**
     * new Handler() with no argument binds to the Looper of the thread that initializes this
     * class, and that thread must have one.
     */
    private static final Handler handler = new Handler();

    public enum UTMSource {
        TutoADS,
    }

    /**
     * Only TutoADS has a source. Any other value yields an empty list, which makes track stop
     * early.
     */
    private static ArrayList<Referrer> getReferrersForSource(Context context, UTMSource utmSource) {
        switch (utmSource ) {
            case TutoADS: return TutoAdsPrefsManager.getReferrers(context);
            default: return new ArrayList<>();
        }
    }

    /**
     * Core data counts as ready only when the production ID is non-empty and not "0", and the
     * platform name is non-empty.
     */
    private static boolean isCoreInitialized() {
        String productionID = Data.getProductionID();
        if (productionID == null || productionID.isEmpty() || productionID.equals("0"))
            return false;

        String platform = Data.getPlatformName();
        if (platform == null || platform.isEmpty())
            return false;

        return true;
    }

    public static void track(Context context, String installTrackingUrl, UTMSource utmSource) {
        Logger.d("InstallTracker::track Trying to track install");
        String requestLogMessage = Data.getPlatformName();

        // Each guard below logs a reason and returns, so nothing is sent.
        if (!Data.isFirstSession(context)) {
            Logger.d("InstallTracker::track" + requestLogMessage + ": " + "This is not first session");
            return;
        }

        if (installTrackingUrl == null || installTrackingUrl.isEmpty()) {
            Logger.d("InstallTracker::track" + requestLogMessage + ": " + "Empty tracking URL");
            return;
        }

        ArrayList<Referrer> referrers = getReferrersForSource(context, utmSource);
        if (referrers.isEmpty()) {
            Logger.d("InstallTracker::track" + requestLogMessage + ": " + "Missing referrers");
            return;
        }

        // Picks the referrer with the largest timestamp. On a tie, the earlier entry in the list
        // is kept.
        Referrer referrerToTake = referrers.get(0);
        for (Referrer referrer : referrers) {
            if (referrer.getTimestamp() > referrerToTake.getTimestamp()) {
                referrerToTake = referrer;
            }
        }

        // Example: a referrer at 1000 with the clock at 4600 gives 3600 seconds, which is inside
        // the window. A result of zero or less means the referrer timestamp is at or after now.
        long secondsFromInstall = System.currentTimeMillis() / 1000 - referrerToTake.getTimestamp();

        if (secondsFromInstall <= 0) {
            Logger.d("InstallTracker::track" + requestLogMessage + ": " + "App was installed before user clicked on ad");
            return;
        }

        // Exactly 259200 seconds or more is rejected.
        if (secondsFromInstall >= TIME_LIMIT) {
            Logger.d("InstallTracker::track" + requestLogMessage + ": " + "App was installed after 72hours limit");
            return;
        }

        String id = Data.getBundleID(context);
        String appVersion = Data.getAppVersion(context);

        // TYPE_TRACY sends a GET to the tracking URL and waits for core data. TYPE_TUTO_PULSE posts
        // at once to the referrer's own endpoint. Any other type sends nothing.
        switch (referrerToTake.getType()) {
            case Referrer.TYPE_TRACY: {
                trackInstall(installTrackingUrl, id, appVersion, referrerToTake.getReferrer(), utmSource);
                break;
            }
            case Referrer.TYPE_TUTO_PULSE: {
                // The referrer body is inserted as raw text as the value of a single record, so it
                // must already be valid JSON.
                String postBody = "{ \"records\": [{ \"value\": " + referrerToTake.getBody() + "} ]}";
                Request.post(referrerToTake.getEndpoint(), postBody, Request.CONTENT_TYPE_JSON);
                break;
            }
        }
    }

    private static void trackInstall(String installTrackingUrl, String id, String appVersion, String referrer, UTMSource utmSource) {
        if (!isCoreInitialized()) {
            trackInstallOnInit(installTrackingUrl, id, appVersion, referrer, utmSource);
            return;
        }

        // The prefix that UriUtils returns for this URL comes before the first parameter. id,
        // production ID and platform are appended without URL encoding; only ref is encoded.
        StringBuilder trackingParams = new StringBuilder(UriUtils.getStartForQueryParameters(Uri.parse(installTrackingUrl)))
                .append("id=").append(id)
                .append("&production_app_id=").append(Data.getProductionID())
                .append("&platform=").append(Data.getPlatformName());

        if (appVersion != null) {
            trackingParams.append("&app_version=").append(appVersion);
        }

        try {
            // "&ref=" is appended before the encoding runs, so if encoding throws, the request
            // still goes out with an empty ref. A null referrer is sent as the text "null".
            trackingParams.append("&ref=").append(referrer != null ? URLEncoder.encode(referrer, "utf-8") : "null");
        } catch (UnsupportedEncodingException e) {
            Logger.d("InstallTracker::trackInstall:" + "UnsupportedEncodingException");
            e.printStackTrace();
        }

        // The final URL is the tracking URL with the parameter string joined directly onto it.
        Request.get(installTrackingUrl + trackingParams);
    }

    // Retries until the core data is available, then sends the install request
    private static void trackInstallOnInit(final String installTrackingUrl,
                                final String id,
                                final String appVersion,
                                final String referrer, final UTMSource utmSource) {
        // The first check runs right away on the calling thread. While core data is missing, the
        // runnable reposts itself every POST_DELAY ms, with no limit on attempts. Once ready, it
        // calls trackInstall, which checks again and then sends.
        Runnable postRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isCoreInitialized()) {
                    handler.postDelayed(this, POST_DELAY);
                    return;
                }

                trackInstall(installTrackingUrl, id, appVersion, referrer, utmSource);
            }
        };

        postRunnable.run();
    }
}
