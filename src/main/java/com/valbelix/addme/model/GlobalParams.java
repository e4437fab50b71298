/*
 * Holds the server-driven settings as one shared object whose public fields the screens read
 * directly. The object is created on first use from the cached JSON, and updateGlobalParams later
 * overwrites the same fields in place and stores the new JSON. Both paths go through parse, which
 * falls back to each field's current value, so a partial answer changes only the keys it contains.
 */
package com.valbelix.addme.model;

import android.content.Context;
import android.text.TextUtils;

import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.config.Configuration;
import com.valbelix.lib.utils.Cache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Server-driven settings. Loaded from the copy cached under GOLBALPARAMS_STR when first used, and
 * replaced (memory and cache) by updateGlobalParams. A key the server leaves out keeps its current
 * value (at first, the default below).
 */
public class GlobalParams {
    /**
     * Created once from the application context and never replaced; updates change its fields.
     */
    private static GlobalParams instance = null;

    // grid columns; never below 1, the views divide by it
    public int numberOfCell = 3;
    /**
     * Coin prices stay 0 until a cached or fetched copy supplies them.
     */
    public int profileUnlockPopularCoin;
    public int profileUnlockLikeCoin;
    public int profileUnlockVisitorCoin;
    public int featureMeCoin;
    // seconds
    public int featureMeTime = 6 * 60 * 60;
    public int taskCoinCompleteProfilePhoto;
    public int taskCoinCompleteProfileBio;
    public int taskCoinCompleteProfileTags;
    public int rTimes;
    public int rDays;
    /**
     * Empty until the server sends vip_id.
     */
    public String vipId = "";
    /**
     * Stays null until a params object contains an "iaps" array.
     */
    public IAP[] iaps = null;

    private GlobalParams(Context context) {
        // A first run has no cached copy and keeps the defaults.
        String cached = Cache.getInstance(context).getPrefString(Configuration.GOLBALPARAMS_STR, null);
        if (!TextUtils.isEmpty(cached)) {
            // A cached copy that cannot be read is logged and leaves the defaults.
            try {
                parse(new JSONObject(cached));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static GlobalParams getInstance(Context context) {
        if (instance == null) {
            synchronized (GlobalParams.class) {
                if (instance == null) {
                    // The application context is kept, not the caller's, so the shared object
                    // holds no screen.
                    instance = new GlobalParams(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the params from the server; a "data" object replaces the values and the cached copy.
     * Notices and failures keep the current values.
     */
    public void updateGlobalParams(Context context) {
        // The callback may outlive the calling screen, so only the application context is
        // captured.
        final Context appContext = context.getApplicationContext();
        AddFriendsApi.getInstance(appContext).updateGlobalParams(new Callback() {
            @Override
            public void success(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    parse(data);
                    // Only the "data" object is cached, which is the same shape the constructor
                    // parses back.
                    Cache.getInstance(appContext).setPrefString(Configuration.GOLBALPARAMS_STR, data.toString());
                }
            }

            @Override
            public void notice(JSONObject json, String message) {
            }

            @Override
            public void failed(Exception e) {
            }
        });
    }

    private void parse(JSONObject json) {
        // A missing key keeps the current value. A value below 1 resets to 3 rather than to the
        // previous value, for example {"number_of_cell":0} gives 3.
        numberOfCell = json.optInt("number_of_cell", numberOfCell);
        if (numberOfCell < 1) {
            numberOfCell = 3;
        }
        profileUnlockPopularCoin = json.optInt("profile_unlock_popular_coin", profileUnlockPopularCoin);
        profileUnlockLikeCoin = json.optInt("profile_unlock_like_coin", profileUnlockLikeCoin);
        profileUnlockVisitorCoin = json.optInt("profile_unlock_visitor_coin", profileUnlockVisitorCoin);
        featureMeCoin = json.optInt("feature_me_coin", featureMeCoin);
        // Seconds; the default of 6 * 60 * 60 is 21600.
        featureMeTime = json.optInt("feature_me_time", featureMeTime);
        taskCoinCompleteProfilePhoto = json.optInt("task_coin_complete_profile_photo", taskCoinCompleteProfilePhoto);
        taskCoinCompleteProfileBio = json.optInt("task_coin_complete_profile_bio", taskCoinCompleteProfileBio);
        taskCoinCompleteProfileTags = json.optInt("task_coin_complete_profile_tags", taskCoinCompleteProfileTags);
        rTimes = json.optInt("r_times", rTimes);
        rDays = json.optInt("r_days", rDays);
        vipId = json.optString("vip_id", vipId);

        // A present array replaces the whole list; an absent key keeps the previous one.
        JSONArray array = json.optJSONArray("iaps");
        if (array != null) {
            // Non-object entries are skipped: MainActivity reads every entry without a null check.
            List<IAP> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new IAP(item));
                }
            }
            // Example: [{...}, 5, {...}] gives two IAP entries.
            iaps = list.toArray(new IAP[0]);
        }
    }
}
