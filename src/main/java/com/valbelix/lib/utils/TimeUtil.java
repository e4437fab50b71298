package com.valbelix.lib.utils;

import android.content.Context;

public class TimeUtil {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * Whole days since the first use (pref "first_day", written by MainActivity on the first
	 * launch): 0 on that day, 1 once 24 hours have passed. 0 when it was never written.
	 */
	public static int getDiffDayNow(Context context) {
		long now = System.currentTimeMillis();
		long firstDay = Cache.getInstance(context).getPrefLong("first_day", now);
		return (int) ((now - firstDay) / DAY_MS);
	}
}
