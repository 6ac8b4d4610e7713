/*
 * Backs the family's shared preference rows with one SQLite table and passes every query, insert,
 * update and delete to it unchanged, ignoring the Uri's path. onCreate only builds the helper. The
 * database is opened on the first read or write, and the caller's selection, arguments and values
 * go to SQLite as given.
 */
package com.seltevel.tools.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The preferences this app shares with the other apps of the family, at
 * content://&lt;package&gt;.toolsprovider/tools: rows of pref_key and pref_value, which
 * {@link ToolsDataManager} reads and writes in every family app.
 */
public class ToolsProvider extends ContentProvider {

    private static final String TABLE = "tools";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "toolsprovider.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // pref_key is the primary key, so inserting a key that already exists fails and
                // insert returns null; changing a stored key goes through update.
                db.execSQL("CREATE TABLE " + TABLE + " (pref_key TEXT PRIMARY KEY, pref_value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = helper.getWritableDatabase().insert(TABLE, null, values);
        // The new row id is appended to the caller's Uri, e.g. row 7 gives .../tools/7; a failed
        // insert, where SQLite returns -1, gives null.
        return row < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
