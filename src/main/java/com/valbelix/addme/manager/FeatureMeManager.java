/*
 * Keeps whether the user is featured and when that feature expires, mirrored between the public
 * fields and preference keys in Cache, and runs the request that features the user. The singleton
 * loads both values from preferences once, when it is built; setFeature and clearFeature then
 * change the fields and the stored keys together so they stay in step. featureMe calls
 * AddFriendsApi and, on success, stores the expire time from the response. In each of the three
 * outcomes it logs a feature_me_result event, informs the user, and reports true or false to the
 * optional callback.
 */
package com.valbelix.addme.manager;

import android.content.Context;

import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.api.CompleteCallBack;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeatureMeManager {
	private static FeatureMeManager sInstance;

	/**
	 * 用户是否被推荐
	 */
	public boolean featured;
	
	/**
	 * 推荐到期时间
	 */
	public long featureTime;
	
	/**
	 * Preferences are read only here, so a later change to these keys made outside this class is
	 * not seen by the fields.
	 */
	private FeatureMeManager(Context context) {
		featured = Cache.getInstance(context).getPrefBoolean("featured", false);
		featureTime = Cache.getInstance(context).getPrefLong("feature_time", 0);
	}
	
	/**
	 * Only the first caller's context is used to load the preferences; contexts passed on later
	 * calls are ignored.
	 */
	public static FeatureMeManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (FeatureMeManager.class) {
				if (sInstance == null) {
					sInstance = new FeatureMeManager(context);
				}
			}
		}
		
		return sInstance;
	}
	
	public void setFeature(Context context, boolean featured, long time) {
		this.featured = featured;
		this.featureTime = time;
		Cache.getInstance(context).setPrefBoolean("featured", featured);
		Cache.getInstance(context).setPrefLong("feature_time", time);
	}

	public void featureMe(final Context context, final CompleteCallBack callBack) {
		AddFriendsApi.getInstance(context).featureMe(new Callback() {
			@Override
			public void success(JSONObject json) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("result", "success");
				UmengUtil.onUmengEvent(context, "feature_me_result", map);
				CommonUtil.showToast(context, "Congratulations! You have been featured!");
				// optLong gives 0 when expire_time is absent, so the user is then stored as
				// featured with a time of 0.
				long expireTime = json.optJSONObject("data").optLong("expire_time");
				setFeature(context, true, expireTime);
				if (callBack != null) {
					callBack.onComplete(true);
				}
			}
			@Override
			public void notice(JSONObject json, String message) {
				int code = json.optInt("code");
				// Only code 1051 shows the message in a dialog and logs "notcheck"; any other code
				// shows a toast and logs "failed".
				if (1051 == code) {
					if (callBack != null) {
						callBack.onComplete(false);
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("result", "notcheck");
					UmengUtil.onUmengEvent(context, "feature_me_result", map);
					DialogUtil.showMessageDialog(context, message);
				} else {
					if (callBack != null) {
						callBack.onComplete(false);
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("result", "failed");
					UmengUtil.onUmengEvent(context, "feature_me_result", map);
					CommonUtil.showToast(context, message);
				}
			}
			@Override
			public void failed(Exception exception) {
				if (callBack != null) {
					callBack.onComplete(false);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("result", "failed");
				UmengUtil.onUmengEvent(context, "feature_me_result", map);
				CommonUtil.showToast(context, "Network request failed, please try again.");
			}
		});
	}
	
	/**
	 * Keys are removed rather than overwritten, so a later load falls back to the constructor
	 * defaults of false and 0, which match the cleared fields.
	 */
	public void clearFeature(Context context) {
		this.featured = false;
		this.featureTime = 0;
		Cache.getInstance(context).removeKey("featured");
		Cache.getInstance(context).removeKey("feature_time");
	}
}
