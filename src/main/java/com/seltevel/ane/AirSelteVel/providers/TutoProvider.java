/*
 * A content provider that keeps ad-click referrers in a one-table SQLite database. onCreate
 * derives the authority from the bundle id, minus any leading "air.", builds the URI matcher and
 * the public content URI, and opens the database. The first time it runs in the process, it also
 * starts trackAmazon. insert, query and delete work only on the referrers URI and notify observers
 * of changes. The static getReferrers opens the same database without the resolver, so it also
 * works while onCreate is still running.
 */
package com.seltevel.ane.AirSelteVel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.seltevel.ane.AirSelteVel.events.InstallTracker;
import com.seltevel.tools.utils.Data;
import com.seltevel.tools.utils.DataStructures.tracking.Referrer;

import java.util.ArrayList;

public class TutoProvider extends ContentProvider {
	/**
	 * Stays null if opening fails, and onCreate then returns false.
	 */
	private SQLiteDatabase database;
	/**
	 * Null until onCreate has run, because it depends on the processed bundle id.
	 */
	public static Uri CONTENT_URI_AD_CLICKS;

	/**
	 * Only one route is registered, and it maps the referrers path to INDEX_REFERRER.
	 */
	private static UriMatcher uri_matcher = null;
	private static final int INDEX_REFERRER = 1;
	
	private static String PROVIDER_NAME;
	private static String URL_BASE;
	
	public static final String TABLE_NAME_REFERRERS = "referrers";
	public static final String TABLE_REFERRERS_ROW_TIMESTAMP = "timestamp";
	public static final String TABLE_REFERRERS_ROW_REFERRER = "referrer";
	public static final String TABLE_REFERRERS_ROW_PRODUCTION_APP_ID = "production_app_id";
	public static final String TABLE_REFERRERS_ROW_BUNDLE_ID = "bundle_id";
	/**
	 * SQLite does not enforce the declared lengths. Every column is NOT NULL, so an insert missing
	 * any of the four columns fails.
	 */
	private static final String CREATE_DB_TABLE_AD_CLICKS = "CREATE TABLE " + TABLE_NAME_REFERRERS + 
			" (" +  TABLE_REFERRERS_ROW_BUNDLE_ID + " TEXT (256)  NOT NULL, " +
			
			TABLE_REFERRERS_ROW_PRODUCTION_APP_ID + " INT (10)  NOT NULL, " +
			TABLE_REFERRERS_ROW_REFERRER + "  TEXT (512)  NOT NULL, " +
			TABLE_REFERRERS_ROW_TIMESTAMP + " BIGINT (15) NOT NULL);";
	
	private static final String DATABASE_NAME = "seltevel";
	/**
	 * Raising this makes onUpgrade drop the table and lose its rows.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Static, so only the first onCreate in a process starts tracking.
	 */
	private static boolean install_tracked = false;

	@Override
	public boolean onCreate() {
		// Example: "air.com.game.app" gives "com.game.app.tutoprovider".
		PROVIDER_NAME = getProcessedBundleId(getContext()) + ".tutoprovider";
		URL_BASE = "content://" + PROVIDER_NAME + "/";
		
		uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
		uri_matcher.addURI(PROVIDER_NAME, TABLE_NAME_REFERRERS, INDEX_REFERRER);

		CONTENT_URI_AD_CLICKS = Uri.parse(URL_BASE + TABLE_NAME_REFERRERS);
		
		Context context = getContext();
	    databaseManager dbm;
	    
	    try {
	    	dbm = new databaseManager(context);
	    	// On first use this creates the file and runs databaseManager.onCreate. A
	    	// SQLiteException leaves database null.
	    	database = dbm.getWritableDatabase();
	    } catch (SQLiteException ex) {
	    }

		if (database == null)
		{
			return false;
		}
		
		if (install_tracked == false) {
			install_tracked = true;
			// Runs first because trackAmazon reads first-session state and stored referrers
			// through Data and the prefs manager.
			Data.initSharedPreferences(getContext());
			InstallTracker.trackAmazon(getContext());
		}
		
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// check which uri is matched and insert the values
		switch (uri_matcher.match(uri)) {
			case INDEX_REFERRER:
				long row = database.insert(TABLE_NAME_REFERRERS, null, values);
				if (row > 0) {
					Uri _uri = ContentUris.withAppendedId(CONTENT_URI_AD_CLICKS, row);
					getContext().getContentResolver().notifyChange(_uri, null);
					return _uri;
				}
		}
		return null;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		Cursor cursor = null;

		switch (uri_matcher.match(uri)) {
			case INDEX_REFERRER:
				builder.setTables(TABLE_NAME_REFERRERS);
				break;
			default:
				return null;
		}

		// Selection, arguments and sort order pass straight to SQLite.
		cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);

		// Lets cursors refresh when insert or delete call notifyChange.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		
		// An unmatched URI leaves count at 0, but observers are still notified.
		switch (uri_matcher.match(uri)) {
		case INDEX_REFERRER:
			count = database.delete(TABLE_NAME_REFERRERS, selection, selectionArgs);
			break;
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * The ad clicks for bundle_id in the referrers table, read from the database itself: the
	 * provider calls the install tracker from onCreate, before it can answer its own resolver.
	 */
	public static ArrayList<Referrer> getReferrers(Context context, String bundle_id) {
		// On a SQLiteException the rows read so far are returned, which may be none.
		ArrayList<Referrer> referrers = new ArrayList<>();
		// try-with-resources closes the cursor first and then the database.
		try (SQLiteDatabase db = new databaseManager(context).getReadableDatabase();
			 Cursor rows = db.query(TABLE_NAME_REFERRERS, null, TABLE_REFERRERS_ROW_BUNDLE_ID + " = ?", new String[] {bundle_id}, null, null, null)) {
			while (rows.moveToNext()) {
				referrers.add(new Referrer(bundle_id,
						rows.getInt(rows.getColumnIndexOrThrow(TABLE_REFERRERS_ROW_PRODUCTION_APP_ID)),
						rows.getString(rows.getColumnIndexOrThrow(TABLE_REFERRERS_ROW_REFERRER)),
						rows.getLong(rows.getColumnIndexOrThrow(TABLE_REFERRERS_ROW_TIMESTAMP))));
			}
		} catch (SQLiteException ex) {
		}
		return referrers;
	}

	/**
	 * Creates the table the first time the database file is opened.
	 */
	private static class databaseManager extends SQLiteOpenHelper {
		databaseManager(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_DB_TABLE_AD_CLICKS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table discards every stored referrer before it is created again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_REFERRERS);
			onCreate(db);
		}
	}

	@Override
	public String getType(Uri uri) {
		// No case is listed, so every URI, even the matched referrers one, ends in the exception.
		switch (uri_matcher.match(uri)){
			
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}
	
	private String getProcessedBundleId(Context context)
	{
		String bundle_id = Data.getBundleID(context);
		// Only a leading "air." is removed, and 4 is its length.
		if (bundle_id.indexOf("air.") == 0) {
			bundle_id = bundle_id.substring(4);
		}
		
		return bundle_id;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Nothing can be changed, and 0 rows are always reported.
		return 0;
	}
}
