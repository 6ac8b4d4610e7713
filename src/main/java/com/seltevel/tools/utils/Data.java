package com.seltevel.tools.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.seltevel.tools.utils.DataStructures.AppData;
import com.seltevel.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * App-wide facts: the platform name and production app id the engine sets, the app's own ids,
 * and the session count that tells the first session.
 */
public class Data {

    private static final String PREFS_NAME = "tools_data";
    private static final String KEY_SESSIONS = "sessions";

    private static String platform_name;
    private static String production_id;

    /** False once a video showed that this device plays it too slowly (key "supports_hardware_codecs"). */
    public static boolean supports_hardware_codecs = true;

    /**
     * Counts this start as a new session; call once per start, before isFirstSession.
     */
    public static void init(Context context) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(KEY_SESSIONS, prefs.getInt(KEY_SESSIONS, 0) + 1).apply();
    }

    /**
     * Reads the values kept across sessions that fields hold: supports_hardware_codecs.
     */
    public static void initSharedPreferences(Context context) {
        supports_hardware_codecs = getBooleanValue(context, "supports_hardware_codecs", true);
    }

    public static boolean getBooleanValue(Context context, String key, boolean default_value) {
        return getPrefs(context).getBoolean(key, default_value);
    }

    /**
     * True on Amazon's devices (their maker is Amazon).
     */
    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True on screens at least 600dp wide in their shortest side.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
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

    /**
     * This app's id from its manifest meta-data (see AppData), or null.
     */
    public static String getAppId(Context context) {
        try {
            return new AppData(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).getAppId();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The device's memory in megabytes (MemTotal of /proc/meminfo), or 0 when it can't be read.
     */
    public static long getTotalRAM() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("MemTotal:")) return Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024;
            }
        } catch (IOException | NumberFormatException e) {
            Logger.d("Tools", "Data.getTotalRAM: " + e.getMessage());
        }
        return 0;
    }

    /**
     * The OpenGL ES version the device supports, such as "3.2".
     */
    public static String getOpenGLVersion(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * True while this app's process is in the foreground.
     */
    public static boolean inForeground(Context context) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static void setKeyValue(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
