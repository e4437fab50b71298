/*
 * Turns a method, URL, headers and params into a Volley request on a queue that sends through
 * OkHttp, and reports the JSON reply or error through RequestCallback. GET encodes its params into
 * the URL query, while POST, PUT and DELETE pass them to ValbeLixRequest. upload sends a POST
 * UploadRequest that carries a Bitmap. Each instance builds its own RequestQueue.
 */
package com.valbelix.addme.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valbelix.lib.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class VolleyApiClient {

    /**
     * Low-level result hook, which BaseApi adapts to the app's Callback.
     */
    public interface RequestCallback {
        public void onSuccess(JSONObject json);

        public void onFailed(Exception e);
    }

    private RequestQueue mQueue;
    protected Context mContext;

    /**
     * Creates a new OkHttp client and Volley queue per instance; the shown subclasses have private
     * constructors behind getInstance, so this runs once per subclass.
     */
    public VolleyApiClient(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        mQueue = Volley.newRequestQueue(context, new SAMHttpStack(okHttpClient));
        mContext = context;
    }

    /**
     * For url "/v1/users" and params {last=42}, the request goes to "/v1/users?last=42"; with null
     * or empty params the URL is used unchanged.
     */
    public void get(String url, Map<String, String> header, Map<String, String> params,
            RequestCallback callback) {
        Map<String, String> map = getDefaultParams();
        if (params != null) {
            map.putAll(params);
        }
        String queryData = encodeQuery(params);

        String tmpUrl = url;
        if (!TextUtils.isEmpty(queryData)) {
            // If the URL already contains a "?", the new pairs are joined with "&" instead.
            if (tmpUrl.indexOf("?") > 0) {
                tmpUrl = tmpUrl + "&" + queryData;
            } else {
                tmpUrl = tmpUrl + "?" + queryData;
            }
        }
        // GET sends no body, so params travel only in the URL.
        request(Method.GET, tmpUrl, header, null, callback);
    }

    public void post(String url, Map<String, String> header, Map<String, String> params,
            RequestCallback callback) {
        Map<String, String> map = getDefaultParams();
        if (params != null) {
            map.putAll(params);
        }
        request(Method.POST, url, header, params, callback);
    }

    public void put(String url, Map<String, String> header, Map<String, String> params,
            RequestCallback callback) {
        Map<String, String> map = getDefaultParams();
        if (params != null) {
            map.putAll(params);
        }
        request(Method.PUT, url, header, params, callback);
    }

    public void delete(String url, Map<String, String> header, Map<String, String> params,
            RequestCallback callback) {
        Map<String, String> map = getDefaultParams();
        if (params != null) {
            map.putAll(params);
        }
        request(Method.DELETE, url, header, params, callback);
    }

    public void upload(String url, Map<String, String> header, Map<String, String> params,
            Bitmap photo, RequestCallback callback) {
        Map<String, String> map = getDefaultParams();
        if (params != null) {
            map.putAll(params);
        }
        // Uploads always use POST; both register and updateUser go through this path.
        UploadRequest uploadRequest = new UploadRequest(Method.POST, url, header, params, photo,
                callback);
        mQueue.add(uploadRequest);
    }

    /**
     * Logs the URL and verb, then queues a ValbeLixRequest; this call returns at once, and the
     * callback fires later.
     */
    public void request(int method, String url, Map<String, String> header,
                        final Map<String, String> params, RequestCallback callback) {
        Log.sd(String.format("url=%s", url));
        switch (method) {
            case Method.GET:
                Log.sd("method=GET");
                break;
            case Method.POST:
                Log.sd("method=POST");
                break;
            case Method.PUT:
                Log.sd("method=PUT");
                break;
            case Method.DELETE:
                Log.sd("method=DELETE");
                break;
            case Method.HEAD:
                Log.sd("method=HEAD");
                break;
        }
        ValbeLixRequest request = new ValbeLixRequest(method, url, header, params, callback);
        mQueue.add(request);
    }

    /**
     * Returns a fresh empty map on each call.
     */
    public Map<String, String> getDefaultParams() {
        return new HashMap<String, String>();
    }

    /**
     * Pairs with a null key or value are skipped. Keys and values are UTF-8 form-encoded, so a
     * space becomes + and & becomes %26. Pair order follows HashMap iteration, which is
     * unspecified.
     */
    private String encodeQuery(Map<String, String> parameters) {
        String encodedQuery = "";
        if (parameters != null && !parameters.isEmpty()) {
            StringBuilder encodedParams = new StringBuilder();
            boolean firstParam = true;

            for (String key : parameters.keySet()) {
                if (key == null) {
                    continue;
                }

                String value = parameters.get(key);

                if (value == null) {
                    continue;
                }

                if (firstParam) {
                    firstParam = false;
                } else {
                    encodedParams.append("&");
                }
                try {
                    encodedParams.append(URLEncoder.encode(key, "UTF-8")).append("=")
                            .append(URLEncoder.encode(parameters.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is supported on every Java platform, so this branch does not run in
                    // practice.
                    e.printStackTrace();
                }
            }

            encodedQuery = encodedParams.toString();
        }
        return encodedQuery;
    }
}
