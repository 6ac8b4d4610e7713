// Stand-in for the SafeDK runtime (ad-SDK instrumentation, not rebuilt here): just the members the
// instrumented code calls.
// An SDK is on unless the system property safedk.off names it (a comma-separated list).
package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;

import java.util.Arrays;

public class DexBridge {
    public static boolean isSDKEnabled(String sdk) {
        return !isNamedIn("safedk.off", sdk);
    }

    /** key is "sdk|method": when the SDK is on, the method's measure starts. */
    public static boolean startMeasureIfSDKEnabled(String key) {
        String sdk = key.substring(0, key.indexOf('|'));
        if (!isSDKEnabled(sdk)) return false;
        StartTimeStats.getInstance().startMeasure(sdk, key.substring(key.indexOf('|') + 1));
        return true;
    }

    /** A placeholder instance of the type named by a descriptor such as "Landroid/app/Activity;", or null. */
    public static Object generateEmptyObject(String descriptor) {
        try {
            Class<?> type = Class.forName(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'));
            if (type.isEnum()) return null;
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static boolean isNamedIn(String property, String name) {
        return Arrays.asList(System.getProperty(property, "").split(",")).contains(name);
    }
}
