/*
 * Collects install attribution through two routes and sends it to a tracking endpoint.
 * trackAndroid asks the Play Install Referrer service. trackAmazon picks the newest stored ad
 * click from the preferences and from the provider database, and only takes it if the click came
 * before the install and less than three days earlier. Both routes fill the same static fields and
 * then call trackInstall. trackInstall polls once a second until the core is ready, builds the
 * query string and hands it to callUrl. callUrl sends a GET on a new thread, and an answer below
 * 300 can set the flag that stops trackAndroid from running again.
 */
package com.seltevel.ane.AirSelteVel.events;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.seltevel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.providers.TutoProvider;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.utils.Data;
import com.seltevel.tools.utils.DataStructures.tracking.Referrer;
import com.seltevel.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class InstallTracker {
	
	/**
	 * Given in seconds to match the diff in trackAmazon: 3 * 24 * 60 * 60 = 259200, i.e. 72 hours.
	 */
	private static final long TIME_LIMIT = 3 * 24 * 60 * 60;
	/**
	 * Delay in milliseconds between two readiness checks.
	 */
	private static final int POST_DELAY = 1000;
	
	/**
	 * This prefix ends in '?', and callUrl appends the parameters to it directly, so any value set
	 * through setTrackingUrl must also end where a query can start.
	 */
	static private String tracking_url = "https://tracker.example/v2/install?";
	
	/**
	 * These fields are shared by both entry points. trackAmazon sets only the referrer, bundle id
	 * and app version, so the timestamp fields keep whatever an earlier trackAndroid call stored.
	 */
	static private String bundle_id;
	static private String app_version;
	static private String install_referrer;
	static private String ad_click_timestamp;
    static private String install_start_timestamp;
    static private String instant_experience_launched;
	
	/**
	 * new Handler() binds to the looper of the thread that first loads this class, so the retry
	 * runnable runs on that thread.
	 */
	static private Handler handler = new Handler();
	// Set by trackAndroid; the install is marked tracked with it once the server has answered.
	static private Context tracked_context;
	
	public static void trackAndroid(Context _context)
	{
		try {
			// Skips everything once the flag is stored. Only callUrl writes the flag, after a
			// status below 300, so a failed send is retried on the next call.
			if (!Data.getBooleanValue(_context, "app_install_tracked", false)) {
				final Context context = _context;
				// The connection is asynchronous, and the results arrive in the listener below.
				final InstallReferrerClient _referrer_client = InstallReferrerClient.newBuilder(context).build();
				_referrer_client.startConnection(new InstallReferrerStateListener() {
					@Override
					public void onInstallReferrerSetupFinished(int responseCode) {
		                switch (responseCode) {
		                    case InstallReferrerClient.InstallReferrerResponse.OK:
		                        try {
		                            ReferrerDetails response = _referrer_client.getInstallReferrer();
									bundle_id = Data.getBundleID(context);
									app_version = Data.getAppVersion(context);
		                            install_referrer = response.getInstallReferrer();
		                            // The Play API reports both timestamps in seconds. They are
		                            // turned into strings here for the query.
		                            ad_click_timestamp = String.valueOf(response.getReferrerClickTimestampSeconds());
		                            install_start_timestamp = String.valueOf(response.getInstallBeginTimestampSeconds());
		                            // The boolean is sent as "1" or "0".
		                            instant_experience_launched = response.getGooglePlayInstantParam() ? "1" : "0";
		                            // The application context is kept rather than the caller's
		                            // context, because this static field outlives the call.
		                            tracked_context = context.getApplicationContext();
		                            trackInstall();
		                        } catch (RemoteException exx) {
									Logger.d("TutoAds", "InstallTracker::startTracker: Error " + Log.getStackTraceString(exx));
		                        }
		                        
		                        break;
		                    // This case and the next are only logged. Nothing is sent, and the
		                    // flag stays unset.
		                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
								Logger.d("TutoAds", "InstallTracker::startTracker: Error API not available on the current Play Store app.");
		                        break;
		                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
								Logger.d("TutoAds", "InstallTracker::startTracker: Error Connection couldn't be established.");
		                        break;
		                }
		                // Every answer, OK or not, ends the connection.
		                _referrer_client.endConnection();
					}

					@Override
					public void onInstallReferrerServiceDisconnected() {
						
					}
				});
			}
		} catch (Exception ex) {
			
		}
	}
	
	public static void trackAmazon(Context context)
	{
		// The click-window check below runs only where Data.isAmazon() is true, and only in the
		// first session.
		if (!Data.isAmazon()) {
			Logger.d("TutoAds", "InstallTracker::trackAmazon: On Android Install Tracker is disabled");
			return;	
		}
	
		if (!Data.isFirstSession(context)) {
			Logger.d("TutoAds", "InstallTracker::trackAmazon: This is not first session");
			return;
		}

		// Seconds since the epoch, the unit this code assumes for referrer timestamps when it
		// compares them with TIME_LIMIT.
		long now = System.currentTimeMillis() / 1000;
		ArrayList<Referrer> referrers = TutoAdsPrefsManager.getReferrers(context);
		// Rows from the preferences and from the provider database are merged. A duplicate does no
		// harm, because only the newest entry is used.
		referrers.addAll(TutoProvider.getReferrers(context, Data.getBundleID(context)));
		
		if (referrers.size() == 0 ) {
			Logger.d("TutoAds", "InstallTracker::trackAmazon: Missing referrers");
			return;
		}
		
		// Keeps the entry with the largest timestamp. On a tie the first one in the list wins.
		Referrer referrer = referrers.get(0);
		for (Referrer iter: referrers) {
			if (iter.getTimestamp() > referrer.getTimestamp()) {
				referrer = iter;
			}
		}
		
		// Example: a click at now - 3600 gives diff 3600, which is accepted. A click at now -
		// 300000 reaches 259200 or more and is rejected. A click stamped in the future gives a
		// diff of 0 or less and is rejected.
		long diff = now - referrer.getTimestamp();
		
		if (diff <= 0) {
			Logger.d("TutoAds", "InstallTracker::trackAmazon: App was installed before user clicked on ad");
			return;
		}
		
		if (diff >= TIME_LIMIT) {
			Logger.d("TutoAds", "InstallTracker::trackAmazon: App was installed after 72hours limit");
			return;
		}
			
		install_referrer = referrer.getReferrer();
		bundle_id = Data.getBundleID(context);
		app_version = Data.getAppVersion(context);
		
		// This route never sets tracked_context itself.
		trackInstall();
	}
	
	public static void setTrackingUrl(String _tracking_url)
	{
		// Affects only requests built after this call, because trackInstall reads the field when
		// it builds the URL.
		tracking_url = _tracking_url;
	}
	
	private static void trackInstall() {
		// Retries go through waitForCoreInit, so parameters are built only once the production id
		// is known.
		if (!isCoreInitialized()) {
			//wait
			handler.postDelayed(waitForCoreInit, POST_DELAY);
			return;
		}
		
		// Only ref is URL-encoded. Example result:
		// id=com.a.b&production_app_id=42&platform=android&app_version=1.0&ref=...
		String params = "id=" + bundle_id;
		params += "&production_app_id=" + Data.getProductionID();
		params += "&platform=" + Data.getPlatformName();
		
		if (app_version != null) {
			params += "&app_version=" + app_version;
		}
		
		if (ad_click_timestamp != null) {
			params += "&ad_click_timestamp=" + ad_click_timestamp;
		}
		
		if (install_start_timestamp != null) {
			params += "&install_start_timestamp=" + install_start_timestamp;
		}
		
		if (instant_experience_launched != null) {
			params += "&instant_experience_launched=" + instant_experience_launched;
		}
		
		if (install_referrer != null) {
			try {
				// Encoding keeps any '&' or '=' inside the referrer from splitting it into extra
				// parameters.
				params += "&ref=" + URLEncoder.encode(install_referrer, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, ref is left out entirely rather than sent as "null".
				Logger.d("TutoAds", "InstallTracker::trackInstall:UnsupportedEncodingException");
				e.printStackTrace();
			}
		} else {
			// The literal text "null" is sent when no referrer is known.
			params += "&ref=null";
		}
		
		callUrl(tracking_url, params);
	}
	
	/**
	 * Posts itself again each second for as long as the core is not ready. There is no limit on
	 * the number of tries.
	 */
	private static final Runnable waitForCoreInit = new Runnable() {
		@Override
		public void run() {
			if (!isCoreInitialized()) {
				//wait
				handler.postDelayed(waitForCoreInit, POST_DELAY);
				return;
			}
			
			trackInstall();
		}
	};
	
	private static void callUrl(final String BaseURL, final String params)
	{
		final String url = BaseURL + params;
		Logger.d("TutoAds", "InstallTracker::callUrl: Tracking URL: " + url);
		
		// The request runs off the calling thread, since Android refuses network access on the
		// main thread.
		Thread thread = new Thread(() -> {
			try {
				URL url1 = new URL(url);
                String method = "GET";

                // openConnection does not contact the server. getResponseCode below sends the
                // request and reads the status.
                HttpURLConnection client = (HttpURLConnection) url1.openConnection();
                client.setRequestMethod(method);

                // Only an answered request marks the Play Store install as tracked.
                if (client.getResponseCode() < 300 && tracked_context != null) {
                	Data.setKeyValue(tracked_context, "app_install_tracked", true);
                }
                client.disconnect();
			} catch (MalformedURLException e) {
				Logger.d("TutoAds", "InstallTracker::callUrl:MalformedURLException");
				e.printStackTrace();
			} catch (IOException e) {
				Logger.d("TutoAds", "InstallTracker::callUrl:IOException");
				e.printStackTrace();
			} catch (Exception e) {
                Logger.d("TutoAds", "InstallTracker::callUrl:Exception");
                e.printStackTrace();
            }
		});
		
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
	
	private static boolean isCoreInitialized()
	{
		// A production id that is null, empty or equal to "0" counts as not yet set.
		if (Data.getProductionID() == null || Data.getProductionID().isEmpty() || Data.getProductionID().equals("0")) {
			return false;
		}
		
		// The SDK's initialized flag must also be true.
		if (!TutoAds.initialized) { 
			return false;
		}
		
		return true;
	}
}
