/*
 * Keeps a process-wide cache of downloaded ads for each ad type. It fetches VAST XML over HTTP on
 * background threads and hands ready ads to callers. init creates the lists, the filter set and
 * the installed-app list, then starts a loop that runs once a second. Each tick refreshes a
 * foreground flag through handleCache and, after an idle period, calls loadAd for each auto-cached
 * type. loadAd checks the type's load state and cache limit, marks the type as loading and starts
 * a thread that builds the request, parses the response, validates files and click links, stores
 * the model and records capping data. getAdModel removes and returns a queued ad, while
 * getCachedShownAdModel rotates through a second list of kept ads that can be replayed; both lists
 * stay null until init runs.
 */
package com.seltevel.ads.adloader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.seltevel.ads.capping.Capping;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.ads.models.vast.VASTParser;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.utils.Data;
import com.seltevel.tools.utils.DataStructures.AppData;
import com.seltevel.tools.utils.InstalledAppsUtils;
import com.seltevel.utils.Logger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class AdLoader {
    /**
     * Ad type codes. Video and video interstitial are one group for counting, limits and
     * selection, while static, panel and playable are each counted on their own.
     */
    public static final int AD_TYPE_STATIC = 0;
    public static final int AD_TYPE_VIDEO = 1;
    public static final int AD_TYPE_VIDEO_INTERSTITIAL = 2;
    public static final int AD_TYPE_PANEL = 3;
    public static final int AD_TYPE_PLAYABLE = 4;
    /**
     * Size variant passed to each AdModel. init replaces the SLOW default with CONNECTION_MEDIUM.
     */
    public static final String CONNECTION_SLOW = "small";
    public static final String CONNECTION_MEDIUM = "large";
    public static final String CONNECTION_HIGH = "original";
    /**
     * Ads loaded and not yet taken by getAdModel. Loader threads add to it and callers remove from
     * it, both under the class lock.
     */
    private static ArrayList<AdModel> ad_models;
    /**
     * Ads kept for replay, at most cached_shown_ads_limit per type group. It can hold the same
     * instances as ad_models.
     */
    private static ArrayList<AdModel> cached_shown_ad_models;
    /**
     * One rotation counter shared by every type, advanced on each successful getCachedShownAdModel
     * call.
     */
    private static int shown_cached_ads_counter;
    private static int cache_static_limit = 1;
    private static int cache_video_limit = 1;
    private static int cache_panel_limit = 1;
    private static int cache_playable_limit = 1;
    private static boolean auto_cache_static = false;
    private static boolean auto_cache_video = false;
    private static boolean auto_cache_panel = false;
    private static boolean cache_shown_ads = true;
    private static int cached_shown_ads_limit = 1;
    private static boolean is_caching_allowed = false;
    private static boolean installed_apps_tracking = true;
    /**
     * The timers count ticks of the update loop, which runs about once a second, so these timeouts
     * are in seconds. cache_handle_timer is never reset, so after cache_handle_timeout ticks
     * handleCache re-checks the foreground state on every tick.
     */
    private static int cache_handle_timeout = 5;
    private static int cache_handle_timer = 0;
    /**
     * init sets cache_idle_timer equal to cache_idle_timeout, so the first tick that allows
     * caching pushes it past the timeout and starts auto-caching at once. With the default 20, the
     * timer goes from 20 to 21, which is greater than 20.
     */
    private static int cache_idle_timeout = 20;
    private static int cache_idle_timer = 0;
    /**
     * Seconds, exposed only through getLoadFailedTimeout.
     */
    private static int cache_failed_timeout = 60;
    private static String vast_load_url = "https://get.tutoads.tv/v3/load/";
    /**
     * An empty or null target is left out of the request.
     */
    private static String target_campaign = "";
    private static String target_creatives = "";
    private static Context context;
    private static String connection_speed = CONNECTION_SLOW;
    /**
     * Milliseconds, used for both the connect and the read timeout of each VAST request.
     */
    private static int connection_timeout = 30 * 1000;
    /**
     * Joined with ';' into the ad_filters request parameter.
     */
    private static Set<String> ad_filters;
    /**
     * Semicolon-joined ids of installed apps, built once in init.
     */
    private static String game_id_list = "";
    private static Handler handler;
    /**
     * Re-posts itself every 1000 ms on the handler created in init, so it keeps running on that
     * handler's looper thread. handleCache runs first so that is_caching_allowed is current before
     * the idle check.
     */
    static final Runnable update = new Runnable() {
        public void run() {
            handleCache(context);
            if (is_caching_allowed) {
                cache_idle_timer += 1;
                // The check is strictly greater. After a reset to 0 the loads fire on the 21st
                // allowed tick when the timeout is 20. Playable ads have no auto-cache here.
                if (cache_idle_timer > cache_idle_timeout) {
                    if (auto_cache_static) {
                        loadAd(context, AD_TYPE_STATIC);
                    }
                    if (auto_cache_video) {
                        loadAd(context, AD_TYPE_VIDEO);
                    }
                    if (auto_cache_panel) {
                        loadAd(context, AD_TYPE_PANEL);
                    }
                    // Resets whether or not any load actually started, because loadAd itself skips
                    // a type that is already loading or full.
                    cache_idle_timer = 0;
                }
            }
            // Schedules the next tick only after this one has finished.
            handler.postDelayed(update, 1000);
        }
    };
    /**
     * Loading needs the type's load state to be NONE and its cached count to be below its limit.
     * Video and video interstitial share one count and cache_video_limit.
     */
    private static boolean canLoadAd(int ad_type) {
        // A count of -1 means counting threw, for example on a list that is still null before
        // init, so loading is refused.
        int count = getCachedAdsCount(ad_type);
        if (count < 0) {
            return false;
        }
        switch (ad_type) {
            case AD_TYPE_STATIC:
                if (AdLoadState.getAdLoadState(ad_type) == AdLoadState.NONE && count < cache_static_limit) {
                    return true;
                }
                break;
            case AD_TYPE_VIDEO:
            case AD_TYPE_VIDEO_INTERSTITIAL:
                if (AdLoadState.getAdLoadState(ad_type) == AdLoadState.NONE && count < cache_video_limit) {
                    return true;
                }
                break;
            case AD_TYPE_PANEL:
                if (AdLoadState.getAdLoadState(ad_type) == AdLoadState.NONE && count < cache_panel_limit) {
                    return true;
                }
                break;
            case AD_TYPE_PLAYABLE:
                if (AdLoadState.getAdLoadState(ad_type) == AdLoadState.NONE && count < cache_playable_limit) {
                    return true;
                }
                break;
            // Unknown type codes never load.
            default:
                return false;
        }
        return false;
    }

    /**
     * Only a non-empty regular file counts. File.length is 0 for a missing file, so a missing or
     * zero-length file and a directory all return false.
     */
    private static Boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file != null && file.length() > 0 && !file.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Counts only ads waiting in ad_models, not the replay list.
     */
    public static synchronized int getCachedAdsCount(int ad_type) {
        return getCachedAdsCount(ad_models, ad_type);
    }

    /**
     * Counts the entries in the given list that belong to the requested type group, and an unknown
     * type counts 0. Any exception, including a null list, returns -1.
     */
    private static int getCachedAdsCount(ArrayList<AdModel> ad_model_list, int ad_type) {
        try {
            int count = 0;
            for (int i = 0; i < ad_model_list.size(); i++) {
                switch (ad_type) {
                    case AD_TYPE_STATIC:
                        if (ad_model_list.get(i).adType() == AD_TYPE_STATIC) {
                            count++;
                        }
                        break;
                    case AD_TYPE_VIDEO:
                    case AD_TYPE_VIDEO_INTERSTITIAL:
                        if (ad_model_list.get(i).adType() == AD_TYPE_VIDEO || ad_model_list.get(i).adType() == AD_TYPE_VIDEO_INTERSTITIAL) {
                            count++;
                        }
                        break;
                    case AD_TYPE_PANEL:
                        if (ad_model_list.get(i).adType() == AD_TYPE_PANEL) {
                            count++;
                        }
                        break;
                    case AD_TYPE_PLAYABLE:
                        if (ad_model_list.get(i).adType() == AD_TYPE_PLAYABLE) {
                            count++;
                        }
                        break;
                }
            }
            return count;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Joins the filters and then drops the trailing separator, so {a, b} becomes "a;b;" and then
     * "a;b". The empty check keeps substring from getting an end index of -1. The order follows
     * HashSet iteration.
     */
    private static synchronized String getAdFilterParameters() {
        if (ad_filters.isEmpty()) {
            return "";
        }
        StringBuilder content = new StringBuilder();
        for (String filter : ad_filters) {
            content.append(filter).append(";");
        }
        return content.substring(0, content.length() - 1);
    }

    /**
     * Appends the type's path segment to the base URL, and an unknown type leaves the base
     * unchanged. The 2000-character cap covers only the base and segment, because the query string
     * is appended afterwards.
     */
    private static String getAdLoadURL(Context context, int ad_type) {
        String url = vast_load_url;
        switch (ad_type) {
            case AD_TYPE_STATIC:
                url += "interstitial";
                break;
            case AD_TYPE_VIDEO:
            case AD_TYPE_VIDEO_INTERSTITIAL:
                url += "video";
                break;
            case AD_TYPE_PANEL:
                url += "panel";
                break;
            case AD_TYPE_PLAYABLE:
                url += "playable";
                break;
            default:
                break;
        }
        if (url.length() > 2000) {
            return url.substring(0, 2000);
        }
        return url;
    }

    /**
     * Puts the installed-app ids ahead of the capping list. For example, "a;b" and "c" give
     * "a;b;c". With tracking off or no installed ids, only the capping list is returned.
     */
    private static String getGameList(int ad_type) {
        String tracking_list = Capping.getGameList(ad_type);
        if (installed_apps_tracking && !game_id_list.isEmpty()) {
            if (tracking_list.isEmpty()) {
                tracking_list = game_id_list;
            } else {
                tracking_list = game_id_list + ";" + tracking_list;
            }
        }
        return tracking_list;
    }

    private static String getURLParameters(Context context, int ad_type) {
        String tracking_list = getGameList(ad_type);
        // The creative and campaign lists from Capping are appended exactly as returned, with no
        // separator added here.
        StringBuilder parameters = new StringBuilder("platform=" + Data.getPlatformName() + "&app_id=" + Data.getAppId(context) + "&app_version=" + Data.getAppVersion(context) + "&sdk_minor_v=" + 0 + "&android_version=" + Build.VERSION.RELEASE + "&android_api_level=" + Build.VERSION.SDK_INT + "&memory=" + Data.getTotalRAM() + "&opengl_v=" + Data.getOpenGLVersion(context) + "&screen_h=" + Data.getScreenHeight(context) + "&screen_w=" + Data.getScreenWidth(context) + "&screen_dpi=" + Data.getScreenDPI(context) + Capping.getCreativeList(ad_type) + Capping.getCampaignList(ad_type));
        if (!tracking_list.isEmpty()) {
            parameters.append("&app_ids=").append(tracking_list);
        }
        // Needs ad_filters to be non-null, which init ensures.
        if (!ad_filters.isEmpty()) {
            parameters.append("&ad_filters=").append(getAdFilterParameters());
        }
        if (target_campaign != null && !target_campaign.isEmpty()) {
            parameters.append("&get_campaign_by_id=").append(target_campaign);
        }
        if (target_creatives != null && !target_creatives.isEmpty()) {
            parameters.append("&ad_creative_ids=").append(target_creatives);
        }
        return parameters.toString();
    }

    /**
     * Sends a GET request, parses the body as XML and builds a VASTModel. Any failure is logged
     * and returns null, which the caller reports as a broken VAST structure. The connection is
     * always closed in finally.
     */
    private static VASTModel getVastModel(String url) {
        HttpURLConnection connection = null;
        VASTModel model = null;
        try {
            Logger.d("TutoAds", "URL:\n" + url);
            URL connection_url = new URL(url);
            connection = (HttpURLConnection) connection_url.openConnection();
            connection.setConnectTimeout(connection_timeout);
            connection.setReadTimeout(connection_timeout);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turns off entity expansion and external entities so the parser does not fetch or
            // expand them from the response. A parser that rejects the features keeps its
            // defaults.
            dbf.setExpandEntityReferences(false);
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(connection.getInputStream());
            // Merges adjacent text nodes before VASTParser walks the tree.
            doc.getDocumentElement().normalize();
            model = VASTParser.Parse(doc);
        } catch (Exception ex) {
            Logger.d("TutoAds", "Stacktrace: \n" + Log.getStackTraceString(ex));
            Logger.d("TutoAds", "AdLoader: Failed to load VAST url: " + url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return model;
    }

    /**
     * Records the loaded ad's creative, campaign and app id with Capping under its type.
     */
    private static void addCappingParams(int adType, int creativeId, int campaignId, String appId) {
        Capping.addCreative(creativeId, adType);
        Capping.addCampaign(campaignId, adType);
        Capping.addGame(appId, adType);
    }

    public static boolean canAutoCachePanel() {
        return auto_cache_panel;
    }

    public static boolean canAutoCacheStatic() {
        return auto_cache_static;
    }

    public static boolean canAutoCacheVideo() {
        return auto_cache_video;
    }

    /** A copy, taken under the class lock that guards the filters. */
    public static synchronized Set<String> getFilters() {
        return new HashSet<String>(ad_filters);
    }

    public static int getLoadFailedTimeout() {
        return cache_failed_timeout;
    }

    /**
     * Returns the index of the first matching entry, which is the oldest because entries are
     * appended, or -1 if none matches. cacheShownAd uses it to pick what to evict.
     */
    private static int getFirstAdIndexInCollection(ArrayList<AdModel> ad_model_list, int ad_type) {
        for (int i = 0; i < ad_model_list.size(); i++) {
            switch (ad_type) {
                case AD_TYPE_STATIC:
                    if (ad_model_list.get(i).adType() == AD_TYPE_STATIC) {
                        return i;
                    }
                    break;
                case AD_TYPE_VIDEO:
                case AD_TYPE_VIDEO_INTERSTITIAL:
                    if (ad_model_list.get(i).adType() == AD_TYPE_VIDEO || ad_model_list.get(i).adType() == AD_TYPE_VIDEO_INTERSTITIAL) {
                        return i;
                    }
                    break;
                case AD_TYPE_PANEL:
                    if (ad_model_list.get(i).adType() == AD_TYPE_PANEL) {
                        return i;
                    }
                    break;
                case AD_TYPE_PLAYABLE:
                    if (ad_model_list.get(i).adType() == AD_TYPE_PLAYABLE) {
                        return i;
                    }
                    break;
            }
        }
        return -1;
    }

    public static String getTargetAdCampaign() {
        return target_campaign;
    }

    public static String getTargetAdCreatives() {
        return target_creatives;
    }

    /**
     * Walks backwards so a removal does not shift indices that have not been visited yet.
     * isAdModelValid may send an error event for each model it rejects.
     */
    private static void removeInvalidAdModels(ArrayList<AdModel> collection) {
        for (int i = collection.size() - 1; i >= 0; i--) {
            if (!isAdModelValid(collection.get(i))) {
                collection.remove(i);
            }
        }
    }

    /**
     * Walks from the end, so it returns the most recently added match rather than the oldest, or
     * null if nothing matches.
     */
    private static AdModel selectFirstAdModelByTypes(ArrayList<AdModel> collection, int... ad_types) {
        for (int i = collection.size() - 1; i >= 0; i--) {
            AdModel model = collection.get(i);
            for (int ad_type : ad_types) {
                if (model.adType() == ad_type) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Collects every match, newest first.
     */
    private static ArrayList<AdModel> selectAdModelsByTypes(ArrayList<AdModel> collection, int... ad_types) {
        ArrayList<AdModel> models = new ArrayList<>();
        for (int i = collection.size() - 1; i >= 0; i--) {
            AdModel model = collection.get(i);
            for (int ad_type : ad_types) {
                if (model.adType() == ad_type) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Keeps at most cached_shown_ads_limit models per type group, and evicts the oldest matching
     * entry when the group is full. An evicted ad already marked shown, or still queued in
     * ad_models, only gets flagged to delete its files after closing, because it may be on screen
     * or shown later. Any other evicted ad loses its files immediately.
     */
    private static void cacheShownAd(AdModel adModel) {
        // Only called inside the synchronized block in loadVastXmlOnOtherThread, so the
        // ad_models.contains check sees a consistent list.
        int ad_type = adModel.adType();
        // The count covers the whole type group. With a limit of 1 and one video already kept,
        // that video is evicted before the new one is appended.
        if (getCachedShownAdsCount(ad_type) >= cached_shown_ads_limit) {
            int old_ad_index = getFirstAdIndexInCollection(cached_shown_ad_models, ad_type);
            if (old_ad_index > -1) {
                AdModel removed_ad = cached_shown_ad_models.remove(old_ad_index);
                if (removed_ad.getIsShownState() || ad_models.contains(removed_ad)) {
                    removed_ad.setShouldDeleteFilesAfterClosingAd(true);
                } else {
                    removed_ad.deleteAllMediaFiles();
                }
            }
        }
        // The new entry is kept for replay, so closing it must not delete its files.
        adModel.setShouldDeleteFilesAfterClosingAd(false);
        cached_shown_ad_models.add(adModel);
        EventDispatcher.sendAdCachedEvent(ad_type);
    }

    /**
     * Skips apps with a null id, and logs and skips any app whose id lookup throws. With no apps
     * the list becomes "". It runs only from init, so apps installed later are not included.
     */
    private static void generateGameLists(Context context) {
        ArrayList<AppData> game_list = InstalledAppsUtils.getAppList(context);
        List<String> new_app_ids = new ArrayList<>();
        for (AppData app : game_list) {
            try {
                String appId = app.getAppId();
                if (appId != null) {
                    new_app_ids.add(appId);
                }
            } catch (Exception e) {
                Logger.d("TutoAds", "AdLoader: Failed to get game list.");
            }
        }
        game_id_list = String.join(";", new_app_ids);
    }

    /**
     * Static and unknown types share the static branch through default. A panel needs either an
     * image or a video file. A video needs its video file plus one of its two video click links.
     * The other types check their links with isValidClickThrough. Most failures send an error
     * event, but a null model fails silently.
     */
    private static boolean isAdModelValid(AdModel ad_model) {
        if (ad_model == null) {
            return false;
        }
        switch (ad_model.adType()) {
            case AD_TYPE_STATIC:
            default:
                if (!isValidClickThrough(ad_model)) {
                    return false;
                }
                if (fileExists(ad_model.getImageLink())) {
                    return true;
                }
                EventDispatcher.sendErrorEvent(ad_model.adType(), "AdLoader: AdType: " + ad_model.adType() + " Ad static resources are missing.");
                break;
            case AD_TYPE_PANEL:
                if (!isValidClickThrough(ad_model)) {
                    return false;
                }
                if (!fileExists(ad_model.getImageLink()) && !fileExists(ad_model.getVideoLink())) {
                    EventDispatcher.sendErrorEvent(ad_model.adType(), "AdLoader: AdType: " + ad_model.adType() + " Ad Panel files don't exist");
                    return false;
                }
                return true;
            case AD_TYPE_PLAYABLE:
                if (!isValidClickThrough(ad_model)) {
                    return false;
                }
                if (fileExists(ad_model.getPlayableLink())) {
                    return true;
                }
                EventDispatcher.sendErrorEvent(ad_model.adType(), "AdLoader: AdType: " + ad_model.adType() + " Ad Playable files doesn't exist");
                break;
            case AD_TYPE_VIDEO:
            case AD_TYPE_VIDEO_INTERSTITIAL:
                if (!fileExists(ad_model.getVideoLink())) {
                    EventDispatcher.sendErrorEvent(ad_model.adType(), "AdLoader: AdType: " + ad_model.adType() + " Ad Video files doesn't exist");
                    return false;
                }
                // Video ads are checked against their own video click links, not the general ones.
                if ((ad_model.getClickThroughVideoLink() == null || ad_model.getClickThroughVideoLink().equals("")) && (ad_model.getClickThroughVideoInterstitialLink() == null || ad_model.getClickThroughVideoInterstitialLink().equals(""))) {
                    EventDispatcher.sendErrorEvent(ad_model.adType(), "AdLoader: AdType: " + ad_model.adType() + " Ad click links is null or empty");
                    return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Passes when either the main or the alternative link is non-empty. Otherwise it sends an
     * error event and fails.
     */
    private static Boolean isValidClickThrough(AdModel ad_model) {
        String ad_click_link = ad_model.getClickThroughLink();
        String ad_click_alternative_link = ad_model.getClickThroughAlternativeLink();
        int ad_type = ad_model.adType();
        if ((ad_click_link != null && !ad_click_link.equals("")) || (ad_click_alternative_link != null && !ad_click_alternative_link.equals(""))) {
            return true;
        }
        EventDispatcher.sendErrorEvent(ad_type, "AdLoader: AdType: " + ad_type + " Ad click links is null or empty");
        return false;
    }

    /**
     * Runs on the thread started by loadAd. Every exit leaves the type's load state set: failed on
     * a null VAST, no fill, an invalid model or an exception, and reset on success. canLoadAd
     * accepts only NONE, so each of these outcomes decides whether the next loadAd can start.
     */
    private static void loadVastXmlOnOtherThread(Context context, int ad_type) {
        // For a video ad this gives the base, then "video", then "?", then "platform=..." and the
        // other parameters.
        String url = getAdLoadURL(context, ad_type) + "?" + getURLParameters(context, ad_type);
        if (Logger.print_debug_logs) {
            Logger.d("TutoAds", "URL:" + url.replace("&", "&\n"));
        }
        AdModel ad_model;
        try {
            VASTModel vast = getVastModel(url);
            if (vast == null) {
                Logger.d("TutoAds", "AdType: " + ad_type + " VAST url:" + url + " VAST is null, reason: error occurred in VAST structure");
                EventDispatcher.sendErrorEvent(ad_type, "VAST is null, reason: error occurred in VAST structure");
                AdLoadState.setStateToFailed(ad_type);
                return;
            }
            if (!vast.adFilled()) {
                Logger.d("TutoAds", "AdType: " + ad_type + " VAST url:" + url + " Server didn't returned an ad");
                EventDispatcher.sendNoFillEvent(ad_type);
                AdLoadState.setStateToFailed(ad_type);
                return;
            }
            // Built with connection_speed, which init sets to CONNECTION_MEDIUM.
            ad_model = new AdModel(context, ad_type, vast, connection_speed);
            if (!isAdModelValid(ad_model)) {
                Logger.d("TutoAds", "AdType: " + ad_type + " VAST url:" + url + " VAST model is not valid");
                AdLoadState.setStateToFailed(ad_type);
                return;
            }
            // When cache_shown_ads is on, the same instance also sits in cached_shown_ad_models.
            // Removing it from one list does not remove it from the other. The lists are shared
            // with the main thread, so they change under the class lock.
            synchronized (AdLoader.class) {
                ad_models.add(ad_model);

                if (cache_shown_ads) {
                    cacheShownAd(ad_model);
                }
            }

            // Capping is recorded after the model is stored and outside the class lock.
            addCappingParams(ad_model.adType(), ad_model.getVastModel().getCreativeId(), ad_model.getVastModel().getCampaignId(), ad_model.getVastModel().getAppId());
            EventDispatcher.sendAdLoadedEvent(ad_type);
            Logger.d("TutoAds", "AdType: " + ad_model.adType() + " CreativeID: " + ad_model.getVastModel().getCreativeId() + " CampaignID: " + ad_model.getVastModel().getCampaignId());
            // Reset comes last, so another load of this type can pass canLoadAd only once the new
            // model is already counted.
            AdLoadState.resetState(ad_type);
        } catch (Exception ex) {
            final String stacktrace = Log.getStackTraceString(ex);
            Logger.d("TutoAds", "AdType: " + ad_type + " VAST url:" + url + " Error while loading an ad");
            Logger.d("TutoAds", "Stacktrace: \n" + stacktrace);
            EventDispatcher.sendErrorEvent(ad_type, "Error while loading an ad");
            AdLoadState.setStateToFailed(ad_type);
        }
    }

    /**
     * Counts within the replay list, giving -1 if it is null.
     */
    private static int getCachedShownAdsCount(int ad_type) {
        return getCachedAdsCount(cached_shown_ad_models, ad_type);
    }

    /**
     * Purges invalid models first, which may send error events. It then takes the newest match,
     * removes it from the queue and marks it shown, and cacheShownAd reads that mark to defer file
     * deletion. Video and video interstitial requests are interchangeable. An unknown type returns
     * null, and the returned model may still sit in the replay list.
     */
    public static synchronized AdModel getAdModel(int ad_type) {
        if (ad_models == null) {
            Logger.d("TutoAds", "AdLoader::getAdModel ad_models ArrayList is null");
            return null;
        }

        removeInvalidAdModels(ad_models);
        AdModel ad_model = null;
        switch (ad_type) {
            case AD_TYPE_STATIC:
                ad_model = selectFirstAdModelByTypes(ad_models, ad_type);
                break;
            case AD_TYPE_VIDEO:
            case AD_TYPE_VIDEO_INTERSTITIAL:
                ad_model = selectFirstAdModelByTypes(ad_models, AD_TYPE_VIDEO, AD_TYPE_VIDEO_INTERSTITIAL);
                break;
            case AD_TYPE_PANEL:
            case AD_TYPE_PLAYABLE:
                ad_model = selectFirstAdModelByTypes(ad_models, ad_type);
                break;
        }
        if (ad_model != null) {
            ad_models.remove(ad_model);
            ad_model.setIsShownState(true);
            return ad_model;
        }
        return null;
    }

    /**
     * Leaves the model in the list and does not mark it shown.
     */
    public static synchronized AdModel getCachedShownAdModel(int ad_type) {
        if (cached_shown_ad_models == null) {
            Logger.d("TutoAds", "AdLoader::getCachedAdModel cached_ad_models ArrayList is null");
            return null;
        }

        removeInvalidAdModels(cached_shown_ad_models);
        ArrayList<AdModel> ad_model_list;
        switch (ad_type) {
            case AD_TYPE_STATIC:
                ad_model_list = selectAdModelsByTypes(cached_shown_ad_models, ad_type);
                break;
            case AD_TYPE_VIDEO:
            case AD_TYPE_VIDEO_INTERSTITIAL:
                ad_model_list = selectAdModelsByTypes(cached_shown_ad_models, AD_TYPE_VIDEO, AD_TYPE_VIDEO_INTERSTITIAL);
                break;
            case AD_TYPE_PANEL:
            case AD_TYPE_PLAYABLE:
                ad_model_list = selectAdModelsByTypes(cached_shown_ad_models, ad_type);
                break;
            default:
                ad_model_list = null;
        }
        if (ad_model_list != null && ad_model_list.size() != 0) {
            // Rotate through the cached ads on each call
            return ad_model_list.get(shown_cached_ads_counter++ % ad_model_list.size());
        }
        return null;
    }

    /**
     * Filter changes take effect from the next request URL that is built.
     */
    public static synchronized void addFilter(String filter) {
        ad_filters.add(filter);
    }

    public static synchronized void removeFilter(String filter) {
        ad_filters.remove(filter);
    }

    /**
     * Called on every tick of the update loop. Until cache_handle_timer reaches
     * cache_handle_timeout the flag keeps its previous value, which init sets to false.
     */
    public static void handleCache(Context context) {
        cache_handle_timer += 1;
        if (cache_handle_timer >= cache_handle_timeout) {
            if (Data.inForeground(context)) {
                is_caching_allowed = true;
            } else {
                is_caching_allowed = false;
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so init must run on a thread that has
     * one. The collections are created before update is posted, so its first tick finds them
     * ready.
     */
    public static void init(Context application_context) {
        AdLoadState.init();
        ad_filters = new HashSet<String>();
        ad_models = new ArrayList<AdModel>();
        cached_shown_ad_models = new ArrayList<AdModel>();
        context = application_context;
        cache_handle_timer = 0;
        // Makes the first allowed tick start auto-caching straight away, as shown at the
        // cache_idle_timer field.
        cache_idle_timer = cache_idle_timeout;
        connection_speed = CONNECTION_MEDIUM;
        is_caching_allowed = false;
        // Reads the installed apps synchronously on the calling thread.
        generateGameLists(context);
        handler = new Handler();
        handler.post(update);
    }

    /**
     * When the load is refused but ads of this group are already queued, a loaded event is still
     * sent so the caller is notified. Nothing is sent when none are queued.
     */
    public static void loadAd(Context context, int ad_type) {
        if (!canLoadAd(ad_type)) {
            Logger.d("TutoAds", "Cannot load ad: " + AdLoadState.getAdLoadState(ad_type));
            if (getCachedAdsCount(ad_type) > 0) {
                EventDispatcher.sendAdLoadedEvent(ad_type);
            }
            return;
        }
        // The state is set to loading before the thread starts, so a second call for the same type
        // is refused by canLoadAd until the thread resets or fails the state.
        AdLoadState.setStateToLoading(ad_type);
        // Each load runs on its own new thread.
        Thread thread = new Thread(() -> loadVastXmlOnOtherThread(context, ad_type));
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    public static void setAutoCachePanelState(boolean auto_cache_state) {
        auto_cache_panel = auto_cache_state;
    }

    public static void setAutoCacheStaticState(boolean auto_cache_state) {
        auto_cache_static = auto_cache_state;
    }

    public static void setAutoCacheVideoState(boolean auto_cache_state) {
        auto_cache_video = auto_cache_state;
    }

    /**
     * Seconds.
     */
    public static void setCacheFailedTimeout(int timeout_s) {
        cache_failed_timeout = timeout_s;
    }

    /**
     * Measured in update-loop ticks, which are about one second each.
     */
    public static void setCacheHandleTimeout(int interval_s) {
        cache_handle_timeout = interval_s;
    }

    /**
     * Measured in update-loop ticks. Auto-caching fires after timeout + 1 allowed ticks.
     */
    public static void setCacheIdleTimeout(int interval_s) {
        cache_idle_timeout = interval_s;
    }

    /**
     * canLoadAd compares with strict less-than, so a limit of 0 stops loading for that type.
     */
    public static void setCachePanelLimit(int ad_limit) {
        cache_panel_limit = ad_limit;
    }

    public static void setCacheStaticLimit(int ad_limit) {
        cache_static_limit = ad_limit;
    }

    /**
     * Covers both video and video interstitial.
     */
    public static void setCacheVideoLimit(int ad_limit) {
        cache_video_limit = ad_limit;
    }

    /**
     * Read each time an ad finishes loading, so the change applies to later loads only.
     */
    public static void setCachedAdsQueueState(boolean isCachingOn) {
        cache_shown_ads = isCachingOn;
    }

    /**
     * Applies separately to each type group.
     */
    public static void setCachedAdsQueueLimit(int max_limit) {
        cached_shown_ads_limit = max_limit;
    }

    /**
     * Converts seconds to milliseconds. For example, 15 becomes 15000 for both the connect and the
     * read timeout.
     */
    public static void setConnectionTimeout(int timeout_s) {
        connection_timeout = timeout_s * 1000;
    }

    public static void setInstalledAppsTracking(boolean tracking) {
        installed_apps_tracking = tracking;
    }

    public static void setTargetAdCampaign(String campaign_id) {
        target_campaign = campaign_id;
    }

    public static void setTargetAdCreatives(String creatives_ids) {
        target_creatives = creatives_ids;
    }

    /**
     * The type segment is appended with no separator, so the base should end with a slash, as the
     * default does.
     */
    public static void setVastUrl(String url) {
        vast_load_url = url;
    }
}
