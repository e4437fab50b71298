package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

// Stand-in for the Tapjoy offer wall SDK, written from the app's calls: no network; connect
// always succeeds (answered on the main thread).
public class Tapjoy {

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectSuccess();
            }
        });
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setUserID(String userId) {
    }
}
