/*
 * Static entry point to the ad SDK. Initialization clears the external ad cache directory, starts
 * AdLoader, marks the SDK initialized and reports an install to the tracking URL. Until then,
 * every load, show and hide method does nothing, and the show methods return null. Load methods
 * ask AdLoader to fetch an ad by a numeric type code. Show methods take a model from AdLoader,
 * build a launch Intent through the matching factory, start the activity and report open or error
 * through EventDispatcher. The panel instead keeps one shared Panel controller that is reused
 * until it reports CLOSED.
 */
package com.seltevel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ads.activity.panel.Panel;
import com.seltevel.ads.activityfactory.InterstitialVideoFactory;
import com.seltevel.ads.activityfactory.PanelFactory;
import com.seltevel.ads.activityfactory.PlayableFactory;
import com.seltevel.ads.activityfactory.RewardedVideoFactory;
import com.seltevel.ads.activityfactory.StaticFactory;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdEventData;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.AdOffset;
import com.seltevel.ads.models.ITrackEvent;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.events.InstallTracker;
import com.seltevel.tools.utils.FileUtils;

public class TutoAds {

    public static final int MAJOR_VERSION = 6;
    public static final int MINOR_VERSION = 0;

    /**
     * Normally set by init, but dispatchEvent creates a default TrackEvent when it is still null,
     * so dispatching before init does not dereference null.
     */
    public static ITrackEvent tracker;
    /**
     * Set only at the end of init(context, tracker), so an exception from the cache cleanup or
     * AdLoader.init leaves it false.
     */
    public static boolean initialized = false;
    /**
     * Nothing in this class sets this flag; AdActivityBase reads it to decide whether impression
     * and click URLs also go to third-party links.
     */
    public static boolean singular_enabled = false;

    /**
     * CLOSEABLE VIDEO
     */
    public static Boolean is_video_closeable = false;

    /**
     * Possible video interstitial duration (in ms)
     */
    public static int video_interstitial_duration = 5 * 1000;

    /**
     * showPanel replaces this only when it is null or CLOSED; hidePanel acts on whatever it holds.
     */
    private static Panel panel_controller;

    /**
     * Read once, inside init, so setTrackingUrl affects the install report only if called before
     * init.
     */
    private static String tracking_url = "https://tracking.adnetwork.example/v3/install?";

    public static void dispatchEvent(AdEventData event_data) {
        if (tracker == null) {
            tracker = new TrackEvent();
        }
        tracker.dispatchEvent(event_data);
    }

    /**
     * The activity and context parameters are unused; the call is a no-op if no panel has been
     * shown yet.
     */
    public static void hidePanel(Activity activity, Context context, boolean animated) {
        if (!initialized) {
            return;
        }
        if (panel_controller == null) {
            return;
        }
        panel_controller.hideAd(animated);
    }

    /**
     * Called when SDK initializes
     */
    public static void init(Context context) {
        // Uses a default TrackEvent as the stats tracker.
        init(context, new TrackEvent());
    }

    /**
     * @param context - Android app context
     * @param tracker - Used to track ad stats event
     */
    public static void init(Context context, ITrackEvent tracker) {
        // The tracker is assigned before loading starts. This lets events raised while AdLoader
        // initializes reach this tracker rather than a lazily created default.
        TutoAds.tracker = tracker;

        //delete cache directory of ads.
        FileUtils.deleteRecursive(context.getExternalCacheDir(), "TutoAds", "TutoAds:init", "TutoAds");

        // Starts to load ads.
        AdLoader.init(context);

        initialized = true;
        // Runs after initialized is set and uses whatever tracking_url holds at this moment.
        InstallTracker.track(context, tracking_url, InstallTracker.UTMSource.TutoADS);
    }

    public static void loadPanel(Activity activity, Context context) {
        if (!initialized) {
            return;
        }
        // Type codes for loadAd: 3 panel, 4 playable, 0 static, 1 rewarded video, 2 video
        // interstitial. These match the codes the show methods pass when they auto-cache again.
        AdLoader.loadAd(context, 3);
    }

    public static void loadPlayable(Context context) {
        if (!initialized) {
            return;
        }
        AdLoader.loadAd(context, 4);
    }

    public static void loadStatic(Context context) {
        if (!initialized) {
            return;
        }
        AdLoader.loadAd(context, 0);
    }

    public static void loadVideo(Context context) {
        if (!initialized) {
            return;
        }
        AdLoader.loadAd(context, 1);
    }

    public static void loadVideoInterstitial(Context context) {
        if (!initialized) {
            return;
        }
        AdLoader.loadAd(context, 2);
    }

    public static void setCloseableVideo(Boolean is_video_closeable) {
        TutoAds.is_video_closeable = is_video_closeable;
    }

    public static void setInterstitialVideoDuration(int duration) {
        // Takes seconds and stores milliseconds, for example 5 becomes 5000, the same as the
        // default.
        video_interstitial_duration = duration * 1000;
    }

    public static void setTrackingUrl(String tracking_url) {
        TutoAds.tracking_url = tracking_url;
    }

    /**
     * The cached variants read getCachedShownAdModel instead of getAdModel. They return nothing
     * and never request a replacement ad.
     */
    public static void showCachedPlayable(Context context) {
        if (!initialized) {
            return;
        }
        AdModel ad_model = AdLoader.getCachedShownAdModel(AdLoader.AD_TYPE_PLAYABLE);
        if (ad_model == null) {
            EventDispatcher.playableError("Playable ad not cached");
            return;
        }
        Intent intent = PlayableFactory.getActivityIntent(context, ad_model);
        // Here the open event fires before the activity starts; the static and interstitial
        // variants start the activity first.
        EventDispatcher.playableOpened();
        context.startActivity(intent);
    }

    public static void showCachedStatic(Context context) {
        if (!initialized) {
            return;
        }
        AdModel ad_model = AdLoader.getCachedShownAdModel(AdLoader.AD_TYPE_STATIC);
        if (ad_model == null) {
            EventDispatcher.staticError("Interstitial not cached");
            return;
        }
        Intent intent = StaticFactory.getActivityIntent(context, ad_model);
        context.startActivity(intent);
        EventDispatcher.staticOpened();
    }

    public static void showCachedVideo(Context context) {
        if (!initialized) {
            return;
        }
        AdModel ad_model = AdLoader.getCachedShownAdModel(AdLoader.AD_TYPE_VIDEO);
        if (ad_model == null) {
            EventDispatcher.videoError("Rewarded video not cached");
            return;
        }
        Intent intent = RewardedVideoFactory.getActivityIntent(context, ad_model);
        EventDispatcher.videoOpened();
        context.startActivity(intent);

    }

    public static void showCachedVideoInterstitial(Context context) {
        if (!initialized) {
            return;
        }
        AdModel ad_model = AdLoader.getCachedShownAdModel(AdLoader.AD_TYPE_VIDEO_INTERSTITIAL);
        if (ad_model == null) {
            EventDispatcher.videoInterstitialError("Interstitial video not cached");
            return;
        }
        Intent intent = InterstitialVideoFactory.getActivityIntent(context, ad_model);
        context.startActivity(intent);
        EventDispatcher.videoInterstitialOpened();
    }

    public static void showPanel(Activity activity, Context context, boolean animated, AdOffset offset) {
        if (!initialized) {
            return;
        }
        // An open panel is not rebuilt. It gets the new offset and is shown again with the same
        // ad, and no new model is fetched until it reaches CLOSED.
        if (panel_controller == null || panel_controller.state == Panel.State.CLOSED) {

            AdModel ad_model = AdLoader.getAdModel(AdLoader.AD_TYPE_PANEL);
            if (ad_model == null) {
                EventDispatcher.panelError("Panel ad not loaded");
                return;
            }
            // The controller is built with the activity passed on this call and is kept for later
            // showPanel and hidePanel calls.
            panel_controller = PanelFactory.GetController(activity, ad_model);
        }

        panel_controller.setOffset(offset);
        panel_controller.showAd(animated);
    }

    /**
     * Returns the model that was shown, or null when the SDK is not initialized or no playable is
     * loaded; playables are not auto-cached again.
     */
    public static AdModel showPlayable(Context context) {
        if (!initialized) {
            return null;
        }
        AdModel ad_model = AdLoader.getAdModel(AdLoader.AD_TYPE_PLAYABLE);
        if (ad_model == null) {
            EventDispatcher.playableError("Playable ad not loaded");
            return null;
        }
        Intent intent = PlayableFactory.getActivityIntent(context, ad_model);
        EventDispatcher.playableOpened();
        context.startActivity(intent);
        return ad_model;
    }

    public static AdModel showStatic(Context context) {
        if (!initialized) {
            return null;
        }
        AdModel ad_model = AdLoader.getAdModel(AdLoader.AD_TYPE_STATIC);
        if (ad_model == null) {
            EventDispatcher.staticError("Interstitial not loaded");
            return null;
        }
        Intent intent = StaticFactory.getActivityIntent(context, ad_model);
        context.startActivity(intent);
        EventDispatcher.staticOpened();
        // After showing, another static ad is requested when AdLoader allows auto-caching, so the
        // next showStatic may find one loaded.
        if (AdLoader.canAutoCacheStatic()) {
            AdLoader.loadAd(context, 0);
        }
        return ad_model;
    }

    public static AdModel showVideo(Context context) {
        if (!initialized) {
            return null;
        }
        AdModel ad_model = AdLoader.getAdModel(AdLoader.AD_TYPE_VIDEO);
        if (ad_model == null) {
            EventDispatcher.videoError("Rewarded video not loaded");
            return null;
        }
        Intent intent = RewardedVideoFactory.getActivityIntent(context, ad_model);
        EventDispatcher.videoOpened();
        context.startActivity(intent);
        if (AdLoader.canAutoCacheVideo()) {
            AdLoader.loadAd(context, 1);
        }
        return ad_model;
    }

    public static AdModel showVideoInterstitial(Context context) {
        if (!initialized) {
            return null;
        }
        AdModel ad_model = AdLoader.getAdModel(AdLoader.AD_TYPE_VIDEO_INTERSTITIAL);
        if (ad_model == null) {
            EventDispatcher.videoInterstitialError("Interstitial video not loaded");
            return null;
        }
        Intent intent = InterstitialVideoFactory.getActivityIntent(context, ad_model);
        context.startActivity(intent);
        EventDispatcher.videoInterstitialOpened();
        // The interstitial video checks the same canAutoCacheVideo flag as the rewarded video, but
        // reloads with code 2.
        if (AdLoader.canAutoCacheVideo()) {
            AdLoader.loadAd(context, 2);
        }
        return ad_model;
    }
}
