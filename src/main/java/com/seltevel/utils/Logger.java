package com.seltevel.utils;

import android.util.Log;

/**
 * A Logger class to handle Log messages
 */
public class Logger {

	public static boolean print_debug_logs = false;
	public static final String DEBUG_TAG = "TutoAds";

	private static ILoggerListener listener;

	/**
	 * Convenience method to Log.d(DEBUG_TAG,message)
	 * @param message The message to print
	 * @see Logger#d(String, String)
	 */
	public static void d(String message) {
		d(DEBUG_TAG, message);
	}

	/**
	 * Prints a message in logcat via Log.d if the print_debug_logs variable is
	 * true
	 * 
	 * @param tag
	 *            The tag to dsiplay
	 * @param message
	 *            The message to print
	 * @see Logger#d(String)
	 */
	public static void d(String tag, String message) {
             if (Logger.print_debug_logs && (message != null)) {
                    Log.d(getCorrectTag(tag), message);
                    // The listener gets only the message, and only when debug logging is on.
                    if (listener != null) {
                        listener.onLog(message);
                    }
                }
	}

	/**
	 * Tags longer than 23 characters are cut to their first 23, so a 30-character tag loses its
	 * last 7. A null tag throws here.
	 */
	private static String getCorrectTag(String tag) {
		String result = tag;

		if (result.length() > 23)
			result = result.substring(0, 23);

		return result;
	}

	public static void setListener(ILoggerListener listener) {
		Logger.listener = listener;
	}

}
