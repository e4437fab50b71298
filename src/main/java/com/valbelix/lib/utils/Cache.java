/*
 * Wraps one private SharedPreferences file, named after the package plus "_cache", behind a single
 * lazily created instance for the process. Every setter writes with apply(), so a read in this
 * process sees the new value at once while the disk write finishes later.
 */
package com.valbelix.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (one SharedPreferences file). A missing key returns the caller's default.
 */
public class Cache {
	private static Cache instance = null;

	private SharedPreferences mPref;

	private Cache(Context context) {
		mPref = context.getSharedPreferences(context.getPackageName() + "_cache", Context.MODE_PRIVATE);
	}

	public static Cache getInstance(Context context) {
		if (instance == null) {
			synchronized (Cache.class) {
				if (instance == null) {
					// Keeping only the application context stops the instance from holding on to
					// whichever Activity first asked for it.
					instance = new Cache(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public String getPrefString(String key, String def) {
		return mPref.getString(key, def);
	}

	public void setPrefString(String key, String value) {
		mPref.edit().putString(key, value).apply();
	}

	public int getPrefInt(String key, int def) {
		return mPref.getInt(key, def);
	}

	public void setPrefInt(String key, int value) {
		mPref.edit().putInt(key, value).apply();
	}

	public boolean getPrefBoolean(String key, boolean def) {
		return mPref.getBoolean(key, def);
	}

	public void setPrefBoolean(String key, boolean value) {
		mPref.edit().putBoolean(key, value).apply();
	}

	public long getPrefLong(String key, long def) {
		return mPref.getLong(key, def);
	}

	public void setPrefLong(String key, long value) {
		mPref.edit().putLong(key, value).apply();
	}

	public void removeKey(String key) {
		mPref.edit().remove(key).apply();
	}
}
