package com.umeng.analytics;

// Stand-in for the Umeng analytics SDK's settings, written from the app's calls.
public class AnalyticsConfig {
    public static boolean encrypt = false;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
