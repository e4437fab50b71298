/*
 * Event name strings, grouped by screen or flow: profile, search, request, tab bar, profile
 * editing and sign-up, top bar purchases, unlocks and rate prompts.
 */
package com.valbelix.addme.config;

public class Event {

	/** 用户资料 **/
	public static final String EVENT_PROFILE_ENTER = "profile_enter";
	/**
	 * Code that uses these constants gets the string value. Renaming a constant keeps its value,
	 * but editing a value changes the name seen wherever the constant is used.
	 */
	public static final String EVENT_PROFILE_CLICK_TAG = "profile_click_tag";
	public static final String EVENT_PROFILE_SCROLL = "profile_scroll";
	public static final String EVENT_PROFILE_COPY = "profile_copy";
	public static final String EVENT_PROFILE_ADD = "profile_add";
	public static final String EVENT_PROFILE_LIKE = "profile_like";

	/** 搜索界面 **/
	public static final String EVENT_CLICK_RECOMMEND_TAG = "click_recommend_tag";
	/**
	 * The value carries a click_ prefix that the constant name lacks.
	 */
	public static final String EVENT_HOT_TAG = "click_hot_tag";
	public static final String EVENT_CLICK_SEARCH = "click_search";
	public static final String EVENT_USER_LIST_MY_LIKE = "user_list_my_like";
	public static final String EVENT_USER_LIST_PROFILE_VISITOR = "user_list_profile_visitor";
	public static final String EVENT_USER_LIST_LIKE = "user_list_like";
	public static final String EVENT_SEARCH_CLICK_MORE = "search_click_more";

	/** request增强部分 **/
	public static final String EVENT_REQUEST_POPULAR = "request_popular";
	public static final String EVENT_REQUEST_ALL = "request_all";

	/** 主页点击 **/
	public static final String EVENT_CLICK_TAB_HOME = "click_tab_home";
	public static final String EVENT_CLICK_TAB_SEARCH = "click_tab_search";
	public static final String EVENT_CLICK_TAB_ME = "click_tab_me";
	// 置顶
	public static final String EVENT_ENTER_FEATURE_ME = "enter_feature_me";
	/**
	 * Pairs with EVENT_ENTER_FEATURE_ME: that one names entering the feature flow, and this one
	 * names its outcome.
	 */
	public static final String EVENT_FEATURE_ME_RESULT = "feature_me_result";

	/** 修改资料 **/

	public static final String EVENT_SAVE_PROFILE = "save_profile";
	public static final String EVENT_SAVE_FILTER = "save_filter";
	public static final String EVENT_LOGIN = "login";
	public static final String EVENT_LOGOUT = "logout";
	public static final String EVENT_DELETE_INFORMATION = "delete_information";
	public static final String EVENT_REGISTER_CLICK_SIGN_UP = "register_click_sign_up";
	public static final String EVENT_REGISTER_CHOOSE_PHOTO = "register_choose_photo";
	public static final String EVENT_REGISTER_SHOW = "register_show";
	public static final String EVENT_REGISTER_SUBMIT = "register_submit";
	public static final String EVENT_REGISTER_SIGN_UP = "register_sign_up";
	public static final String EVENT_REGISTER = "register";

	/** 顶栏点击 **/
	public static final String EVENT_NAV_CLICK_COINS = "nav_click_coins";
	public static final String EVENT_ENTER_BUY_COINS = "enter_buy_coins";
	public static final String EVENT_BUY_COINS_RESULT = "buy_coins_result";
	public static final String EVENT_BUY_VIP_RESULT = "buy_vip_result";
	/**
	 * The value begins with click_, unlike the constant name.
	 */
	public static final String EVENT_HOME_FEATURE_ME = "click_home_feature_me";

	/** 解锁 **/
	public static final String EVENT_UNLOCK_POPULAR = "unlock_popular";
	public static final String EVENT_UNLOCK_LIKED_ME = "unlock_liked_me";
	public static final String EVENT_UNLOCK_VISITOR = "unlock_visitor";

	/**
	 * These three constant names end in ALERT, while their values end in unlock_free; anything
	 * matching on them sees only the value.
	 */
	public static final String EVENT_SHOW_POPULAR_UNLOCK_ALERT = "show_popular_unlock_free";
	public static final String EVENT_SHOW_LIKED_ME_UNLOCK_ALERT = "show_liked_me_unlock_free";
	public static final String EVENT_SHOW_VISITOR_UNLOCK_ALERT = "show_visitor_unlock_free";

	/** 提醒评分 **/
	public static final String EVENT_RATE_APP = "rate_app";
	public static final String EVENT_RATE_US_NEXT = "rate_us_next";
	public static final String EVENT_RATE_US_NOW = "rate_us_now";

}
