package com.valbelix.lib.utils;

import com.valbelix.lib.CommonConfig;

/**
 * Debug logging over android.util.Log, silent unless CommonConfig.DEBUG is on. Use the static
 * calls, or an instance (new Log(tag)) whose d(msg) logs under that tag.
 */
public class Log {
	private static final String TAG = "Log";

	private String mTag;

	public Log(String tag) {
		mTag = tag;
	}

	public void d(String msg) {
		d(mTag, msg);
	}

	/**
	 * A debug line under the default tag.
	 */
	public static void sd(String msg) {
		d(TAG, msg);
	}

	/**
	 * msg may be any object (a String, a JSONObject, an Exception); its toString is logged.
	 */
	public static void d(String tag, Object msg) {
		if (CommonConfig.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (CommonConfig.DEBUG) {
			android.util.Log.e(tag, msg);
		}
	}
}
