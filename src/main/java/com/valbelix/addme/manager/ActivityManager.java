/*
 * Keeps the latest banner and activity from the server in a singleton. update() fetches them, and
 * refresh() replaces both fields from the reply's data object. A com.addfriends.refresh_activity
 * local broadcast then tells listeners to read the new values.
 */
package com.valbelix.addme.manager;

import android.content.Context;
import android.content.Intent;

import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.model.Activity;
import com.valbelix.addme.model.Banner;

import org.json.JSONObject;

public class ActivityManager {
	private static ActivityManager instance = null;
	public Banner banner = null;
	public Activity activity = null;
	
	
	private ActivityManager() {
		
	}
	
	public static ActivityManager getInstace(){
		if(instance == null){
			synchronized(ActivityManager.class){
				if(instance == null)
					instance = new ActivityManager();
			}
		}
		
		return instance;
	}
	
	private void refresh(JSONObject json) {
		try {
			// A missing banner or activity sets its field to null, so stale items go away. A
			// missing data object throws before either field changes, and the exception is caught.
			JSONObject jsonBanner = json.getJSONObject("data").optJSONObject("banner");
			if(jsonBanner != null){
				banner = new Banner(jsonBanner);
			}else{
				banner = null;
			}
			
			JSONObject jsonActivity = json.getJSONObject("data").optJSONObject("activity");
			if(jsonActivity != null){
				activity = new Activity(jsonActivity);
			}else{
				activity = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update(final Context context){
		AddFriendsApi.getInstance(context).getActivityOne(new Callback() {
			
			@Override
			public void success(JSONObject json) {
				refresh(json);
				Intent i = new Intent("com.addfriends.refresh_activity");
				AddMeApplication.sendLocalBroadcast(i);
			}
			
			// On notice or failure the old values stay and no broadcast is sent.
			@Override
			public void notice(JSONObject json, String info) {
			}
			
			@Override
			public void failed(Exception e) {
			}
		});
	}
}
