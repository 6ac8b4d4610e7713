package com.seltevel.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * App-wide facts: the platform name and production app id the engine sets, the app's own ids,
 * and the session count that tells the first session.
 */
public class Data {

    private static final String PREFS_NAME = "tools_data";
    private static final String KEY_SESSIONS = "sessions";

    private static String platform_name;
    private static String production_id;

    /**
     * Counts this start as a new session; call once per start, before isFirstSession.
     */
    public static void init(Context context) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(KEY_SESSIONS, prefs.getInt(KEY_SESSIONS, 0) + 1).apply();
    }

    /**
     * True while the app runs its first session (or before init counted one).
     */
    public static boolean isFirstSession(Context context) {
        return getPrefs(context).getInt(KEY_SESSIONS, 0) <= 1;
    }

    public static void setPlatformName(String name) {
        platform_name = name;
    }

    public static String getPlatformName() {
        return platform_name;
    }

    public static void setProductionID(String id) {
        production_id = id;
    }

    public static String getProductionID() {
        return production_id;
    }

    public static String getBundleID(Context context) {
        return context.getPackageName();
    }

    /**
     * The version name, or null when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
