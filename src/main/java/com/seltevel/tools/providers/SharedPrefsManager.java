package com.seltevel.tools.providers;

import android.content.Context;

import com.seltevel.tools.utils.DataStructures.AsyncData;
import com.seltevel.tools.utils.DataStructures.EventData;
import com.seltevel.tools.utils.EventDispatcher;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The engine's key/value storage. Values are shared with the family apps through
 * {@link ToolsDataManager}; the async forms do the work on one worker thread, in the order they
 * were called, and send each result as a "receivedAsyncData" event carrying {@link AsyncData}'s
 * JSON. getSharedPrefsValue reads the app's own default shared preferences.
 */
public class SharedPrefsManager {

    public static final String EVENT_ASYNC_DATA = "receivedAsyncData";

    private static final Executor worker = Executors.newSingleThreadExecutor();

    public static void setValue(Context context, String key, String value) {
        ToolsDataManager.setPrefValue(context, key, value);
    }

    public static String getValue(Context context, String key, String default_value) {
        String value = ToolsDataManager.getPrefValue(context, key);
        return value.isEmpty() ? default_value : value;
    }

    public static void removeValue(Context context, String key) {
        ToolsDataManager.removePref(context, key);
    }

    public static void setValueAsync(final Context context, final String key, final String value) {
        runAsync(() -> {
            setValue(context, key, value);
            return new AsyncData(AsyncData.EVENT_SET, key, value);
        });
    }

    public static void getValueAsync(final Context context, final String key, final String default_value) {
        runAsync(() -> new AsyncData(AsyncData.EVENT_GET, key, getValue(context, key, default_value)));
    }

    public static void removeValueAsync(final Context context, final String key) {
        runAsync(() -> {
            removeValue(context, key);
            return new AsyncData(AsyncData.EVENT_REMOVE, key);
        });
    }

    /**
     * The value under key in the app's default shared preferences, or null.
     */
    public static String getSharedPrefsValue(Context context, String key) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString(key, null);
    }

    private interface Operation {
        AsyncData run();
    }

    private static void runAsync(final Operation operation) {
        worker.execute(() -> EventDispatcher.dispatch(new EventData(EVENT_ASYNC_DATA, operation.run().getJson())));
    }
}
