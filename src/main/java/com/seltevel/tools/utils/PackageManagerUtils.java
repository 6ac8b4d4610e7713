package com.seltevel.tools.utils;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads this app's own package: which components (activities, services, receivers, providers) it
 * declares.
 */
public class PackageManagerUtils {

    private static final int COMPONENTS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS;

    /**
     * This app's package with its components, or null when it can't be read.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when a declared component's class name contains data, e.g. the package of an SDK that
     * the app ships.
     */
    public static boolean containsDataInPackage(String data, PackageInfo package_info) {
        ComponentInfo[][] groups = {package_info.activities, package_info.services, package_info.receivers, package_info.providers};
        for (ComponentInfo[] group : groups) {
            if (group == null) continue;
            for (ComponentInfo component : group) {
                if (component.name != null && component.name.contains(data)) return true;
            }
        }
        return false;
    }
}
