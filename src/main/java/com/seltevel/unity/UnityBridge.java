/*
 * Static entry points called from Unity that mostly forward their arguments unchanged to TutoAds,
 * AdLoader, Capping, EventDispatcher or Logger. init stores UnityPlayer.currentActivity as the
 * context that getContext returns, so getContext gives null until init has run. Panel show and
 * hide are posted to the current Unity activity's UI thread, while every other call runs on the
 * caller's thread. Beyond plain forwarding, only setVastUrl changes a value (it appends a path
 * segment) and getConversionModelJson and getFilters convert results.
 */
package com.seltevel.unity;

import android.app.Activity;
import android.content.Context;

import com.seltevel.ads.TutoAds;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.capping.Capping;
import com.seltevel.ads.models.AdOffset;
import com.seltevel.ads.models.vast.conversions.ConversionModel;
import com.seltevel.events.EventDispatcher;
import com.seltevel.events.IOnConversionModelUpdate;
import com.seltevel.events.IPanelAdEventListener;
import com.seltevel.events.IPlayableAdEventListener;
import com.seltevel.events.IStaticAdEventListener;
import com.seltevel.events.IVideoAdEventListener;
import com.seltevel.events.IVideoInterstitialAdEventListener;
import com.seltevel.utils.ILoggerListener;
import com.seltevel.utils.Logger;
import com.unity3d.player.UnityPlayer;

public final class UnityBridge
{
    /**
     * Set only by init. It holds the Unity activity itself, not Activity.getApplicationContext().
     */
    private static Context application_context;
    /**
     * addFilter, removeFilter and getFilters all go to AdLoader's filter calls.
     */
    public static void addFilter(String _filter)
    {
        AdLoader.addFilter(_filter);
    }
    /**
     * The five add...Listener methods all call the overloaded EventDispatcher.addListener, whose
     * overload is chosen at compile time by the listener's declared interface.
     */
    public static void addPanelAdListener(IPanelAdEventListener _listener)
    {
        EventDispatcher.addListener(_listener);
    }
    public static void addPlayableAdListener(IPlayableAdEventListener _listener)
    {
        EventDispatcher.addListener(_listener);
    }
    public static void addStaticAdListener(IStaticAdEventListener _listener)
    {
        EventDispatcher.addListener(_listener);
    }
    public static void addVideoAdListener(IVideoAdEventListener _listener)
    {
        EventDispatcher.addListener(_listener);
    }
    public static void addVideoInterstitialAdListener(IVideoInterstitialAdEventListener _listener)
    {
        EventDispatcher.addListener(_listener);
    }
    public static Context getContext()
    {
        return application_context;
    }
    /**
     * Returns null when no conversion model has been recorded yet or the last one is empty;
     * otherwise it returns that model's JSON.
     */
    public static String getConversionModelJson() {
        String json = null;
        if(ConversionModel.last_updated_ad_model != null && !ConversionModel.last_updated_ad_model.isEmpty())
        {
            json = ConversionModel.last_updated_ad_model.getJson();
        }
        return json;
    }
    public static String [] getFilters()
    {
        // Copies AdLoader's filter collection into a new String array. Passing a zero-length array
        // lets toArray allocate one of exact size.
        return AdLoader.getFilters().toArray(new String[0]);
    }
    public static String getTargetAdCampaign()
    {
        return AdLoader.getTargetAdCampaign();
    }
    public static void hidePanel(final Activity _activity, final Context _context, final boolean _animated)
    {
        // Runs on the UI thread of UnityPlayer.currentActivity, not of the passed _activity. The
        // parameters are final so the anonymous Runnable can capture them.
        UnityPlayer.currentActivity.runOnUiThread(
            new Runnable()
            {
                public void run()
                {
                    TutoAds.hidePanel(_activity, _context, _animated);
                }
            }
        );
    }
    public static void init()
    {
        // Takes whatever activity Unity currently has, and that same object is later returned by
        // getContext.
        application_context = UnityPlayer.currentActivity;

        TutoAds.init(application_context);
    }
    public static void interstitialVideoDuration(int _seconds)
    {
        // The seconds value is passed on unchanged, with no range check here.
        TutoAds.setInterstitialVideoDuration(_seconds);
    }
    /**
     * Unity-side names differ from TutoAds names: interstitial maps to Static, interstitial video
     * to VideoInterstitial, and rewarded video to Video. The show methods below follow the same
     * mapping.
     */
    public static void loadInterstitial(Context _context)
    {
        TutoAds.loadStatic(_context);
    }
    public static void loadInterstitialVideo(Context _context)
    {
        TutoAds.loadVideoInterstitial(_context);
    }
    /**
     * Unlike showPanel and hidePanel, loading is not posted to the UI thread and runs on the
     * caller's thread.
     */
    public static void loadPanel(final Activity _activity, final Context _context)
    {
        TutoAds.loadPanel(_activity, _context);
    }
    public static void loadPlayable(Context _context)
    {
        TutoAds.loadPlayable(_context);
    }
    public static void loadRewardedVideo(Context _context)
    {
        TutoAds.loadVideo(_context);
    }
    public static void print(String _tag, String _message)
    {
        // Logs under the caller's tag through the library's Logger.
        Logger.d(_tag, _message);
    }
    public static void removeFilter(String _filter)
    {
        AdLoader.removeFilter(_filter);
    }
    public static void setAutoCachePanelState(boolean _state)
    {
        AdLoader.setAutoCachePanelState(_state);
    }
    public static void setAutoCacheStaticState(boolean _state)
    {
        AdLoader.setAutoCacheStaticState(_state);
    }
    public static void setAutoCacheVideoState(boolean _state)
    {
        AdLoader.setAutoCacheVideoState(_state);
    }
    /**
     * The three cache timeouts go to AdLoader as plain ints. Their unit is set by AdLoader, not
     * here.
     */
    public static void setCacheFailedTimeout(int _timeout)
    {
        AdLoader.setCacheFailedTimeout(_timeout);
    }
    public static void setCacheHandleTimeout(int _timeout)
    {
        AdLoader.setCacheHandleTimeout(_timeout);
    }
    public static void setCacheIdleTimeout(int _timeout)
    {
        AdLoader.setCacheIdleTimeout(_timeout);
    }
    public static void setCachePanelLimit(int _limit)
    {
        AdLoader.setCachePanelLimit(_limit);
    }
    public static void setCacheStaticLimit(int _limit)
    {
        AdLoader.setCacheStaticLimit(_limit);
    }
    public static void setCacheVideoLimit(int _limit)
    {
        AdLoader.setCacheVideoLimit(_limit);
    }
    public static void setCachedAdsQueueLimit(int _limit)
    {
        AdLoader.setCachedAdsQueueLimit(_limit);
    }
    public static void setCachedAdsQueueState(boolean _cached_ads_queue_enabled) {
        AdLoader.setCachedAdsQueueState(_cached_ads_queue_enabled);
    }
    /**
     * The capping switches and limits below are static Capping calls and are not tied to any
     * context, so they take no Context argument.
     */
    public static void setCampaignCappingState(boolean _enabled)
    {
        Capping.setCampaignCappingEnabled(_enabled);
    }
    public static void setCampaignInRowCappingState(boolean _enabled)
    {
        Capping.setCampaignsInRowCappingEnabled(_enabled);
    }
    public static void setCampaignMaxLoadsCappingState(boolean _enabled)
    {
        // Named MaxLoads on the Unity side but calls Capping's per-session setter.
        Capping.setMaxCampaignsPerSessionCappingEnabled(_enabled);
    }
    public static void setCampaignsCappedByAdType(boolean _individual)
    {
        Capping.setCampaignsCappedByAdType(_individual);
    }
    public static void setCampaignsInRowLimit(int _times_in_a_row)
    {
        Capping.setCampaignInARow(_times_in_a_row);
    }
    public static void setCappingPerCampaign(int _max_load)
    {
        Capping.setMaxCampaignLoads(_max_load);
    }
    public static void setCappingPerCreative(int _max_load)
    {
        Capping.setMaxCreativeLoads(_max_load);
    }
    public static void setCappingPerGame(int _max_load)
    {
        Capping.setMaxGameLoads(_max_load);
    }
    public static void setCloseableVideo(boolean _closeable_video)
    {
        TutoAds.setCloseableVideo(_closeable_video);
    }
    public static void setConnectionTimeout(int _seconds) {
        AdLoader.setConnectionTimeout(_seconds);
    }
    public static void setConversionModelListener(IOnConversionModelUpdate _listener) {
        EventDispatcher.setConversionModelUpdateListener(_listener);
    }
    public static void setCreativeCappedByAdType(boolean _individual)
    {
        Capping.setCreativesCappedByAdType(_individual);
    }
    public static void setCreativeCappingState(boolean _enabled)
    {
        Capping.setCreativeCappingEnabled(_enabled);
    }
    public static void setCreativeInRowCappingState(boolean _enabled)
    {
        Capping.setCreativeInARowCappingEnabled(_enabled);
    }
    public static void setCreativeInRowLimit(int _times_in_a_row)
    {
        Capping.setCreativeInARow(_times_in_a_row);
    }
    public static void setCreativeMaxLoadsCappingState(boolean _enabled)
    {
        Capping.setMaxCreativePerSessionCappingEnabled(_enabled);
    }
    public static void setDebugMode(boolean _enabled)
    {
        // A direct write to the static Logger.print_debug_logs flag rather than a method call.
        Logger.print_debug_logs = _enabled;
    }
    public static void setGameCappingState(boolean _enabled)
    {
        Capping.setGameCappingEnabled(_enabled);
    }
    public static void setGameInRowCappingState(boolean _enabled)
    {
        Capping.setGameInARowCappingEnabled(_enabled);
    }
    public static void setGameInRowLimit(int _times_in_a_row)
    {
        Capping.setGamesInARow(_times_in_a_row);
    }
    public static void setGameMaxLoadsCappingState(boolean _enabled)
    {
        Capping.setMaxGamePerSessionCappingEnabled(_enabled);
    }
    public static void setGamesCappedByAdType(boolean _individual)
    {
        Capping.setGamesCappedByAdType(_individual);
    }
    public static void setInstallAppTracking(boolean _enabled) {
        // Unity's InstallAppTracking name maps to AdLoader's setInstalledAppsTracking.
        AdLoader.setInstalledAppsTracking(_enabled);
    }
    public static void setInstallTrackingUrl(String _url) {
        // The install-tracking URL goes to TutoAds, while the VAST URL in setVastUrl goes to
        // AdLoader.
        TutoAds.setTrackingUrl(_url);
    }
    public static void setLoggerListener(ILoggerListener _listener) {
        Logger.setListener(_listener);
    }
    public static void setSingularEnabled(boolean _enabled) {
        // Like setDebugMode, this writes a static flag on TutoAds directly.
        TutoAds.singular_enabled = _enabled;
    }
    public static void setTargetAdCampaign(String _campaign_id)
    {
        AdLoader.setTargetAdCampaign(_campaign_id);
    }
    public static void setVastUrl(String _url) {
        // Appends "v6/" to the given base, so a base ending in "/", such as "ads/", becomes
        // "ads/v6/". A base without a trailing slash gets "v6/" joined onto its last segment.
        AdLoader.setVastUrl(_url + "v6/");
    }
    /**
     * The showCached methods call TutoAds' showCached variants, separate from the plain show calls
     * further down.
     */
    public static void showCachedInterstitial(Context _context)
    {
        TutoAds.showCachedStatic(_context);
    }
    public static void showCachedInterstitialVideo(Context _context)
    {
        TutoAds.showCachedVideoInterstitial(_context);
    }
    public static void showCachedPlayable(Context _context)
    {
        TutoAds.showCachedPlayable(_context);
    }
    public static void showCachedRewardedVideo(Context _context)
    {
        TutoAds.showCachedVideo(_context);
    }
    public static void showInterstitial(Context _context)
    {
        TutoAds.showStatic(_context);
    }
    public static void showInterstitialVideo(Context _context)
    {
        TutoAds.showVideoInterstitial(_context);
    }
    public static void showPanel(final Activity _activity, final Context _context, final boolean _animated, final AdOffset _offset)
    {
        // Posted to the UI thread in the same way as hidePanel. _offset is passed through to
        // TutoAds unchanged.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                TutoAds.showPanel(_activity, _context, _animated, _offset);
            }
        });
    }
    public static void showPlayable(Context _context)
    {
        TutoAds.showPlayable(_context);
    }
    public static void showRewardedVideo(Context _context)
    {
        TutoAds.showVideo(_context);
    }
}
