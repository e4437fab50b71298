package com.valbelix.lib.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.valbelix.lib.CommonConfig;

import java.util.Map;

/**
 * Analytics events, sent only when CommonConfig.UMENG is on. Event ids are those in config.Event.
 */
public class UmengUtil {

	public static void onUmengEvent(Context context, String eventId) {
		if (CommonConfig.UMENG) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

	public static void onUmengEvent(Context context, String eventId, Map<String, String> map) {
		if (CommonConfig.UMENG) {
			MobclickAgent.onEvent(context, eventId, map);
		}
	}

	/**
	 * An event that also carries a number (for example a price).
	 */
	public static void onUmengEvent(Context context, String eventId, Map<String, String> map, int value) {
		if (CommonConfig.UMENG) {
			MobclickAgent.onEventValue(context, eventId, map, value);
		}
	}
}
