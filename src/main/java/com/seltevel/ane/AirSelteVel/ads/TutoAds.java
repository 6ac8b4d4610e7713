/*
 * Fetches VAST ad XML over HTTP on background threads, builds interstitial, interstitial video or
 * rewarded video models from it, checks their media files on disk and queues them. The Show
 * methods take a queue's head and start a display activity, passing its links and tracking URLs as
 * intent extras. All state is static: three synchronized queues, volatile loading and failure
 * flags set by loader threads, and cap and delay settings. Init must run first, because every load
 * check refuses until it sets initialized. Optional loops on a shared Handler top the queues up to
 * their limits and pause in the background. Panels are handled by a separate object.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.ads.models.AdBaseModel;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialModel;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.RewardedVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.events.InstallTracker;
import com.seltevel.ane.AirSelteVel.unity.UnityBridge;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.DataStructures.AppData;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Extends Activity, yet every member shown is static, so callers use the class directly and never
 * need an instance of it.
 */
public class TutoAds extends Activity {
	/**
	 * Also reported as the source class in every error message built here.
	 */
	public final static String TUTO_ADS_TAG                   = "TutoAds";
	/**
	 * The fallback error-reporting endpoint. generateErrorLink extends it with app and SDK query
	 * parameters, and getErrorEventLink returns it bare until that has run.
	 */
	public final static String BASE_ERROR_EVENT 			   = "https://tracking.example/v2/error";
	
	/**
	 * Sent with every ad request and error report as sdk_major_v and sdk_minor_v.
	 */
	public final static int ADOLF_MAJOR_VERSION        = 2;
	public final static int ADOLF_MINOR_VERSION        = 3;
	/**
	 * Type codes choose the path segment in getAdLoadURL and are passed to Capping with each
	 * registered ID and each list request.
	 */
	public final static int AD_TYPE_INTERSTITIAL     = 0;
	public final static int AD_TYPE_VIDEO 			   = 1;
	public final static int AD_TYPE_PANEL 		   = 2;
	public final static int AD_TYPE_INTERSTITIAL_VIDEO = 3;
	
	/**
	 * Created with no Looper argument, so it posts to the Looper of whichever thread first
	 * initializes this class. That thread must have a Looper, and every auto-cache and foreground
	 * runnable runs on it.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * In each queue, index 0 is the next ad to be shown. Loader threads append to the end, and
	 * Show removes from the front.
	 */
	// Loader threads add while the main thread shows and counts, so each list is synchronized.
	private static List<InterstitialModel> interstitial_models 				= Collections.synchronizedList(new ArrayList<InterstitialModel>());
	private static List<InterstitialVideoModel> interstitial_video_models 			= Collections.synchronizedList(new ArrayList<InterstitialVideoModel>());
	private static List<RewardedVideoModel> rewarded_video_models 			= Collections.synchronizedList(new ArrayList<RewardedVideoModel>());
	
	/**
	 * Handles the panel ad type, which has no queue, flags or caching loop in this class.
	 */
	private static TutoAdsPanel panel_ads;
    
	// -------------------------------------------------------------------------
	// Control Variables:
	// -------------------------------------------------------------------------
	public static boolean initialized 						   = false;
	/**
	 * Set on the caller's thread before a loader thread starts, and cleared by that thread on
	 * every exit path, so at most one load per type runs at a time. The field is volatile so the
	 * handler thread sees the change.
	 */
	private static volatile boolean is_loading_interstitial 				   = false;
	private static volatile boolean is_loading_interstitial_video 			   = false;
	private static volatile boolean is_loading_rewarded_video 			   = false;
	/**
	 * Tells each auto-caching loop whether to keep rescheduling itself. Turning a flag off lets an
	 * already pending runnable run once more, and then it posts nothing further.
	 */
	private static boolean auto_pre_cache_interstitial 		   = false;
	private static boolean auto_pre_cache_interstitial_video   = false;
	private static boolean auto_pre_cache_rewarded_video 			   = false;
	/**
	 * Records that a caching loop has been posted. pauseAdPreCache clears these flags so
	 * resumeAdPreCache can post fresh loops without doubling any that still run.
	 */
	private static boolean interstitial_pre_cache_running 	   = false;
	private static boolean interstitial_video_pre_cache_running   = false;
	private static boolean rewarded_video_pre_cache_running 		   = false;
	/**
	 * Holds the outcome of the most recent finished load of each type. The caching loops read it
	 * to choose between the success or idle delay and the longer failed delay.
	 */
	private static volatile boolean failed_to_load_interstitial 		   = false;
	private static volatile boolean failed_to_load_interstitial_video  = false;
	private static volatile boolean failed_to_load_rewarded_video 			   = false;
	// -------------------------------------------------------------------------


	// -------------------------------------------------------------------------
	// Capping Variables:
	// -------------------------------------------------------------------------
	private static int cache_interstitial_limit 		 = 2;
	/**
	 * canLoad refuses once a queue's size reaches its limit. For example, with the default of 2
	 * and two ads queued, no new load starts.
	 */
	private static int cache_interstitial_video_limit 	 = 2;
	private static int cache_rewarded_video_limit 	 	 = 2;
	/**
	 * Passed to each model constructor together with the VAST data, so a change affects only
	 * models built afterwards.
	 */
	public static int connection_speed_limit 			 = 200;
	// -------------------------------------------------------------------------
	
	private static int auto_cache_delay_success			 = 5000;
	/**
	 * Caching loop delays in milliseconds: 5 s after starting a load that follows a success, 20 s
	 * while the queue is full, and 60 s whenever the last load failed.
	 */
	private static int auto_cache_delay_idle 			 = 20000;
	private static int auto_cache_delay_failed 		 = 1000 * 60;
	
	/**
	 * Semicolon-separated, URL-encoded bundle IDs and versions of the apps returned by
	 * Data.getAppList. Init builds them, and every ad request sends them.
	 */
	private static String game_list 					 				 = "";
	private static String game_version_list 			 			 = "";
	/**
	 * Forwarded to the rewarded video activity as the is_video_closeable extra.
	 */
	private static Boolean is_video_closeable 			 = false;
	/**
	 * Built by generateErrorLink during Init and null before that.
	 */
	private static String error_event_link;
	
	/**
	 * Kept in milliseconds and passed to the interstitial video activity.
	 * setInterstitialVideoDuration takes seconds and multiplies by 1000.
	 */
	private static int interstitial_video_duration 		 		 = 5 * 1000;

	/**
	 * Runs the setup that the load and panel methods depend on. It sets initialized last, so no
	 * load starts while the app lists are still being built.
	 */
	public static void Init(Context _context){
		// Make sure to get production App ID
		UnityBridge.RequestProductionAppId();
		
		// Data and the error link are prepared before anything below reads device data or may need
		// to report an error.
		Data.init(_context);
		generateErrorLink(_context);

	    // Delete all files in the Adolf cache folder
	    File parent = new File(_context.getExternalCacheDir(), "Adolf");
	    DeleteFileRecursive(parent);

		// Starts the 10 s foreground poll, which resumes or pauses the caching loops as the app
		// enters or leaves the foreground.
		appInForegroundRunnable(_context);
	    
	    // This is the only place the panel object is created, so LoadPanel, ShowPanel and
	    // HidePanel need Init to have run.
	    panel_ads = new TutoAdsPanel();
	    
	    InstallTracker.trackAndroid(_context);
		
	    // Load the game list:
	    ArrayList<AppData> gameList = Data.getAppList(_context);  
	    // Example: apps "a.b" at 1.0 and "c.d" at 2 give game_list "a.b;c.d" and game_version_list
	    // "1.0;2", because a separator is added only between entries. Both strings are appended to
	    // rather than reset, so each Init call adds the list again.
	    for(int i = 0; i < gameList.size(); i++){
	    	// UTF-8 is a charset every Java platform must support, so the empty catch is not
	    	// expected to run. If it did, that entry's separators would be skipped.
	    	try {
	    		// Get app bundle ID
	    		game_list += URLEncoder.encode(gameList.get(i).getBundleID(), "UTF-8");
	    		// Get app version
	    		game_version_list += URLEncoder.encode(gameList.get(i).getAppVersion(), "UTF-8");
	    		
	    		// Separate values
	    		if(i+1 < gameList.size()){
	    			game_list += ";";
	    			game_version_list += ";";
	    		}
	    	} catch (UnsupportedEncodingException e) {}
	    }
    	
		initialized = true;
    }

	
	// -------------------------------------------------------------------------
	// Pre Loaded functions
	// -------------------------------------------------------------------------
	public static void LoadInterstitial(final Context _context) {
		// Check if we can actually load an interstitial
		if (canLoadInterstitial()) {
			// The flag is claimed here, before the thread exists, so a call arriving in the
			// meantime is refused by canLoadInterstitial. The thread fetches one VAST response,
			// queues a valid model and reports only through EventDispatcher events, so callers
			// learn the outcome from those events alone.
			is_loading_interstitial = true;
			
			Thread thread = new Thread(new Runnable() {
			    public void run() {
			    	// Built on the loader thread, so the creative and campaign lists read from
			    	// Capping include every model registered up to this moment.
			    	String url = getAdLoadURL(_context, AD_TYPE_INTERSTITIAL);
			    	
			    	// Stays null until the VASTModel constructor returns, so an error report
			    	// carries the VAST text only when the failure came after parsing.
			    	VASTModel vast_model = null;
			        try {
			        	URL urlStream = new URL(url);
			        	URLConnection conn = urlStream.openConnection();
			        	// A stalled server fails the load after 30 s instead of blocking it for good.
			        	conn.setConnectTimeout(30 * 1000);
			        	conn.setReadTimeout(30 * 1000);
				        // A new factory and builder per load means loads of different types, which
				        // can run at once on separate threads, never share a DocumentBuilder,
				        // which is not thread-safe.
				        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				        // Reject DOCTYPE declarations to keep external entities out
				        try {
				        	// A parser that lacks this feature throws
				        	// ParserConfigurationException, and the fallback then switches off
				        	// entity reference expansion instead.
				        	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				        } catch (ParserConfigurationException pce) {
				        	dbf.setExpandEntityReferences(false);
				        }
				        DocumentBuilder db = dbf.newDocumentBuilder();
				        Document doc;
				        // try-with-resources closes the response stream once parsing ends, whether
				        // parsing succeeds or throws.
				        try (InputStream in = conn.getInputStream()) {
				        	doc = db.parse(in);
				        }
				        // Merges adjacent text nodes and drops empty ones, so VASTModel reads each
				        // element's text as a single node.
				        doc.getDocumentElement().normalize();

						vast_model = new VASTModel(doc);
						
						// Create a model for the VAST
						if (!vast_model.failedToFill()) {
							// isInterstitialModelValid checks the image link as a path on disk, so
							// the media must already be local when this constructor returns. Only
							// a model that passes validation is registered with Capping, so only
							// queued ads appear in the creative, campaign and game lists that
							// later requests of this type carry.
							InterstitialModel interstitial_model = new InterstitialModel(_context, vast_model, connection_speed_limit);
							interstitial_model.load_link = url;
							
							// Verify the interstitial model is valid
							if(isInterstitialModelValid(interstitial_model)){
								// Add the model to list
								interstitial_models.add(interstitial_model);
								// Add the creative ID
								Capping.addCreative(interstitial_model.VAST_Model.getCreativeId(), AD_TYPE_INTERSTITIAL);
								// Add the campaign ID
								Capping.addCampaign(interstitial_model.VAST_Model.getCampaignId(), AD_TYPE_INTERSTITIAL);
								// Add the game's bundle ID
								Capping.addGame(interstitial_model.VAST_Model.getBundleId(), AD_TYPE_INTERSTITIAL);
								
								Logger.d("TutoAds", "Type: " + AD_TYPE_INTERSTITIAL + " cr: " + interstitial_model.VAST_Model.getCreativeId() + " ca: " + interstitial_model.VAST_Model.getCampaignId());
								
								// The ad_loaded tracking link fires once per queued model, before
								// the loaded event reaches the app.
								TrackEvent.dispatchEvent(interstitial_model.tracker.getEventLink("ad_loaded"));
								EventDispatcher.interstitialLoaded();
								
								failed_to_load_interstitial = false;
							} else {
								// The validator has already reported why the model is invalid, so
								// it is simply dropped without being queued.
								failed_to_load_interstitial = true;
							}
						}
						else {
							// An empty response counts as no fill, not as an error. It still sets
							// the failure flag, so the caching loop waits the failed delay before
							// trying again.
							EventDispatcher.interstitialNoFill();
							
							failed_to_load_interstitial = true;
						}
						// Reached only when nothing above threw. Each catch block clears the flag
						// itself.
						is_loading_interstitial = false;
				    } catch (IOException ioe) {
				    	// Build error message
	            		String error_message = 
            				TrackEvent.buildErrorMessage(
        						TUTO_ADS_TAG, 
        						"LoadInterstitial",
            					"Interstitial Failed to parse VAST", 
            					(vast_model != null) ? vast_model.getVastString() : null, 
            					null, 
            					Log.getStackTraceString(ioe)
        					); 
	            		// Dispatch an error event
	            		TrackEvent.dispatchEventError(
            				getErrorEventLink(), 
                			error_message
            			);
						// This handler receives IOExceptions from connecting, timing out and
						// reading. A SAXException from malformed XML is not an IOException, so it
						// reaches the general handler below.
						EventDispatcher.interstitialError("Interstitial Failed to parse VAST");
						
						// Both flags are reset in every handler, so the next LoadInterstitial call
						// or caching loop run can start a new load.
						is_loading_interstitial = false;
						failed_to_load_interstitial = true;
			        } catch (Exception e) {
			        	// Build error message
	            		String error_message = 
           					TrackEvent.buildErrorMessage(
           						TUTO_ADS_TAG, 
           						"LoadInterstitial",
           						"Interstitial Error while loading", 
           						(vast_model != null) ? vast_model.getVastString() : null, 
           						null, 
           						Log.getStackTraceString(e)
           					); 
	            		// Dispatch error event
	            		TrackEvent.dispatchEventError(
           					getErrorEventLink(),
           					error_message
           				);
           				// Covers everything else, including parser configuration errors, XML
           				// errors and runtime failures inside the model constructor.
           				EventDispatcher.interstitialError("Interstitial Error while loading");
           				
						is_loading_interstitial = false;
						failed_to_load_interstitial = true;
					}
			    }
			});
	  
			thread.setPriority(Thread.NORM_PRIORITY);
			// The thread is neither kept nor joined, and it reports only through events and the
			// shared flags.
			thread.start();
		}
		
		// When no load was started, for example because the queue is already at its limit, this
		// re-sends the loaded event so the caller still hears that an ad is ready. After a load
		// starts, the flag is set, so this is normally skipped.
		if (!is_loading_interstitial && interstitial_models.size() > 0) EventDispatcher.interstitialLoaded();
	};	
	
	public static void LoadRewardedVideo(final Context _context) {
		// Confirm load
		if (canLoadRewardedVideo()) {
			// Same flow as LoadInterstitial, but the model must pass isRewardedVideoModelValid,
			// which needs both a video file and an image file on disk. Results go to the rewarded
			// video events.
			is_loading_rewarded_video = true;
			
			Thread thread = new Thread(new Runnable() {
			    public void run() {
			    	String url = getAdLoadURL(_context, AD_TYPE_VIDEO);
	        
			    	VASTModel vast_model = null; 
			        try {
			        	URL urlStream = new URL(url);
			        	URLConnection conn = urlStream.openConnection();
			        	// A stalled server fails the load after 30 s instead of blocking it for good.
			        	conn.setConnectTimeout(30 * 1000);
			        	conn.setReadTimeout(30 * 1000);
				        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				        // Reject DOCTYPE declarations to keep external entities out
				        try {
				        	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				        } catch (ParserConfigurationException pce) {
				        	dbf.setExpandEntityReferences(false);
				        }
				        DocumentBuilder db = dbf.newDocumentBuilder();
				        Document doc;
				        try (InputStream in = conn.getInputStream()) {
				        	doc = db.parse(in);
				        }
				        doc.getDocumentElement().normalize();
				    
				        vast_model = new VASTModel(doc);
				        
			        	// Create a model for the VAST
			        	if (!vast_model.failedToFill()) {
							// Built from the same VAST model type and speed limit. Capping
							// registrations below use the video type code.
							RewardedVideoModel rewarded_video_model = new RewardedVideoModel(_context, vast_model, connection_speed_limit);
				        	rewarded_video_model.load_link = url;
				        	
				        	// Verify the rewarded video model is valid
				        	if(isRewardedVideoModelValid(rewarded_video_model)){
				        		// Add the model to list
				        		rewarded_video_models.add(rewarded_video_model);
				        		// Add the creative ID
							    Capping.addCreative(rewarded_video_model.VAST_Model.getCreativeId(), AD_TYPE_VIDEO);
							    // Add the campaign ID
							    Capping.addCampaign(rewarded_video_model.VAST_Model.getCampaignId(), AD_TYPE_VIDEO);
							    // Add the game's bundle ID
							    Capping.addGame(rewarded_video_model.VAST_Model.getBundleId(), AD_TYPE_VIDEO);
							    
							    Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_VIDEO + " cr: " + rewarded_video_model.VAST_Model.getCreativeId() + " ca: " + rewarded_video_model.VAST_Model.getCampaignId());
				        			        		
				        		TrackEvent.dispatchEvent(rewarded_video_model.tracker.getEventLink("ad_loaded"));
								EventDispatcher.rewardedVideoLoaded();
				        		
				        		failed_to_load_rewarded_video = false;
				        	} else {
				        		failed_to_load_rewarded_video = true;
				        	}
			        	}  
			        	else {
							EventDispatcher.rewardedVideoNoFill();
							
							failed_to_load_rewarded_video = true;
			        	}

	        			is_loading_rewarded_video = false;
				    } catch (IOException ioe) {
				    	// Build error message
	        			String error_message = 
    						TrackEvent.buildErrorMessage(
    							TUTO_ADS_TAG, 
    							"LoadRewardedVideo", 
    							"Rewarded Video Failed to parse VAST", 
    							(vast_model != null) ? vast_model.getVastString() : null, 
    							null, 
    							Log.getStackTraceString(ioe)
    						);
	        			// Unlike the interstitial loader, this handler also logs the stack trace
	        			// locally.
	        			Logger.d(TUTO_ADS_TAG, Log.getStackTraceString(ioe));
	        			// Dispatch error event
	        			TrackEvent.dispatchEventError(
    						getErrorEventLink(),
                			error_message
                		);
	        			EventDispatcher.rewardedVideoError("Rewarded Video Failed to parse VAST");
        				
	        			is_loading_rewarded_video = false;
	        			failed_to_load_rewarded_video = true;
					} catch (Exception e) {
			        	// Build error message
	            		String error_message = 
        					TrackEvent.buildErrorMessage(
        						TUTO_ADS_TAG,
        						"LoadRewardedVideo", 
        						"Rewarded Video Error while loading", 
        						(vast_model != null) ? vast_model.getVastString() : null, 
        						null, 
        						Log.getStackTraceString(e)
        					);
	            		Logger.d(TUTO_ADS_TAG, Log.getStackTraceString(e));
	            		// Dispatch error event
	        			TrackEvent.dispatchEventError(
	    					getErrorEventLink(),
                			error_message
                		);
		            	EventDispatcher.rewardedVideoError("Rewarded Video Error while loading");

	        			is_loading_rewarded_video = false;
	        			failed_to_load_rewarded_video = true;
					}
			    }
			});
			
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		}
		
		// Re-sends the rewarded video loaded event when no load is running and an ad is already
		// queued.
		if (!is_loading_rewarded_video && rewarded_video_models.size() > 0) EventDispatcher.rewardedVideoLoaded();
	};

	public static void LoadPanel(Activity activity, Context _context) {		
		// No queue or flags are involved: each call builds a fresh panel request URL and hands it
		// straight to the panel object.
		panel_ads.LoadAd(activity, _context, getAdLoadURL(_context, AD_TYPE_PANEL));
	};

	public static void LoadInterstitialVideo(final Context _context) {
		if (canLoadInterstitialVideo()) {
			// Same claim-then-start pattern as the other loaders. Validity needs a video file, an
			// image file and a non-empty click-through link.
			is_loading_interstitial_video = true;
			
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Get the URL to load an ad
					String url = getAdLoadURL(_context, AD_TYPE_INTERSTITIAL_VIDEO);
					
					VASTModel vast_model = null; 
					try {
						// Connect to the server
						URL urlStream = new URL(url);
						URLConnection conn = urlStream.openConnection();
						// A stalled server fails the load after 30 s instead of blocking it for good.
						conn.setConnectTimeout(30 * 1000);
						conn.setReadTimeout(30 * 1000);
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						// Reject DOCTYPE declarations to keep external entities out
						try {
							dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException pce) {
							dbf.setExpandEntityReferences(false);
						}
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc;
						try (InputStream in = conn.getInputStream()) {
							doc = db.parse(in);
						}
						doc.getDocumentElement().normalize();
	        
						// Read in the VAST
						vast_model = new VASTModel(doc);
				        
						// Create a model for the VAST
						if (!vast_model.failedToFill()) {
							// Registered with Capping under the interstitial video code once
							// validated, so its IDs go only to later interstitial video requests.
							InterstitialVideoModel interstitial_video_model = new InterstitialVideoModel(_context, vast_model, connection_speed_limit);
							interstitial_video_model.load_link = url;
				        	
							// Verify the interstitial video model is valid
							if(isInterstitialVideoModelValid(interstitial_video_model)){
								// Add the model to list
								interstitial_video_models.add(interstitial_video_model);
								// Add the creative ID
								Capping.addCreative(interstitial_video_model.VAST_Model.getCreativeId(), AD_TYPE_INTERSTITIAL_VIDEO);
								// Add the campaign ID
								Capping.addCampaign(interstitial_video_model.VAST_Model.getCampaignId(), AD_TYPE_INTERSTITIAL_VIDEO);
								// Add the game's bundle ID
								Capping.addGame(interstitial_video_model.VAST_Model.getBundleId(), AD_TYPE_INTERSTITIAL_VIDEO);
							    
								Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_INTERSTITIAL_VIDEO + " cr: " + interstitial_video_model.VAST_Model.getCreativeId() + " ca: " + interstitial_video_model.VAST_Model.getCampaignId());
										
								TrackEvent.dispatchEvent(interstitial_video_model.tracker.getEventLink("ad_loaded"));
								EventDispatcher.interstitialVideoLoaded();
				        		
								failed_to_load_interstitial_video = false;
							} else {
				        		failed_to_load_interstitial_video = true;
							}
						}  
						else {
							EventDispatcher.interstitialVideoNoFill();
							
							failed_to_load_interstitial_video = true;
						}
		
						is_loading_interstitial_video = false;
					} catch (IOException ioe) {
						// Build error message
						String error_message = 
							TrackEvent.buildErrorMessage(
								TUTO_ADS_TAG, 
								"LoadInterstitialVideo", 
								"Interstitial Video Failed to parse VAST", 
								(vast_model != null) ? vast_model.getVastString() : null, 
								null, 
								Log.getStackTraceString(ioe)
							);
						Logger.d(TUTO_ADS_TAG, Log.getStackTraceString(ioe));
	        			// Dispatch error event
	        			TrackEvent.dispatchEventError(
    						getErrorEventLink(),
                			error_message
                		);
		            	EventDispatcher.interstitialVideoError("Interstitial Video Failed to parse VAST");
		            	
	        			is_loading_interstitial_video = false;
	        			failed_to_load_interstitial_video = true;
					} catch (Exception e) {
			        	// Build error message
	            		String error_message = 
        					TrackEvent.buildErrorMessage(
        						TUTO_ADS_TAG,
        						"LoadInterstitialVideo",
        						"Interstitial Video Error while loading", 
        						(vast_model != null) ? vast_model.getVastString() : null, 
        						null, 
        						Log.getStackTraceString(e)
        					);
	            		Logger.d(TUTO_ADS_TAG, Log.getStackTraceString(e));
	            		// Dispatch error event
	        			TrackEvent.dispatchEventError(
	    					getErrorEventLink(),
                			error_message
                		);
		            	EventDispatcher.interstitialVideoError("Interstitial Video Error while loading");
		            	
	        			is_loading_interstitial_video = false;
	        			failed_to_load_interstitial_video = true;
					}
				}
			});
		
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		}
		
		// Re-sends the loaded event when no interstitial video load is running and an ad is
		// already queued.
		if (!is_loading_interstitial_video && interstitial_video_models.size() > 0) EventDispatcher.interstitialVideoLoaded();
	};

	// -------------------------------------------------------------------------
	

	
	// -------------------------------------------------------------------------
	// Loaded functions
	// -------------------------------------------------------------------------
	public static void ShowInterstitial(Context _context) {
		// canShowInterstitial may discard an invalid head and return false. That ad is gone, and
		// the caller must call again to try the next one.
		if (canShowInterstitial()) {
			Intent intent = new Intent(_context, TutoAdsInterstitial.class);
			// Needed when startActivity is called from a Context that is not an Activity; without
			// it Android throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Every value is read from the head before it is removed below. The activity receives
			// plain values only and never touches the queue.
			intent.putExtra("link_to_image", interstitial_models.get(0).getImageLink());
			intent.putExtra("click_through", interstitial_models.get(0).getClickThroughLink());
			intent.putExtra("click_through_alternative", interstitial_models.get(0).getClickThroughAlternativeLink());
			
			intent.putExtra("event_impression",  	interstitial_models.get(0).tracker.getEventLink("base_ad_impression"));
			intent.putExtra("event_open", 			interstitial_models.get(0).tracker.getEventLink("open"));
			intent.putExtra("event_close", 			interstitial_models.get(0).tracker.getEventLink("close"));
			intent.putExtra("event_click",			interstitial_models.get(0).tracker.getEventLink("base_ad_click"));
			intent.putExtra("event_error", 			interstitial_models.get(0).tracker.getEventLink("base_ad_error"));
			
			intent.putExtra("referrer"           , 	interstitial_models.get(0).VAST_Model.getReferrer());
			intent.putExtra("production_app_id"  , 	interstitial_models.get(0).VAST_Model.getProductionAppId());
			intent.putExtra("ad_bundle_id"          , 	interstitial_models.get(0).VAST_Model.getBundleId());

			// Remove the ad from the list 
			interstitial_models.remove(0);
			
			// By this point the head has already been removed, so the queue no longer holds the ad
			// being shown.
			_context.startActivity(intent);
			
			// Sent right after startActivity returns, not when the activity actually appears.
			EventDispatcher.interstitialOpened();
			
			// Preload interstitial			
			if (auto_pre_cache_interstitial) {
				// The slot freed by removal lets canLoadInterstitial start a new load right away.
				preLoadInterstitial(_context);
			}
		}
	};

	public static void ShowInterstitialVideo(Context _context) {
		if (canShowInterstitialVideo()) {
			Intent intent = new Intent(_context, TutoAdsInterstitialVideo.class);
			// CLEAR_TOP makes Android reuse an instance of the video activity already in the task,
			// closing activities above it, instead of stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			intent.putExtra("link_to_video"       	  , 	interstitial_video_models.get(0).getVideoLink());
			intent.putExtra("link_to_image"       	  , 	interstitial_video_models.get(0).getImageLink());
			// Two durations are passed: the model's own video length, and the configured play time
			// in milliseconds below.
			intent.putExtra("video_duration"      	  , 	interstitial_video_models.get(0).getVideoDuration());
			
			intent.putExtra("click_through"         	  , 	interstitial_video_models.get(0).getClickThroughLink());
			intent.putExtra("click_through_alternative" , 	interstitial_video_models.get(0).getClickThroughAlternativeLink());
			// In milliseconds, so with the default this is 5000.
			intent.putExtra("interstitial_video_duration" , 	interstitial_video_duration);
			
			intent.putExtra("video_height" , 	interstitial_video_models.get(0).video_height);
			intent.putExtra("video_width" , 	interstitial_video_models.get(0).video_width);
			
			intent.putExtra("event_impression"  , 			interstitial_video_models.get(0).tracker.getEventLink("base_ad_impression"));
			intent.putExtra("event_open"        , 			interstitial_video_models.get(0).tracker.getEventLink("open"));
			intent.putExtra("event_close"       , 			interstitial_video_models.get(0).tracker.getEventLink("close"));
			intent.putExtra("event_click"       , 			interstitial_video_models.get(0).tracker.getEventLink("base_ad_click"));
			intent.putExtra("event_error"       , 			interstitial_video_models.get(0).tracker.getEventLink("base_ad_error"));
			intent.putExtra("event_video_start"        , 	interstitial_video_models.get(0).tracker.getEventLink("start"));
			intent.putExtra("event_video_first_quartile", 	interstitial_video_models.get(0).tracker.getEventLink("firstQuartile"));
			intent.putExtra("event_video_midpoint", 		interstitial_video_models.get(0).tracker.getEventLink("midpoint"));
			intent.putExtra("event_video_third_quartile", 	interstitial_video_models.get(0).tracker.getEventLink("thirdQuartile"));
			intent.putExtra("event_video_completed", 	interstitial_video_models.get(0).tracker.getEventLink("complete"));
			intent.putExtra("event_video_pause", 			interstitial_video_models.get(0).tracker.getEventLink("pause"));
			intent.putExtra("event_video_mute", 			interstitial_video_models.get(0).tracker.getEventLink("mute"));
			intent.putExtra("event_video_fullscreen", 		interstitial_video_models.get(0).tracker.getEventLink("fullscreen"));
			
			intent.putExtra("referrer"            , interstitial_video_models.get(0).VAST_Model.getReferrer());
			intent.putExtra("production_app_id"   , interstitial_video_models.get(0).VAST_Model.getProductionAppId());
			intent.putExtra("ad_bundle_id"           , interstitial_video_models.get(0).VAST_Model.getBundleId());
			
			_context.startActivity(intent);
			
			EventDispatcher.interstitialVideoOpened();
			
			// This runs while the shown ad is still queued. With a limit of 2 and two ads queued,
			// canLoadInterstitialVideo refuses here. The second call, after removal, then finds a
			// free slot if auto caching is on.
			preLoadInterstitialVideo(_context);
			
			// Remove the ad from the list 
			interstitial_video_models.remove(0);
			
			if (auto_pre_cache_interstitial_video) preLoadInterstitialVideo(_context);
		}
	};
	
	public static void ShowRewardedVideo(Context _context) {
		if (canShowRewardedVideo()) {
			Intent intent = new Intent(_context, TutoAdsRewardedVideo.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
			intent.putExtra("link_to_video"      , rewarded_video_models.get(0).getVideoLink());
			intent.putExtra("link_to_image"      , rewarded_video_models.get(0).getImageLink());
			intent.putExtra("video_duration"     , rewarded_video_models.get(0).getVideoDuration());
		
			intent.putExtra("click_through"      , rewarded_video_models.get(0).getClickThroughLink());
			intent.putExtra("click_through_alternative"     , rewarded_video_models.get(0).getClickThroughAlternativeLink());
			intent.putExtra("is_video_closeable" , is_video_closeable);
			intent.putExtra("video_height" , rewarded_video_models.get(0).video_height);
			intent.putExtra("video_width" , rewarded_video_models.get(0).video_width);
		
			intent.putExtra("event_impression", 		rewarded_video_models.get(0).tracker.getEventLink("base_ad_impression"));
			intent.putExtra("event_open", 				rewarded_video_models.get(0).tracker.getEventLink("open"));
			intent.putExtra("event_close", 				rewarded_video_models.get(0).tracker.getEventLink("close"));
			intent.putExtra("event_click", 				rewarded_video_models.get(0).tracker.getEventLink("base_ad_click"));
			intent.putExtra("event_error",				rewarded_video_models.get(0).tracker.getEventLink("base_ad_error"));
			intent.putExtra("event_video_start",        rewarded_video_models.get(0).tracker.getEventLink("start"));
			intent.putExtra("event_video_first_quartile", rewarded_video_models.get(0).tracker.getEventLink("firstQuartile"));
			intent.putExtra("event_video_midpoint", 	rewarded_video_models.get(0).tracker.getEventLink("midpoint"));
			intent.putExtra("event_video_third_quartile", rewarded_video_models.get(0).tracker.getEventLink("thirdQuartile"));
			intent.putExtra("event_video_completed", 	rewarded_video_models.get(0).tracker.getEventLink("complete"));
			intent.putExtra("event_video_pause", 		rewarded_video_models.get(0).tracker.getEventLink("pause"));
			intent.putExtra("event_video_mute", 		rewarded_video_models.get(0).tracker.getEventLink("mute"));
			intent.putExtra("event_video_fullscreen", 	rewarded_video_models.get(0).tracker.getEventLink("fullscreen"));
				
			intent.putExtra("referrer", 		rewarded_video_models.get(0).VAST_Model.getReferrer());
			intent.putExtra("production_app_id", 	rewarded_video_models.get(0).VAST_Model.getProductionAppId());
			intent.putExtra("ad_bundle_id", 			rewarded_video_models.get(0).VAST_Model.getBundleId());

			// Here the opened event is sent before startActivity, the reverse order of the two
			// interstitial paths.
			EventDispatcher.rewardedVideoOpened();
			
			_context.startActivity(intent);
			
			// As in ShowInterstitialVideo, the shown ad still counts toward the limit at this
			// point, so a load starts only if the queue was below its limit even including that
			// ad.
			preLoadRewardedVideo(_context);
			
			// Remove the ad from the list 
			rewarded_video_models.remove(0);
			
			if (auto_pre_cache_rewarded_video) preLoadRewardedVideo(_context);
		}
	};

	public static void ShowPanel(Activity activity, Context _context, boolean is_portrait) {
		// Delegates to the panel object, which exists only after Init.
		panel_ads.ShowAd(activity, _context, is_portrait);
	};

	public static void HidePanel(Activity activity, Context _context, boolean is_portrait) {
		panel_ads.HideAd(activity, _context, is_portrait);
	};
	// -------------------------------------------------------------------------
	
	
	private static final int getResource(Context context, String name, String type) {
    	// Resources.getIdentifier looks up a resource by name and type in the app's own package
    	// and returns 0 when none matches.
    	return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
	
	// -------------------------------------------------------------------------
	// Auto Caching functions
	// -------------------------------------------------------------------------
	public static void autoPreLoadInterstitials(final Context _context, boolean _auto_pre_cache_interstitials) {
		// The flag is stored first, so a false argument stops an existing loop: its next run sees
		// the flag off and posts nothing more.
		auto_pre_cache_interstitial = _auto_pre_cache_interstitials;
		
		if (auto_pre_cache_interstitial) {
			// Marks the loop as posted, so resumeAdPreCache does not post a second one while this
			// one is alive.
			interstitial_pre_cache_running = true;
			
			final Runnable r = new Runnable() {
			    public void run() {
			    	// Example with a limit of 2: with one ad queued after a success, a load starts
			    	// and the loop runs again in 5 s. With two ads queued, it checks again in 20
			    	// s. After a failure, either branch waits 60 s.
			    	if (auto_pre_cache_interstitial) {
			    		if (interstitial_models.size() < cache_interstitial_limit) {
			    			preLoadInterstitial(_context);
			    			
			    			// The load just started runs on its own thread, so this flag still
			    			// holds the result of the previous finished load.
			    			if (!failed_to_load_interstitial) {
			    				mHandler.postDelayed(this, auto_cache_delay_success);
			    			} else {
			    				mHandler.postDelayed(this, auto_cache_delay_failed);
			    			} 
			    		}
			    		else {
			    			// If the ad failed then give server some time to rest
			    			if (!failed_to_load_interstitial) {
			    				mHandler.postDelayed(this, auto_cache_delay_idle);
			    			} else {
			    				mHandler.postDelayed(this, auto_cache_delay_failed);
			    			} 
			    		}
			    	}
			    }
			}; 
			
			// The first check runs as soon as the handler's thread is free, not after a delay.
			mHandler.post(r);
		}
	};
	
	
	public static void autoPreLoadInterstitialVideo(final Context _context, boolean _auto_pre_cache_interstitial_video) {
		// Same loop as autoPreLoadInterstitials, driven by the interstitial video queue, limit and
		// flags.
		auto_pre_cache_interstitial_video = _auto_pre_cache_interstitial_video;
		
		if (auto_pre_cache_interstitial_video) {
			interstitial_video_pre_cache_running = true;
			
			final Runnable r = new Runnable() {
			    public void run() {
			    	if (auto_pre_cache_interstitial_video) {
			    		if (interstitial_video_models.size() < cache_interstitial_video_limit) {
			    			preLoadInterstitialVideo(_context);
			    			
			    			if (!failed_to_load_interstitial_video) {
			    				mHandler.postDelayed(this, auto_cache_delay_success);
			    			} else {
			    				mHandler.postDelayed(this, auto_cache_delay_failed);
			    			}
			    		}
			    		else {
			    			// If the ad failed then give server some time to rest
			    			if (!failed_to_load_interstitial_video) {
			    				mHandler.postDelayed(this, auto_cache_delay_idle);
			    			} else {
			    				mHandler.postDelayed(this, auto_cache_delay_failed);
			    			}
			    		}
			    	}
			    }
			}; 
			
			mHandler.post(r);
		}
	};
	
	public static void autoPreLoadRewardedVideo(final Context _context, boolean _auto_pre_cache_rewarded_video_video) {
		// Same loop as autoPreLoadInterstitials, driven by the rewarded video queue, limit and
		// flags.
		auto_pre_cache_rewarded_video = _auto_pre_cache_rewarded_video_video;
		
		if (auto_pre_cache_rewarded_video) {
			rewarded_video_pre_cache_running = true;
			
			final Runnable r = new Runnable() {
			    public void run() {
			    	if (auto_pre_cache_rewarded_video) {
			    		if (rewarded_video_models.size() < cache_rewarded_video_limit) {
			    			preLoadRewardedVideo(_context);
			    			
			    			if (!failed_to_load_rewarded_video) {
			    				mHandler.postDelayed(this, auto_cache_delay_success);
			    			} else {
			    				mHandler.postDelayed(this, auto_cache_delay_failed);
			    			}
			    		}
			    		else {
			    			// If the ad failed then give server some time to rest
			    			if (!failed_to_load_rewarded_video) {
			    				mHandler.postDelayed(this, auto_cache_delay_idle);
			    			} else {
			    				mHandler.postDelayed(this, auto_cache_delay_failed);
			    			}
			    		}
			    	}
			    }
			}; 
			
			mHandler.post(r);
		}
	};
	
	public static void autoPreLoadPanel(final Context _context, boolean _auto_pre_cache_panel) {
	};
	// -------------------------------------------------------------------------
	
	// -------------------------------------------------------------------------
	// Handles app pausing
	// -------------------------------------------------------------------------
	public static void appInForegroundRunnable(final Context _context) {
		// Auto-pause caching when app is not active
		final Runnable r = new Runnable() {
		    public void run() {
		    	// resumeAdPreCache posts only loops that are switched on and not already running,
		    	// so repeated foreground polls do not stack duplicate loops.
		    	if (Data.inForeground(_context)) {
		    		resumeAdPreCache(_context);
		    	} else {
		    		pauseAdPreCache();
		    	}
		    	
		    	// The poll repeats every 10 s for as long as this runnable stays on the shared
		    	// handler.
		    	mHandler.postDelayed(this, 10000);
		    }
		}; 
		
		// Each call posts one more self-repeating poll. Init makes one such call.
		mHandler.post(r);
	};
	
	public static void pauseAdPreCache() {
		// Passing null removes every pending callback and message on the shared handler. That
		// covers the caching loops and every other runnable posted to it, including the foreground
		// poll.
		mHandler.removeCallbacksAndMessages(null);
		
		// Flip flags
		interstitial_pre_cache_running = false;
		// With these flags cleared, resumeAdPreCache treats every enabled loop as stopped and may
		// post it again.
		interstitial_video_pre_cache_running = false;
		rewarded_video_pre_cache_running = false;
	};
	
	public static void resumeAdPreCache(Context _context) {
		// Resume the interstitial caching
    	if (auto_pre_cache_interstitial && !interstitial_pre_cache_running) autoPreLoadInterstitials(_context, auto_pre_cache_interstitial);
    	// Resume the rewarded video caching
    	if (auto_pre_cache_rewarded_video && !rewarded_video_pre_cache_running) autoPreLoadRewardedVideo(_context, auto_pre_cache_rewarded_video);
    	// Resume the interstitial video caching
    	if (auto_pre_cache_interstitial_video && !interstitial_video_pre_cache_running) autoPreLoadInterstitialVideo(_context, auto_pre_cache_interstitial_video);
	};
	// -------------------------------------------------------------------------
    

    // -------------------------------------------------------------------------
	// Preloads
	// -------------------------------------------------------------------------
    public static void setConnectionLimit(int _connection_speed_limit) {
        // Read when each model is constructed, so it affects only loads that start after this
        // call.
        connection_speed_limit = _connection_speed_limit;
    };
    
    private static void preLoadInterstitial(Context _context) {
    	// Does nothing when auto caching for this type is off.
    	if (auto_pre_cache_interstitial) LoadInterstitial(_context);
    };
    
    private static void preLoadInterstitialVideo(Context _context) {    	 
    	// This guard is why the unconditional call in ShowInterstitialVideo starts no load when
    	// interstitial video caching is off.
    	if (auto_pre_cache_interstitial_video) LoadInterstitialVideo(_context);
    };
    
    private static void preLoadRewardedVideo(Context _context) {    	
    	if (auto_pre_cache_rewarded_video) LoadRewardedVideo(_context);
    };

    public static void setAutoCacheDelaySuccess(int _auto_cache_delay_ms) {
    	// In milliseconds, and read each time a loop reschedules, so the next run after this call
    	// already uses the new value.
    	auto_cache_delay_success = _auto_cache_delay_ms;
    }
    
    public static void setAutoCacheDelayIdle(int _auto_cache_delay_ms) {
    	auto_cache_delay_idle = _auto_cache_delay_ms;
    }
    
    public static void setAutoCacheDelayFailed(int _auto_cache_delay_ms) {
    	auto_cache_delay_failed = _auto_cache_delay_ms;
    }
    
    // Set the limit for caching interstitials
    public static void setInterstitialCacheLimit(int _cache_limit) {
        // A lower limit does not drop queued ads. It only blocks new loads until the queue shrinks
        // below it.
        cache_interstitial_limit = _cache_limit;
    };
    
    // Set the duration for playing interstitial videos (given in seconds)
    public static void setInterstitialVideoDuration(int _interstitial_video_duration) {
    	// Takes seconds and stores milliseconds, so 7 becomes 7000. An input above 2147483
    	// overflows int.
    	interstitial_video_duration = _interstitial_video_duration;
    	interstitial_video_duration *= 1000;
    };
    
    // Set the limit for caching rewarded videos
    public static void setRewardedVideoCacheLimit(int _cache_limit) {
        cache_rewarded_video_limit = _cache_limit;
    };
    
    // Set the limit for caching interstitial videos
    public static void setInterstitialVideoCacheLimit(int _cache_limit) {
        cache_interstitial_video_limit = _cache_limit;
    };

    public static void setPanelCacheLimit(int _cache_limit) {
    };

	// -------------------------------------------------------------------------
    
    
    // -------------------------------------------------------------------------
	// Conditionals to check against when loading
	// -------------------------------------------------------------------------
    private static boolean canLoadInterstitial() {
		// Three gates, checked in order: Init has finished, no load of this type is running, and
		// the queue is below its limit.
		if (!initialized) {
			return false;
		}
		
    	if (is_loading_interstitial) return false;
    	
    	// Example: a limit of 2 with 2 queued gives 2 <= 2, so no load. A limit of 0 or less
    	// blocks every load.
    	if (cache_interstitial_limit <= interstitial_models.size()) return false;
    	
    	return true;
    }
    
	private static boolean canLoadRewardedVideo() {
		if (!initialized) {
			return false;
		}
		
		if (is_loading_rewarded_video) return false;
    	
    	if (cache_rewarded_video_limit <= rewarded_video_models.size()) return false;
    	
    	return true;
    }
	
	private static boolean canLoadInterstitialVideo() {
		if (!initialized) {
			return false;
		}
		
		if (is_loading_interstitial_video) return false;
    	
    	if (cache_interstitial_video_limit <= interstitial_video_models.size()) return false;
    	
    	return true;
    }

	private static boolean canShowInterstitial() {
		// The head is validated again at show time because validation also checks that its files
		// still exist on disk. An invalid head is removed without being shown, and the not-loaded
		// error is sent only when the queue was empty.
		if (interstitial_models.size() > 0 && isInterstitialModelValid(interstitial_models.get(0))) return true;
		
		if (interstitial_models.size() > 0) interstitial_models.remove(0);
		else EventDispatcher.interstitialError("Interstitial not loaded");
		
		return false;
	}
	
	private static boolean canShowRewardedVideo() {
		// Unlike canShowInterstitial, the not-loaded error is sent both when the queue is empty
		// and after an invalid head is dropped.
		if (rewarded_video_models.size() > 0 && isRewardedVideoModelValid(rewarded_video_models.get(0))) return true;
		
		if (rewarded_video_models.size() > 0) rewarded_video_models.remove(0);
		EventDispatcher.rewardedVideoError("Rewarded video not loaded");
		
		return false;
	}
	
	private static boolean canShowInterstitialVideo() {
		// Same rule as canShowRewardedVideo: an invalid head is dropped, and the error event is
		// sent in both failure cases.
		if (interstitial_video_models.size() > 0 && isInterstitialVideoModelValid(interstitial_video_models.get(0))) return true;
		
		if (interstitial_video_models.size() > 0) interstitial_video_models.remove(0);
		EventDispatcher.interstitialVideoError("Interstitial video not loaded");
		
		return false;
	}
	// -------------------------------------------------------------------------
	
	
	private static String getAdLoadURL(Context _context, int type) {
		// A URL longer than trailing_length is cut to its first 2000 characters. For example, a
		// 2150-character URL loses its last 150, which fall in the Capping lists appended last.
		int leading_length = 0;
		int trailing_length = 2000;
		
		String url = "https://adload.example/v2/load/";
		
		// An unknown type adds neither a path segment nor the "?".
		switch(type) {
			case AD_TYPE_INTERSTITIAL:				
				url += "interstitial?";
				break;
			case AD_TYPE_VIDEO:				
				url += "video?";
				break;
			case AD_TYPE_PANEL:				
				url += "panel?";
				break;
			case AD_TYPE_INTERSTITIAL_VIDEO:				
				url += "interstitial_video?";
				break;
		}
		
		// The Capping lists are appended directly after the parameters, with no separator added
		// here.
		url += getURLParameters(_context, type);
		
		// Add the creative list
		url += Capping.getCreativeList(type);
		
		// Add the campaign list
		url += Capping.getCampaignList(type);

		// Make sure the URL fits within a certain length
		if (url.length() > trailing_length) {
			url = url.substring(leading_length, trailing_length);
		}

		Logger.d("TutoAds", url);
		
		return url;
	};
	
	// Build the device and app query parameters for the ad request
	private static String getURLParameters(Context _context, int type) {
		// Values from Data and Build are concatenated as returned. Only the two app lists were
		// URL-encoded, in Init.
		String params = "bundle_id=" + Data.getBundleID(_context);
		params += "&platform=" + Data.getPlatformName();
		params += "&app_id=" + Data.getProductionID();
		params += "&app_version=" + Data.getAppVersion(_context);
		params += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
		params += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
		params += "&android_version=" + Build.VERSION.RELEASE;
		params += "&android_api_level=" + Build.VERSION.SDK_INT;
		params += "&memory=" + Data.getTotalRAM();
		params += "&opengl_v=" + Data.getOpenGLVersion(_context);
		params += "&screen_h=" + Data.getScreenHeight(_context);
		params += "&screen_w=" + Data.getScreenWidth(_context);
		params += "&screen_dpi=" + Data.getScreenDPI(_context);
		params += "&bundle_ids=" + game_list;
		// Inserted between bundle_ids and bundle_ids_versions with no separator of its own added
		// here.
		params += Capping.getGameList(type);
		params += "&bundle_ids_versions=" + game_version_list;
		
		return params;
	};
	
	// -------------------------------------------------------------------------
	// Validate VAST model before using 
	// -------------------------------------------------------------------------
	private static boolean isInterstitialModelValid(InterstitialModel _interstitial_model) {
		// Checks the interstitial on-disk file
		if (_interstitial_model.getImageLink() != null) {			
			// The image link is treated as a local file path. The ad is valid only if that path is
			// an existing regular file and the click-through link is non-empty. Each failing
			// branch reports to the model's own error tracking link and sends an interstitial
			// error event.
			File check_file = new File(_interstitial_model.getImageLink());
			
			if (check_file.exists() && check_file.exists() && !check_file.isDirectory()) {
				// Check for click through link
				if (_interstitial_model.getClickThroughLink() != null && !_interstitial_model.getClickThroughLink().equals("")) {	
					return true;
				}
				else {
					invalidVastModelError(_interstitial_model, "isInterstitialModelValid", "Interstitial click link is null or empty");
					EventDispatcher.interstitialError("Interstitial click link is null or empty");
				}
			}
			else {
				invalidVastModelError(_interstitial_model, "isInterstitialModelValid", "Interstitial Image does not exist");	
				EventDispatcher.interstitialError("Interstitial Image does not exist");	
			}
		}
		else {
			invalidVastModelError(_interstitial_model, "isInterstitialModelValid", "Interstitial Image link is null");
			EventDispatcher.interstitialError("Interstitial Image link is null");	
		}

		return false;
	}
	
	private static boolean isRewardedVideoModelValid(RewardedVideoModel _rewarded_video_model) {
		// Check if the video file exists
		if (_rewarded_video_model.getVideoLink() != null) {			
			// Checks run in a fixed order: video file, then image file, then click-through link.
			// Only the first failure is reported, so a missing video with a null image link gives
			// just the "file does not exist" error.
			File check_file = new File(_rewarded_video_model.getVideoLink());
			
			if (check_file.exists() && check_file.exists() && !check_file.isDirectory()) {
				
				//  Check if the image file exists
				if (_rewarded_video_model.getImageLink() != null) {
					File check_file_image = new File(_rewarded_video_model.getImageLink());
					
					if (check_file_image.exists() && check_file_image.exists() && !check_file_image.isDirectory()) {
						
						if (_rewarded_video_model.getClickThroughLink() != null && !_rewarded_video_model.getClickThroughLink().equals("")) {					
							return true;
						}
						else {
							invalidVastModelError(_rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video click link is null or empty");
							EventDispatcher.rewardedVideoError("Rewarded Video click link is null or empty");	
						}
					}
					else {
						invalidVastModelError(_rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video image file does not exist");
						EventDispatcher.rewardedVideoError("Rewarded Video image file does not exist");	
					}
				}
				else {
					invalidVastModelError(_rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video image link is null");
					EventDispatcher.rewardedVideoError("Rewarded Video image link is null");	
				}
			}
			else {
				invalidVastModelError(_rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video file does not exist");
				EventDispatcher.rewardedVideoError("Rewarded Video file does not exist");	
			}
		}
		else {
			invalidVastModelError(_rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video link is null");
			EventDispatcher.rewardedVideoError("Rewarded Video link is null");	
		}

		return false;
	}
	
	private static boolean isInterstitialVideoModelValid(InterstitialVideoModel _interstitial_video_model) {
		// Checks the video on-disk file
		if (_interstitial_video_model.getVideoLink() != null) {			
			// The same three checks as the rewarded video validator, reported through the
			// interstitial video events.
			File check_file = new File(_interstitial_video_model.getVideoLink());
			
			if (check_file.exists() && check_file.exists() && !check_file.isDirectory()) {
				// Verify image exists
				if (_interstitial_video_model.getImageLink() != null) {
					// Checks the interstitial on-disk for image file
					File check_file_image = new File(_interstitial_video_model.getImageLink());
					
					if (check_file_image.exists() && check_file_image.exists() && !check_file_image.isDirectory()) {
						// Check for click through link
						if (_interstitial_video_model.getClickThroughLink() != null && !_interstitial_video_model.getClickThroughLink().equals("")) {					
							return true;
						}
						else {
							invalidVastModelError(_interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video click link is null or empty");
							EventDispatcher.interstitialVideoError("Interstitial Video click link is null or empty");		
						}
					}
					else {
						invalidVastModelError(_interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video image file does not exist");
						EventDispatcher.interstitialVideoError("Interstitial Video image file does not exist");	
					}
				}
				else {
					invalidVastModelError(_interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video image link is null");
					EventDispatcher.interstitialVideoError("Interstitial Video image link is null");	
				}
			}
			else {
				invalidVastModelError(_interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video file does not exist");
				EventDispatcher.interstitialVideoError("Interstitial Video file does not exist");	
			}
		}
		else {
			invalidVastModelError(_interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video link is null");
			EventDispatcher.interstitialVideoError("Interstitial Video link is null");	
		}

		return false;
	}
	// -------------------------------------------------------------------------
	
	
	// -------------------------------------------------------------------------
	// Used for deleting files
	// -------------------------------------------------------------------------
	private static void DeleteFileRecursive(File fileOrDirectory) {
		// Children are deleted before their directory because File.delete removes only empty
		// directories. A path that does not exist is not a directory, so only the final delete
		// runs, and it removes nothing.
		if (fileOrDirectory.isDirectory())
		    for (File child : fileOrDirectory.listFiles())
		        DeleteFileRecursive(child);
		
		// The boolean result is ignored, so a file that cannot be removed stays without any
		// report.
		fileOrDirectory.delete();
	};
	// -------------------------------------------------------------------------
	
	
	// -------------------------------------------------------------------------
	// Method to get the error event link
	public static String getErrorEventLink() {
		// Before Init builds the full link, errors go to the bare base endpoint with no app
		// parameters.
		if (error_event_link == null) return BASE_ERROR_EVENT;
		
		return error_event_link;
	};
	
	// Set if the rewarded video's close button
	public static void setCloseableVideo(Boolean _is_video_closeable) {
		// Read at show time, so the value applies to the next rewarded video shown.
		is_video_closeable = _is_video_closeable;
	};
	// -------------------------------------------------------------------------
	
	// -------------------------------------------------------------------------
	// Initialize the error event link from start of game
	private static void generateErrorLink(Context _context) {
		// The result is the base endpoint followed by production_app_id, app_version and platform
		// query parameters, then sdk_major_v=2 and sdk_minor_v=3. The values are not URL-encoded.
		error_event_link = BASE_ERROR_EVENT;
		
		// Add the app ID
		error_event_link += "?production_app_id=" + Data.getProductionID();
				
		// Add the app's version
		error_event_link += "&app_version=" + Data.getAppVersion(_context);
		
		// Add the platform
		error_event_link += "&platform=" + Data.getPlatformName();
		
		// Add the current Adolf major version
		error_event_link += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
		
		// Add the current Adolf minor version
		error_event_link += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
	};
	// -------------------------------------------------------------------------
	
	
	// -------------------------------------------------------------------------
	// Error function to dispatch invalid VAST model error
	private static void invalidVastModelError(AdBaseModel _base_model, String _method, String _message) {
		// The report carries the model's VAST text and no stack trace. It goes to the model's own
		// base_ad_error tracking link rather than the shared error endpoint.
		String error_message = 
			TrackEvent.buildErrorMessage(
				TUTO_ADS_TAG, 
				_method,
				_message, 
				(_base_model != null && _base_model.VAST_Model != null) ? _base_model.VAST_Model.getVastString() : null, 
				null, 
				null
			); 
    		// Dispatch an error event
    		TrackEvent.dispatchEventError(
    			_base_model.tracker.getEventLink("base_ad_error"), 
    			error_message
    		);
	};
	// -------------------------------------------------------------------------
}
