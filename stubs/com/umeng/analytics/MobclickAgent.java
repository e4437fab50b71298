package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Stand-in for the Umeng analytics SDK, written from the app's calls: nothing is sent; events and
// errors are kept in memory, in order, for tests to read.
public class MobclickAgent {
    // "id", "id {key=value, ...}" (keys sorted) or "id {key=value, ...} value"
    public static final List<String> events = new ArrayList<String>();
    public static final List<String> errors = new ArrayList<String>();

    public static void onEvent(Context context, String id) {
        events.add(id);
    }

    public static void onEvent(Context context, String id, Map<String, String> map) {
        events.add(id + " " + new TreeMap<String, String>(map));
    }

    public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
        events.add(id + " " + new TreeMap<String, String>(map) + " " + value);
    }

    public static void reportError(Context context, String error) {
        errors.add(error);
    }

    public static void reportError(Context context, Throwable error) {
        errors.add(String.valueOf(error));
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
