/*
 * Decides whether to prompt for a rating. It never prompts once completion has been recorded;
 * otherwise it prompts only when the stored use_count and the day count from
 * TimeUtil.getDiffDayNow both reach thresholds read from GlobalParams. The completed flag is
 * loaded once, when the singleton is built, and is set to true in memory and in preferences by
 * completed().
 */
package com.valbelix.addme.manager;

import android.content.Context;

import com.valbelix.addme.model.GlobalParams;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.TimeUtil;

public class RateManager {
	private static RateManager sInstance;

	private boolean completed;
	
	private RateManager(Context context) {
		this.completed = Cache.getInstance(context).getPrefBoolean("rate_completed", false);
	}
	
	public static RateManager getsInstance(Context context) {
		if (sInstance == null) {
			synchronized (RateManager.class) {
				if (sInstance == null) {
					sInstance = new RateManager(context);
				}
			}
		}
		
		return sInstance;
	}
	
	public boolean showRate(Context context) {
		if (completed) return false;
		int times = Cache.getInstance(context).getPrefInt("use_count", 0);
		// Both limits are inclusive: with rTimes 5 and rDays 3, a use_count of 5 after 3 days
		// gives true, while 4 uses gives false.
		if (times >= GlobalParams.getInstance(context).rTimes
				&& TimeUtil.getDiffDayNow(context) >= GlobalParams.getInstance(context).rDays) {
			return true;
		}
		return false;
	}
	
	public void completed(Context context) {
		this.completed = true;
		Cache.getInstance(context).setPrefBoolean("rate_completed", true);
	}
}
