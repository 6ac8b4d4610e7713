/*
 * Exposes static entry points that a Unity game calls, each forwarding to a helper for memory
 * figures, installed apps, the install referrer, install tracking records, key-value preferences,
 * licence checks or debug settings. Most calls pass along one shared application context. That
 * context is stored only when the constructor or getInstance runs, so one of them must run before
 * any call that uses it. Results that arrive later, such as the install referrer, come back as
 * events through EventDispatcher, which reads event_object_name and the listener set here.
 */
package com.seltevel.tools.unity;

import android.app.Activity;
import android.content.Context;

import com.seltevel.tools.Tools;
import com.seltevel.tools.events.InstallTracker;
import com.seltevel.tools.licensing.GooglePlayLicensingWrapper;
import com.seltevel.tools.providers.InstallTrackerPrefsManager;
import com.seltevel.tools.providers.SharedPrefsManager;
import com.seltevel.tools.providers.SubscriptionPrefsManager;
import com.seltevel.tools.utils.Data;
import com.seltevel.tools.utils.DataStructures.InstallTrackerData;
import com.seltevel.tools.utils.EventDispatcher;
import com.seltevel.tools.utils.InstallRefererUtils;
import com.seltevel.tools.utils.InstalledAppsUtils;
import com.seltevel.utils.Logger;
import com.seltevel.tools.utils.MemoryUtils;

public class UnityBridge {

    /**
     * Shared by every static method; each new instance overwrites it, so the last context passed
     * in is the one used.
     */
    private static Context application_context;
    /**
     * Name of the Unity object that EventDispatcher messages when no listener is set; while it
     * stays empty, such events are dropped.
     */
    static public String event_object_name = "";

    public UnityBridge(Context application_context){
        UnityBridge.application_context = application_context;
    }

    public static boolean containsDataInPackage(String package_name){
        return Tools.containsDataInPackage(package_name);
    }

    public static String getInstalledAppsString(){
        // Without a stored context this returns an empty string instead of querying the package
        // manager.
        if (application_context == null) return "";
        return InstalledAppsUtils.getAppListAsString(application_context);
    }

    public static int getCurrentlyUsedMemory(){
        return MemoryUtils.getCurrentlyUsedMemory(application_context);
    }

    public static int getTotalAvailableMemory(){
        return MemoryUtils.getTotalAvailableMemory(application_context);
    }

    public static void init(Activity activity, Context game_context){
        Tools.init(activity, game_context);
    }

    /**
     * Creates a fresh instance on every call rather than caching one; its only lasting effect is
     * replacing the stored context.
     */
    public static UnityBridge getInstance(Context context){
        return new UnityBridge(context);
    }

    public static String getDeviceLanguage(){
        return Tools.getDeviceLanguage();
    }

    /**
     * Returns at once; the referrer, or null when it can't be read, is delivered later as a
     * receivedInstallReferer event.
     */
    public static void requestInstallReferer(){
        InstallRefererUtils.requestInstallReferer(application_context);
    }

    public static void saveInstallTrackerData(String json){
        // Input that parses to null is ignored, so a bad JSON string saves nothing and reports no
        // error.
        InstallTrackerData data = InstallTrackerData.parseFromJson(json);
        if (data != null){
            InstallTrackerPrefsManager.saveItem(application_context,data);
        }
    }

    public static void trackSubscriptionInstall(String referrerURL){
        InstallTracker.track(application_context,referrerURL, InstallTracker.UTMSource.TutoADS);
    }

    public static void trackSubscriptionClick(String adnetwork, String subscriptionData){
        SubscriptionPrefsManager.setAdClick(application_context,adnetwork, subscriptionData);
    }

    public static String getInstallTrackerByTarget(String bundleTarget) {
        return InstallTrackerPrefsManager.getInstallTrackerDataByTargetJSON(application_context,bundleTarget);
    }

    public static void removeInstallTrackerByTarget(String bundleTarget){
        InstallTrackerPrefsManager.removeItemByTarget(application_context,bundleTarget);
    }

    public static void removeInstallTrackerBySource(String bundleSource){
        InstallTrackerPrefsManager.removeItemBySource(application_context,bundleSource);
    }

    public static void removeInstallTrackerOlderThan(long daysInMillis){
        InstallTrackerPrefsManager.removeItemsOlderThan(application_context,daysInMillis);
    }

    public static void setValue(String key, String value){
        SharedPrefsManager.setValue(application_context,key, value);
    }

    public static void setValueAsync(String key, String value){
        SharedPrefsManager.setValueAsync(application_context,key, value);
    }

    public static void removeValue(String key) {
        SharedPrefsManager.removeValue(application_context,key);
    }

    public static void removeValueAsync(String key) {
        SharedPrefsManager.removeValueAsync(application_context,key);
    }

    public static String getValue(String key, String defaultValue){
        return SharedPrefsManager.getValue(application_context,key, defaultValue);
    }

    /**
     * Returns nothing to the caller, unlike getValue.
     */
    public static void getValueAsync(String key, String defaultValue){
        SharedPrefsManager.getValueAsync(application_context,key, defaultValue);
    }

    public static String getSharedPrefsValue(String key){
        return SharedPrefsManager.getSharedPrefsValue(application_context,key);
    }

    public static void setDebugMode(boolean enabled){
        // Sets a global flag, so it affects logging from every class that uses Logger, not just
        // this bridge.
        Logger.print_debug_logs = enabled;
    }
    public static void setPlatformName(String platform_name){
        Data.setPlatformName(platform_name);
    }
    public static void setProductionAppId(String id){
        Data.setProductionID(id);
    }
    public static void requestDeviceId(){
        Tools.requestDeviceId();
    }

    public static void requestGooglePlayDRM(String key, String userId, int preference){
        GooglePlayLicensingWrapper.verifyLicense(application_context,key,userId,preference);
    }
    public static void setEventObjectName(String name){
        event_object_name = name;
    }

    /**
     * Once a listener is set, EventDispatcher sends events to it instead of to the object named by
     * event_object_name.
     */
    public static void setEventDispatcherListener(IUnityListener listener){
        EventDispatcher.setInterface(listener);
    }
}
