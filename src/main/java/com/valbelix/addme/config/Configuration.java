/*
 * String keys for values kept in the app's preference Cache. Among the code here, AccountManager
 * reads and writes OAUTH and USER_STR, Constant reads and writes DEVICE_UUID, and CoinManager
 * reads and writes COINS.
 */
package com.valbelix.addme.config;

public class Configuration {

	// first time open app
	public static final String FIRST_DAY = "first_day";

	// launch time
	public static final String LAUNCH_COUNT = "launch_count";

	// show detial dialog count
	public static final String USE_COUNT = "use_count";

	/**
	 * AccountManager stores the token under this key as the access token, a dash and the user id,
	 * and removes it on logout.
	 */
	public static final String OAUTH = "oauth";
	/**
	 * Holds the raw "data" JSON from the last login, register, edit or refresh reply;
	 * AccountManager parses it back into a UserModel when it is first created.
	 */
	public static final String USER_STR = "user_str";

	// resume count show interstitial ad
	public static final String AD_SHOW_COUNT = "ad_show_count";

	// device
	public static final String DEVICE_UUID = "device_uuid";

	// filter settings
	public static final String FILTER_AGE_MIN = "filter_age_min";
	public static final String FILTER_AGE_MAX = "filter_age_max";
	public static final String FILTER_GENDER = "filter_gender";
	public static final String FILTER_INTEREST_IN = "filter_interest_in";
	public static final String FILTER_INSTAGRAM = "filter_instagram";
	public static final String FILTER_SNAPCHAT = "filter_snapchat";
	public static final String FILTER_KIK = "filter_kik";

	// featured and recommend
	public static final String FEATURED = "featured";
	public static final String FEATURE_TIME = "feature_time";
	public static final String RECOMMENDED = "recommended";
	
	public static final String GOLBALPARAMS_STR = "golbal_params_str";

	/** 各选项是否已经完成 **/
	public static final String RATE_COMPLETED = "rate_completed";
	public static final String FACEBOOK_COMPLETED = "facebook_completed";
	public static final String TWITTER_COMPLETED = "twitter_completed";
	public static final String INSTAGRAM_COMPLETED = "instagram_completed";
	public static final String PHOTO_COMPLETED = "photo_completed";
	public static final String BIO_COMPLETED = "bio_completed";
	public static final String TAGS_COMPLETED = "tags_completed";

	/** 获取的币 **/
	public static final String COINS = "coins";

	/** 是否显示详情界面 **/
	public static final String SHOW_DETAIL = "show_detail";

	/** 评论 **/
	public static final String RATE_TIME = "rate_time";
}
