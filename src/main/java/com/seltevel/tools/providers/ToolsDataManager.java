/*
 * Keeps key/value preferences mirrored across a set of apps, each of which exposes a content
 * provider at an authority built from its bundle ID plus ".toolsprovider", with the path "tools".
 * Every method gets the app list from InstalledAppsUtils.getAppList and acquires one
 * ContentProviderClient per app. It then works on rows whose pref_key column matches, with
 * pref_value holding the value. Writes and deletes visit every app in turn, while a read stops at
 * the first app that has the key. Errors for one app are logged and swallowed, so callers get no
 * signal of partial failure.
 */
package com.seltevel.tools.providers;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import com.seltevel.tools.utils.InstalledAppsUtils;
import com.seltevel.tools.utils.DataStructures.AppData;
import com.seltevel.utils.Logger;

public class ToolsDataManager {

	/**
	 * Writes the pair into the provider of every app from InstalledAppsUtils.getAppList, so all of them hold
	 * the same value; a failure for one app is logged and the loop moves on to the next.
	 */
	public static void setPrefValue(Context context, String pref_key, String value) {
		// Built once outside the loop and reused for each app's insert or update, since both
		// columns are the same for every app.
		ContentValues content = new ContentValues();
		ContentResolver cr = context.getContentResolver();
		
		
		content.put("pref_key", pref_key);
		content.put("pref_value", value);
		
		Logger.d("Tools", "ToolsDataManager:setPrefValue with pref_key "+pref_key+" value "+value);
		List<AppData> apps = InstalledAppsUtils.getAppList(context);
		
		for (AppData app : apps) {
			ContentProviderClient client = null;
			Cursor c = null;
			try
			{
				String provider = "content://" + app.getBundleID() + ".toolsprovider/tools";
			    Uri uri = Uri.parse(provider);
			    
				client = context.getContentResolver().acquireContentProviderClient(uri);
				c = client.query(uri, 
		                new String[] { "pref_value" },
		                "pref_key=?",
		                new String[] { pref_key },
		                null);
				
				// A null cursor means this app gets no write at all; only a log line marks it.
				if (c != null)
				{
					// The query only decides between insert and update; the update rewrites every
					// row matching the key, not just one.
					if (c.getCount() == 0)
					{
						//If shared pref does not exist, create it
						cr.insert(uri, content);
					}
					else
					{
						//Otherwise edit the info
						cr.update(uri, content, "pref_key=?", new String[] { pref_key });
					}
				}
				else
				{
					Logger.d("Tools", "ToolsDataManager:setPrefValue query failed");
				}
			} 
			catch (Exception ex)
			{
				Logger.d("Tools", "ToolsDataManager:setPrefValue "+ex.getMessage());
			}
			finally
			{
				// Runs for each app even when the query or write throws, so every acquired cursor
				// and client is released before the next app.
				if (c != null) c.close();
				if (client != null) client.close();
			}
		}
		return ;
	
	}
	
	/**
	 * Returns the value from the first app in getAppList order that holds the key. If no app holds
	 * it, or every app fails, it returns an empty string, so a stored empty value looks the same
	 * as a missing one.
	 */
	public static String getPrefValue(Context context, String pref_key) {
		List<AppData> apps = InstalledAppsUtils.getAppList(context);
		for (AppData app : apps) {
			String provider = "";
			ContentProviderClient client = null;
			Cursor c = null;
			try
			{
				provider = "content://" + app.getBundleID() + ".toolsprovider/tools";
			    Uri uri = Uri.parse(provider);
			    
				client = context.getContentResolver().acquireContentProviderClient(uri);
				c = client.query(uri, 
		                new String[] { "pref_value" },
		                "pref_key=?",
		                new String[] { pref_key },
		                null);
					
				if (c != null)
				{
					if (c.moveToFirst())
					{
						// After moveToFirst the position is 0, and the projection holds only
						// pref_value, so getString(0) reads that column of the first row.
						final int pos = c.getPosition();
						
						// Returning inside try still runs the finally block, so the cursor and
						// client are closed.
						return c.getString(pos);
					}
					else
					{
						Logger.d("Tools", "ToolsDataManager.getPrefValue pref_key not found "+app.getBundleID());
					}
				}
				else
				{
					Logger.d("Tools", "ToolsDataManager.getPrefValue query failed "+app.getBundleID());
				}
			} 
			catch (Exception ex)
			{
				Logger.d("Tools", "ToolsDataManager.getPrefValue "+ex.getMessage());
			}
			finally
			{
				if (c != null) c.close();
				if (client != null) client.close();
			}
		}
		
		return "";
	}


	/**
	 * Apps whose provider lacks the key are left untouched.
	 */
	public static void removePref(Context context, String pref_key) {
		ContentResolver cr = context.getContentResolver();
		List<AppData> apps = InstalledAppsUtils.getAppList(context);
		for (AppData app : apps) {
			ContentProviderClient client = null;
			Cursor c = null;
			try
			{
				String provider =  "content://"+ app.getBundleID() + ".toolsprovider/tools";
			    Uri uri = Uri.parse(provider);
			    
				client = context.getContentResolver().acquireContentProviderClient(uri);
				c = client.query(uri, 
		                new String[] { "pref_value" },
		                "pref_key=?",
		                new String[] { pref_key },
		                null);
				
				if (c != null)
				{
					// The delete runs only when the query found a row, and it removes every row
					// with that key.
					if (c.moveToFirst())
					{
						//If shared pref exists, delete it
						cr.delete(uri, "pref_key=?", new String[] { pref_key });
					}
				}
				else
				{
					Logger.d("Tools", "ToolsDataManager.clearPref query failed");
				}
			} 
			catch (Exception ex)
			{
				Logger.d("Tools", "ToolsDataManager:clearPref "+ex.getMessage());
			}
			finally
			{
				if (c != null) c.close();
				if (client != null) client.close();
			}
		}
	}
	
	/**
	 * Empties each app's tools table: a delete with null selection and arguments targets all rows.
	 */
	public static void clearPrefs(Context context) {
		ContentResolver cr = context.getContentResolver();
		List<AppData> apps = InstalledAppsUtils.getAppList(context);
		for (AppData app : apps) {
			ContentProviderClient client = null;
			try
			{
				String provider = "content://"+ app.getBundleID() + ".toolsprovider/tools";
			    Uri uri = Uri.parse(provider);
			    
				// Skips the existence query and deletes through the client itself; an exception
				// for one app, such as a missing provider, is logged and the next app is tried.
				client = cr.acquireContentProviderClient(uri);
				client.delete(uri, null, null);
			} 
			catch (Exception ex)
			{
				Logger.d("Tools", "ToolsDataManager:clearPref "+ex.getMessage());
			}
			finally
			{
				if (client != null) client.close();
			}
		}
	}
}
