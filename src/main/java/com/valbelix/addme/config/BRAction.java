/*
 * Action strings for broadcasts that refresh in-app purchases or show ad removal.
 */
package com.valbelix.addme.config;

public class BRAction {

	// 刷新IAP
	public static final String REFRESH_IAP = "com.addfriends.refresh_iap";

	// 显示去广告
	public static final String SHOW_REMOVE_AD = "com.addfriends.show_remove_ad";

}
