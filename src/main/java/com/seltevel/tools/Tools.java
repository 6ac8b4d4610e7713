/*
 * Static helpers that keep the Activity and Context handed to init and use them to read device and
 * package information. init must run first, because requestDeviceId and containsDataInPackage both
 * depend on the stored context. The App Set ID arrives asynchronously: it is cached in device_id
 * and announced as a "receivedDeviceAppSetId" event.
 */
package com.seltevel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.seltevel.tools.utils.Data;
import com.seltevel.tools.utils.DataStructures.EventData;
import com.seltevel.tools.utils.EventDispatcher;
import com.seltevel.tools.utils.PackageManagerUtils;
import com.seltevel.tools.utils.crypto.DataObfuscator;

import java.util.Locale;

public class Tools {

    private static String device_id;
    private static Context context;
    private static Activity activity;

    public static void init(Activity _activity, Context _context) {
        context = _context;
        activity = _activity;
        DataObfuscator.Init();
        Data.init(context);
    }

    /**
     * Returns at once, and the ID arrives later on the success callback. Only a success listener
     * is attached, so a failed lookup sends no event and leaves device_id unchanged.
     */
    public static void requestDeviceId() {
        AppSet.getClient(context).getAppSetIdInfo()
                .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                    @Override
                    public void onSuccess(AppSetIdInfo appSetIdInfo) {
                        device_id = appSetIdInfo.getId();
                        EventDispatcher.dispatch(new EventData("receivedDeviceAppSetId", device_id));
                    }
                });
    }

    /**
     * Returns false when data is null or empty or no package info is found. Otherwise the check is
     * done by PackageManagerUtils.
     */
    public static boolean containsDataInPackage(String data) {
        PackageInfo packageInfo = PackageManagerUtils.getPackageInfo(context);
        if (data == null || data.equals("") || packageInfo == null) {
            return false;
        }

        return PackageManagerUtils.containsDataInPackage(data, packageInfo);
    }

    /**
     * Joins the default locale's language, country and variant with hyphens, skipping empty parts.
     * For example, en with US gives "en-US", fr alone gives "fr", and de with DE and POSIX gives
     * "de-DE-POSIX".
     */
    public static String getDeviceLanguage() {
        Locale defaultLocale = Locale.getDefault();

        String language = defaultLocale.getLanguage();
        String country = defaultLocale.getCountry();
        String variant = defaultLocale.getVariant();

        StringBuilder result = new StringBuilder(language);
        if (!country.isEmpty()) {
            result.append("-").append(country);
        }

        if (!variant.isEmpty()) {
            result.append("-").append(variant);
        }

        return result.toString();
    }
}
