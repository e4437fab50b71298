/*
 * Sends every request with auth headers and turns each JSON reply from the server into one
 * Callback outcome, chosen by its code field. It is a process-wide singleton holding the
 * application context. AddFriendsApi builds the params and calls get, post, put, delete or upload
 * here; each of these rebuilds the headers and wraps the callback, then hands off to
 * VolleyApiClient.
 */
package com.valbelix.addme.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.config.Constant;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.lib.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseApi extends VolleyApiClient {
    private static BaseApi instance = null;

    public static final String API_HOST_DEBUG = "https://api-debug.social-app.example";
    public static final String API_HOST_RELEASE = "https://api.social-app.example";
    /**
     * Selects the host that every endpoint in AddFriendsApi points at. The system property
     * "addme.api.host" points it at another server, such as the local replacement in stubs/.
     */
    public static final String API_HOST = System.getProperty("addme.api.host", API_HOST_RELEASE);

    /**
     * Holds the same application context as the inherited mContext, and both are used below.
     */
    private Context context;

    private BaseApi(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Created lazily, once; the lock object is shared with AddFriendsApi.getInstance.
     */
    public static BaseApi getInstance(Context context) {
        if (instance == null) {
            synchronized (AddFriendsApi.class) {
                if (instance == null) {
                    instance = new BaseApi(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Headers are built fresh for each request, so a login or logout changes the Authorization
     * header of the next call; an empty value leaves its header out entirely.
     */
    public Map<String, String> getAuthHeader() {
        Map<String, String> header = new HashMap<>();
        String userAgent = Constant.httpUserAgent(mContext, System.getProperty("http.agent"));
        if (!TextUtils.isEmpty(userAgent)) {
            header.put("User-Agent", userAgent);
        }
        String oauth = AccountManager.getInstance(context).getOauth();
        if (!TextUtils.isEmpty(oauth)) {
            header.put("Authorization", oauth);
        }
        return header;
    }

    /**
     * Maps the reply's code: 0 goes to success; 1001 forces a logout and then calls failed; any
     * other code goes to notice when message is non-empty and to failed otherwise.
     */
    public RequestCallback getCallback(final Callback callback) {
        return new RequestCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                // optInt returns 0 when code is missing or not a number, so such a reply counts as
                // success.
                int code = json.optInt("code");
                if (code == 0) {
                    callback.success(json);
                } else if (code == 1001) {
                    // Only a logged-in session is logged out, toasted and announced; failed is
                    // called in every 1001 case.
                    if (AccountManager.getInstance(mContext).isLogin()) {
                        AccountManager.getInstance(mContext).logout(mContext);
                        CommonUtil.showToast(mContext, "Token Expired");
                        Intent intent = new Intent();
                        // Local broadcast action that other components can listen for to react to
                        // the forced logout.
                        intent.setAction("com.addfriends.logout");
                        AddMeApplication.sendLocalBroadcast(intent);
                    }
                    callback.failed(new Exception("Token Expired"));
                } else {
                    String msg = json.optString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        callback.notice(json, msg);
                    } else {
                        // A non-zero code with no message becomes a failure with a fixed message.
                        callback.failed(new Exception("未知错误"));
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A null callback is allowed on this path; the error is then dropped.
                if (callback != null) {
                    callback.failed(e);
                }
            }
        };
    }

    /**
     * Each verb method adds the current headers and the wrapped callback, then calls the
     * VolleyApiClient method of the same name.
     */
    public void get(String url, Map<String, String> params, Callback callback) {
        super.get(url, getAuthHeader(), params, getCallback(callback));
    }

    public void post(String url, Map<String, String> params, Callback callback) {
        super.post(url, getAuthHeader(), params, getCallback(callback));
    }

    public void put(String url, Map<String, String> params, Callback callback) {
        super.put(url, getAuthHeader(), params, getCallback(callback));
    }

    public void delete(String url, Map<String, String> params, Callback callback) {
        super.delete(url, getAuthHeader(), params, getCallback(callback));
    }

    public void upload(String url, Map<String, String> params, Bitmap photo, Callback callback) {
        super.upload(url, getAuthHeader(), params, photo, getCallback(callback));
    }
}
