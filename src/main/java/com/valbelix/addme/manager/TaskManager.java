/*
 * Tracks six one-way completion flags for profile tasks (photo, bio, tags) and share tasks
 * (Instagram, Twitter, Facebook), each kept in a field and in a preference key. The singleton
 * loads all six once, when it is built. Each *TaskCompleted method sets one flag to true in memory
 * and in preferences, and clearTask resets all the fields and removes all the keys. The query
 * methods combine the fields: sharing counts as complete only when all three share flags are set,
 * and editing only when photo, bio and tags are.
 */
package com.valbelix.addme.manager;

import android.content.Context;

import com.valbelix.lib.utils.Cache;

public class TaskManager {
	private static TaskManager sInstance;
	
	private boolean photoCompleted;
	private boolean bioCompleted;
	private boolean tagsCompleted;
	private boolean instagramCompleted;
	private boolean twitterCompleted;
	private boolean facebookCompleted;
	
	/**
	 * All six flags are read from the first caller's context only; later preference changes made
	 * outside this class are not reflected.
	 */
	private TaskManager(Context context) {
		Cache cache = Cache.getInstance(context);
		photoCompleted = cache.getPrefBoolean("photo_completed", false);
		bioCompleted = cache.getPrefBoolean("bio_completed", false);
		tagsCompleted = cache.getPrefBoolean("tags_completed", false);
		instagramCompleted = cache.getPrefBoolean("instagram_completed", false);
		twitterCompleted = cache.getPrefBoolean("twitter_completed", false);
		facebookCompleted = cache.getPrefBoolean("facebook_completed", false);
	}
	
	public static TaskManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (TaskManager.class) {
				if (sInstance == null) {
					sInstance = new TaskManager(context);
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * For example, Instagram and Twitter done without Facebook gives false.
	 */
	public boolean isShareComplete() {
		return instagramCompleted && twitterCompleted && facebookCompleted;
	}
	
	public boolean uploadPhotoComplete() {
		return photoCompleted;
	}
	
	/**
	 * A completed photo task alone, which makes uploadPhotoComplete true, still leaves this false
	 * until the bio and tags tasks are done too.
	 */
	public boolean editUserComplete() {
		return photoCompleted && bioCompleted && tagsCompleted;
	}
	
	public void photoTaskCompleted(Context context) {
		photoCompleted = true;
		Cache.getInstance(context).setPrefBoolean("photo_completed", true);
	}
	
	public void bioTaskCompleted(Context context) {
		bioCompleted = true;
		Cache.getInstance(context).setPrefBoolean("bio_completed", true);
	}
	
	public void tagTaskCompleted(Context context) {
		tagsCompleted = true;
		Cache.getInstance(context).setPrefBoolean("tags_completed", true);
	}
	
	public void insTaskCompleted(Context context) {
		instagramCompleted = true;
		Cache.getInstance(context).setPrefBoolean("instagram_completed", true);
	}
	
	public void twTaskCompleted(Context context) {
		twitterCompleted = true;
		Cache.getInstance(context).setPrefBoolean("twitter_completed", true);
	}
	
	public void fbTaskCompleted(Context context) {
		facebookCompleted = true;
		Cache.getInstance(context).setPrefBoolean("facebook_completed", true);
	}
	
	/**
	 * Removing the keys makes a fresh load fall back to false, matching the cleared fields.
	 */
	public void clearTask(Context context) {
		photoCompleted = false;
		bioCompleted = false;
		tagsCompleted = false;
		instagramCompleted = false;
		twitterCompleted = false;
		facebookCompleted = false;
		Cache cache = Cache.getInstance(context);
		cache.removeKey("photo_completed");
		cache.removeKey("bio_completed");
		cache.removeKey("tags_completed");
		cache.removeKey("instagram_completed");
		cache.removeKey("twitter_completed");
		cache.removeKey("facebook_completed");
	}
}
