/*
 * Builds the parameter maps for the app's server calls, such as login, registration, profile
 * edits, user lists, searches, likes, tasks and orders, and hands them to the BaseApi singleton.
 * BaseApi adds the headers and turns each server reply into a Callback call. Endpoints are fixed
 * URLs built from BaseApi.API_HOST, and a few have a user id appended at call time. The list and
 * search calls share getFilter, which reads the saved filter preferences on every call, so a
 * changed filter applies to the next request with no further setup. Profile strings from UserForm
 * are turned into the server's numeric codes inline before sending.
 */
package com.valbelix.addme.api;

import android.content.Context;
import android.text.TextUtils;

import com.valbelix.addme.model.UserForm;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.UmengUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that keeps the inherited context for preferences and analytics and sends each request
 * through mApiClient.
 */
public class AddFriendsApi extends VolleyApiClient {
    private static AddFriendsApi instance = null;
    /**
     * Shared BaseApi that performs the HTTP calls; it is set once in the constructor.
     */
    private BaseApi mApiClient = null;

    private AddFriendsApi(Context context) {
        super(context);
        mApiClient = BaseApi.getInstance(context);
    }

    /**
     * Double-checked lazy creation: only the first caller's context is used, and it is reduced to
     * the application context so the singleton does not keep an Activity alive.
     */
    public static AddFriendsApi getInstance(Context context) {
        if (instance == null) {
            synchronized (AddFriendsApi.class) {
                if (instance == null) {
                    instance = new AddFriendsApi(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public void updateGlobalParams(Callback callback) {
        mApiClient.get(GLOBAL_PARAMS, null, callback);
    }

    /**
     * Credentials go out as POST params, and the reply reaches callback through BaseApi's handling
     * of the response code.
     */
    public void login(String email, String password, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        mApiClient.post(LOGIN, params, callback);
    }

    public void refreshUser(Callback callback) {
        mApiClient.get(ME, null, callback);
    }

    public void getHotTags(Callback callback) {
        mApiClient.get(HOT_TAGS, null, callback);
    }

    /**
     * Sends a subset of register's fields to the validation endpoint, using the same gender
     * coding.
     */
    public void validateUser(UserForm userForm, Callback callback) {
        Map<String, String> params = new HashMap<>();

        // Any value other than exactly "male", null included, maps to 2.
        int gender = "male".equals(userForm.gender) ? 1 : 2;

        params.put("email", userForm.email);
        params.put("password", userForm.password);
        params.put("age", String.valueOf(userForm.age));
        params.put("gender", String.valueOf(gender));

        mApiClient.post(VALIDATE, params, callback);
    }

    public void validUpdataPhotoTask(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // This is sent as a GET query value, so it appears in the URL as task_ids=11.
        params.put("task_ids", "11");

        mApiClient.get(TASK, params, callback);
    }

    /**
     * When last is null or empty the request carries no last key; the saved filter keys from
     * getFilter are always added.
     */
    public void getAllUser(String last, Callback callback) {
        // An analytics event is recorded on every call, before the request is queued.
        UmengUtil.onUmengEvent(mContext, "request_all");
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(last)) {
            params.put("last", last);
        }
        params.putAll(getFilter());
        mApiClient.get(ALL, params, callback);
    }

    /**
     * Works like getAllUser, but against POPULAR and with its own analytics event name.
     */
    public void getPopularUser(String last, Callback callback) {
        UmengUtil.onUmengEvent(mContext, "request_popular");
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(last)) {
            params.put("last", last);
        }
        params.putAll(getFilter());
        mApiClient.get(POPULAR, params, callback);
    }

    public void validUpdataEditUserTask(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // URLEncoder turns the spaces into plus signs, so the URL carries task_ids=11+12+13+14.
        params.put("task_ids", "11 12 13 14");

        mApiClient.get(TASK, params, callback);
    }

    /**
     * Sends DELETE to the same ME endpoint that refreshUser reads and updateUser uploads to.
     */
    public void deleteAccount(Callback callback) {
        mApiClient.delete(ME, null, callback);
    }

    public void loadRecommended(Callback callback) {
        mApiClient.get(RECOMMENDED, null, callback);
    }

    /**
     * Sends the full profile plus credentials as an upload together with the photo; the choice
     * strings are coded as numbers before sending.
     */
    public void register(UserForm userForm, Callback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("email", userForm.email);
        params.put("password", userForm.password);
        params.put("name", userForm.name);
        params.put("age", String.valueOf(userForm.age));
        int gender = "male".equals(userForm.gender) ? 1 : 2;
        params.put("gender", String.valueOf(gender));
        params.put("snapchat_username", userForm.snapchat_username);
        params.put("instagram_username", userForm.instagram_username);
        params.put("kik_username", userForm.kik_username);
        // "everyone" gives 0, "guys" gives 1, and any other value, null included, gives 2.
        int interested_in = "everyone".equals(userForm.interestedIn) ? 0 : ("guys".equals(userForm.interestedIn) ? 1 : 2);
        params.put("interested_in", String.valueOf(interested_in));
        // Hash signs are stripped, so "#fun #music" becomes "fun music"; null tags are sent as an
        // empty string rather than left out.
        String tags = "";
        if (userForm.tags != null) {
            tags = userForm.tags.replace("#", "");
        }
        params.put("tags", tags);
        params.put("bio", userForm.bio);
        // Same coding as interested_in: "everyone" gives 0, "guys" gives 1, anything else gives 2.
        int showToGender = "everyone".equals(userForm.showToGender) ? 0 : ("guys".equals(userForm.showToGender) ? 1 : 2);
        params.put("show_to_gender", String.valueOf(showToGender));
        // The age bounds are sent as given, with no range check in this method.
        params.put("show_to_age_min", String.valueOf(userForm.showToAgeMin));
        params.put("show_to_age_max", String.valueOf(userForm.showToAgeMax));

        mApiClient.upload(REGISTER, params, userForm.photo, callback);
    }

    /**
     * Uses the same coding as register, but without email and password, and uploads to ME instead
     * of REGISTER; userForm.photo is passed along as is.
     */
    public void updateUser(UserForm userForm, Callback callback) {
        Map<String, String> params = new HashMap<>();

        params.put("name", userForm.name);
        params.put("age", String.valueOf(userForm.age));
        int gender = "male".equals(userForm.gender) ? 1 : 2;
        params.put("gender", String.valueOf(gender));
        params.put("snapchat_username", userForm.snapchat_username);
        params.put("instagram_username", userForm.instagram_username);
        params.put("kik_username", userForm.kik_username);
        int interested_in = "everyone".equals(userForm.interestedIn) ? 0 : ("guys".equals(userForm.interestedIn) ? 1 : 2);
        params.put("interested_in", String.valueOf(interested_in));
        String tags = "";
        if (userForm.tags != null) {
            tags = userForm.tags.replace("#", "");
        }
        params.put("tags", tags);
        params.put("bio", userForm.bio);
        int showToGender = "everyone".equals(userForm.showToGender) ? 0 : ("guys".equals(userForm.showToGender) ? 1 : 2);
        params.put("show_to_gender", String.valueOf(showToGender));
        params.put("show_to_age_min", String.valueOf(userForm.showToAgeMin));
        params.put("show_to_age_max", String.valueOf(userForm.showToAgeMax));

        mApiClient.upload(ME, params, userForm.photo, callback);
    }

    public void checkIn(Callback callback) {
        mApiClient.post(CHECK_IN, null, callback);
    }

    /**
     * Hits the same ME endpoint as refreshUser, with fields=coins added to the query.
     */
    public void refreshCoins(Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("fields", "coins");

        mApiClient.get(ME, params, callback);
    }

    public void featureMe(Callback callback) {
        mApiClient.post(FEATURE_ME, null, callback);
    }

    /**
     * If last is blank by StringUtil.isBlank, params stays null and the GET goes out with no query
     * string; unlike the list calls, no filter keys are added.
     */
    public void getLike(String last, Callback callback) {
        Map<String, String> params = null;
        if (!StringUtil.isBlank(last)) {
            params = new HashMap<>();
            params.put("last", last);
        }
        mApiClient.get(WHO_LIKE_ME, params, callback);
    }

    /**
     * Same pattern as getLike, against VISITORS.
     */
    public void getVisitors(String last, Callback callback) {
        Map<String, String> params = null;
        if (!StringUtil.isBlank(last)) {
            params = new HashMap<>();
            params.put("last", last);
        }

        mApiClient.get(VISITORS, params, callback);
    }

    /**
     * Same pattern as getLike, against MY_LIKE.
     */
    public void getMyLike(String last, Callback callback) {
        Map<String, String> params = null;
        if (!StringUtil.isBlank(last)) {
            params = new HashMap<>();
            params.put("last", last);
        }
        mApiClient.get(MY_LIKE, params, callback);
    }

    /**
     * tag is always put, even when null; encodeQuery skips null values, so a null tag is simply
     * absent from the URL. The filter keys are added after it.
     */
    public void searchAllByTag(String tag, String last, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        if (!StringUtil.isBlank(last)) {
            params.put("last", last);
        }
        params.putAll(getFilter());
        mApiClient.get(SEARCH_ALL, params, callback);
    }

    /**
     * Counterpart of searchAllByTag that targets SEARCH_POPULAR.
     */
    public void searchPopularByTag(String tag, String last, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        if (!StringUtil.isBlank(last)) {
            params.put("last", last);
        }
        params.putAll(getFilter());
        mApiClient.get(SEARCH_POPULAR, params, callback);
    }

    /**
     * The reported user's id travels as the uid param, not in the path.
     */
    public void reportUser(int id, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(id));
        mApiClient.post(REPORT, params, callback);
    }

    public void likeUser(int id, Callback callback) {
        // For id 7 this posts to ALL + "/7/likes"; unLikeUser sends DELETE to the same path.
        mApiClient.post(String.format("%s/%s/likes", ALL, id), null, callback);
    }

    public void unLikeUser(int id, Callback callback) {
        mApiClient.delete(String.format("%s/%s/likes", ALL, id), null, callback);
    }

    /**
     * Sends a GET to ALL + "/" + id, for example ALL + "/7".
     */
    public void getUserDetail(int id, Callback callback) {
        mApiClient.get(String.format("%s/%s", ALL, id), null, callback);
    }

    public void unLockUser(int id, int type, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        // UNLOCK already ends with a slash, so the id is appended directly (id 7 gives
        // .../unlocking/7); type is sent as a param.
        mApiClient.put(UNLOCK + id, params, callback);
    }

    public void finishRateTask(Callback callback) {
        Map<String, String> params = new HashMap<>();
        // A fixed task id, sent as a form value.
        params.put("task_id", String.valueOf(31));
        mApiClient.post(FINISH_TASK, params, callback);
    }

    /**
     * token and product_id are always put, even if null; activity_id is added only when it is
     * non-empty.
     */
    public void order(String token, String pid, String activityId, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("product_id", pid);
        if (!TextUtils.isEmpty(activityId)) {
            params.put("activity_id", activityId);
        }
        mApiClient.post(ORDER, params, callback);
    }

    public void getActivityOne(Callback callback) {
        mApiClient.get(ACTIVITY, null, callback);
    }

    /**
     * Reads the saved filter on each call and falls back to defaults for keys never stored: gender
     * 0, interested_in 0, ages 13 to 99, and all three has_ flags "true". Booleans are sent as the
     * strings "true" or "false".
     */
    public Map<String, String> getFilter() {
        Map<String, String> map = new HashMap<>();
        int gender = Cache.getInstance(mContext).getPrefInt("filter_gender", 0);
        map.put("gender", String.valueOf(gender));

        int interestIn = Cache.getInstance(mContext).getPrefInt("filter_interest_in", 0);
        map.put("interested_in", String.valueOf(interestIn));

        int ageMin = Cache.getInstance(mContext).getPrefInt("filter_age_min", 13);
        map.put("min_age", String.valueOf(ageMin));
        int ageMax = Cache.getInstance(mContext).getPrefInt("filter_age_max", 99);
        map.put("max_age", String.valueOf(ageMax));

        boolean hasSnapChat = Cache.getInstance(mContext).getPrefBoolean("filter_snapchat", true);
        map.put("has_snapchat", String.valueOf(hasSnapChat));

        boolean hasIns = Cache.getInstance(mContext).getPrefBoolean("filter_instagram", true);
        map.put("has_instagram", String.valueOf(hasIns));

        boolean hasKik = Cache.getInstance(mContext).getPrefBoolean("filter_kik", true);
        map.put("has_kik", String.valueOf(hasKik));

        return map;
    }

    /**
     * Each endpoint is API_HOST plus a fixed path, fixed when the class is initialised, so the
     * host property must be set before either API class is first used.
     */
    public static final String GLOBAL_PARAMS = BaseApi.API_HOST + "/v1/zhipei/juquan";
    public static final String LOGIN = BaseApi.API_HOST + "/v1/account/login";
    public static final String REGISTER = BaseApi.API_HOST + "/v1/account/register";
    public static final String ALL = BaseApi.API_HOST + "/v1/users";
    public static final String POPULAR = BaseApi.API_HOST + "/v1/users/popular";
    public static final String CHECK_IN = BaseApi.API_HOST + "/v1/tasks/sign-ins";
    public static final String FEATURE_ME = BaseApi.API_HOST + "/v1/users/me/features";
    public static final String TASK = BaseApi.API_HOST + "/v1/tasks";
    public static final String WHO_LIKE_ME = BaseApi.API_HOST + "/v1/users/me/liked";
    public static final String VISITORS = BaseApi.API_HOST + "/v1/users/me/viewed";
    public static final String MY_LIKE = BaseApi.API_HOST + "/v1/users/me/likes";
    public static final String HOT_TAGS = BaseApi.API_HOST + "/v1/tags/hot";
    public static final String RECOMMENDED = BaseApi.API_HOST + "/v1/tags/recommended";
    public static final String SEARCH_ALL = BaseApi.API_HOST + "/v1/users/search";
    public static final String SEARCH_POPULAR = BaseApi.API_HOST + "/v1/users/search/popular";
    public static final String REPORT = BaseApi.API_HOST + "/v1/users/me/reports";
    public static final String ME = BaseApi.API_HOST + "/v1/users/me";
    public static final String UNLOCK = BaseApi.API_HOST + "/v1/users/me/unlocking/";
    public static final String VALIDATE = BaseApi.API_HOST + "/v1/account/validation";
    public static final String FINISH_TASK = BaseApi.API_HOST + "/v1/tasks/records";
    public static final String ORDER = BaseApi.API_HOST + "/v1/android-orders";
    public static final String ACTIVITY = BaseApi.API_HOST + "/v1/activities/one";
}
