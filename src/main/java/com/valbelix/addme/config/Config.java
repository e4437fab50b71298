/*
 * Fixed build settings: the debug flag, the app id placed in user agents, and the Tapjoy key and
 * placement.
 */
package com.valbelix.addme.config;

public class Config {

	public static final boolean DEBUG = false;
	public static final String APP_ID = "1000000000";

	public static final String TAPJOY_KEY = "YOUR_TAPJOY_SDK_KEY";
	public static final String TAPJOY_PLACEMENT = "BuyCoin";

}
