/*
 * Wraps one Volley request for the app's API. The caller's header and param maps are kept as given
 * and read by Volley when it sends. The raw answer is parsed into a JSONObject during Volley's
 * network stage, and the callback then gets either that object through deliverResponse or the
 * error through the listener built in the constructor. Subclasses build their bodies from
 * getParams, so they get the same filtered copy.
 */
package com.valbelix.addme.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the given headers, and the params as a form body, and hands the answer on as a JSON
 * object. Network errors and answers that are not JSON go to onFailed.
 */
public class ValbeLixRequest extends Request<JSONObject> {
    private final Map<String, String> mHeader;
    private final Map<String, String> mParams;
    private final VolleyApiClient.RequestCallback mCallback;

    public ValbeLixRequest(int method, String url, Map<String, String> header,
            Map<String, String> params, final VolleyApiClient.RequestCallback callback) {
        // Volley calls this listener for transport errors and also for the ParseError returned by
        // parseNetworkResponse, so onFailed covers both kinds of failure.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(error);
            }
        });
        mHeader = header;
        mParams = params;
        mCallback = callback;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A missing header map gives an empty one, so no extra headers are sent and null is never
        // returned to Volley.
        return mHeader != null ? mHeader : new HashMap<String, String>();
    }

    /**
     * Null keys and values are left out; Volley refuses them.
     */
    @Override
    protected Map<String, String> getParams() {
        if (mParams == null) {
            // With null, Volley writes no form body; an empty map has the same effect.
            return null;
        }
        // A fresh copy on every call, for example {a=1, b=null} gives {a=1}; the caller's map is
        // left untouched.
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded as UTF-8 whatever charset the answer declares. The null cache
            // entry keeps the answer out of Volley's cache.
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)),
                    null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Only answers that parsed as JSON reach here.
        mCallback.onSuccess(response);
    }
}
