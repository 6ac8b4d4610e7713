/*
 * Stores install clicks in a private SQLite table and reads or deletes them by target, by source
 * or by age. Every method opens its own SQLiteOpenHelper and closes it with try-with-resources, so
 * no connection is kept between calls.
 */
package com.seltevel.tools.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seltevel.tools.utils.DataStructures.InstallTrackerData;

/**
 * The install-tracker records the engine saves: one row per install click, in the app's own
 * database.
 */
public class InstallTrackerPrefsManager {

    private static final String TABLE = "install_tracker";

    private static SQLiteOpenHelper open(Context context) {
        // Version 1 is the only schema, so onCreate builds the table on first open and onUpgrade
        // has nothing to do.
        return new SQLiteOpenHelper(context, "install_tracker.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (click_timestamp INTEGER, keyword TEXT, source TEXT, target TEXT, referrer TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void saveItem(Context context, InstallTrackerData data) {
        try (SQLiteOpenHelper helper = open(context)) {
            // The row's columns come from data.getContentValues, whose keys must match the column
            // names created above.
            helper.getWritableDatabase().insert(TABLE, null, data.getContentValues());
        }
    }

    /**
     * The latest record for the target as JSON, or "" when there is none.
     */
    public static String getInstallTrackerDataByTargetJSON(Context context, String target) {
        // The query takes the rows for this target, newest click first, limited to one, so the
        // cursor holds at most the latest record; the cursor closes before the helper.
        try (SQLiteOpenHelper helper = open(context);
             Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "target=?", new String[] {target},
                     null, null, "click_timestamp DESC", "1")) {
            // No matching row gives the empty string instead of null.
            if (!cursor.moveToFirst()) return "";
            InstallTrackerData data = InstallTrackerData.parseFromCursor(cursor);
            return data == null || data.toJson() == null ? "" : data.toJson().toString();
        }
    }

    public static void removeItemByTarget(Context context, String target) {
        delete(context, "target=?", target);
    }

    public static void removeItemBySource(Context context, String source) {
        delete(context, "source=?", source);
    }

    /**
     * Removes the records whose click (a time in milliseconds) is older than age milliseconds.
     */
    public static void removeItemsOlderThan(Context context, long age) {
        // With now at 1,000,000 and age 600,000 the cutoff is 400,000, and rows clicked before it
        // are deleted; SQLite applies the column's integer affinity to the text argument, so the
        // comparison is numeric.
        delete(context, "click_timestamp<?", String.valueOf(System.currentTimeMillis() - age));
    }

    /**
     * where holds a single ? placeholder that value fills, so the value is bound as an argument
     * rather than pasted into the SQL.
     */
    private static void delete(Context context, String where, String value) {
        try (SQLiteOpenHelper helper = open(context)) {
            helper.getWritableDatabase().delete(TABLE, where, new String[] {value});
        }
    }
}
