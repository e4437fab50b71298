/*
 * Holds two route strings, one for buying coins and one for VIP.
 */
package com.valbelix.addme.util;

public class RouterUtil {
    // 充值
    public static final String BUY_COIN = "//coins";
    // 会员
    public static final String BUY_VIP = "//activity";

}
