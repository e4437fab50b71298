package com.valbelix.addme.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Where sign-in was started from. NORMAL: the sign-in screens return to MainActivity. PAGE: they
 * close themselves (finishActivity), so the user is back on the page that asked for the login.
 */
public class LoginCache {
    public static final int LOGIN_TYPE_NORMAL = 0;
    public static final int LOGIN_TYPE_PAGE = 1;

    public static int loginType = LOGIN_TYPE_NORMAL;

    // the open sign-up and login screens
    private static final List<Activity> activities = new ArrayList<>();

    public static void addAcitvity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered screen and forgets them.
     */
    public static void finishActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
