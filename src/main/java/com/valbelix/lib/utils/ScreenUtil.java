package com.valbelix.lib.utils;

import android.content.Context;

public class ScreenUtil {

	/**
	 * dp to pixels, rounded: 48dp at density 2.0 gives 96.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Display width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
