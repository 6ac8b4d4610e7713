/*
 * Lists installed packages whose names contain any of a fixed set of fragments. The list is built
 * once per process and reused, both for the pipe-joined string and for finding the running app's
 * own entry.
 */
package com.seltevel.tools.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.seltevel.tools.utils.DataStructures.AppData;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsUtils {

    private static final String[] BUNDLE_IDS = {
            "com.seltevel",
            "com.tutoplay.app",
            "com.cuteandtinybabygames",
            "games.sugarfree",
            "com.spinmaster"
    };

    /**
     * Filled on the first call and never rebuilt, so apps installed or removed later aren't
     * reflected.
     */
    private static ArrayList<AppData> appList = null;

    public static ArrayList<AppData> getAppList(Context context){
        if (appList != null){
            return appList;
        }

        appList = new ArrayList<>();
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0 ; i < packages.size() ; i++)
        {
            ApplicationInfo packageInfo = packages.get(i);
            if (isValid(packageInfo)){
                appList.add(new AppData(packageInfo));
            }
        }
        return appList;
    }

    public static String getAppListAsString(Context context){
        ArrayList<AppData> apps = getAppList(context);
        StringBuilder builder = new StringBuilder();
        for (int i= 0 ; i < apps.size(); i++){
            builder.append(apps.get(i).getBundleID());
            // The separator goes only between entries, so two apps give "a|b" and an empty list
            // gives an empty string.
            if (i < apps.size() -1){
                builder.append("|");
            }
        }
        return builder.toString();
    }

    public static AppData getCurrentAppData(Context context){
        String bundle = context.getPackageName();
        ArrayList<AppData> list = getAppList(context);
        for(AppData data : list){
            // Returns null when the app's own package doesn't match the filter, since only
            // filtered apps are in the list.
            if (data.getBundleID().equals(bundle)) return data;
        }
        return null;
    }

    private static boolean isValid(ApplicationInfo packageInfo){
        String bundle_id = packageInfo.packageName;
        if (bundle_id == null || bundle_id.equals("null")) return false;
        for (String id : BUNDLE_IDS){
            // Matches a fragment anywhere in the package name, not only at its start.
            if (bundle_id.contains(id)) return true;
        }
        return false;
    }

}
