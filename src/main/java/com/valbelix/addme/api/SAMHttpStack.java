/*
 * Translates each Volley request into an OkHttp call, and the response back into Volley's
 * HttpResponse. A per-request client derived from the shared one applies the request's timeout to
 * connecting, reading and writing. Request headers are copied first and additionalHeaders after,
 * and because header() replaces, an additional header wins on a clashing name. The call runs
 * synchronously, and the whole response body is read into memory before the response is closed.
 */
package com.valbelix.addme.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Carries Volley requests over OkHttp: method, URL, headers and body go out, status, headers and
 * body come back.
 */
public class SAMHttpStack extends BaseHttpStack {
    private final OkHttpClient mClient;

    public SAMHttpStack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse executeRequest(com.android.volley.Request<?> request,
            Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool and dispatcher, so a per-request
        // timeout does not open new connections.
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }

        // POST, PUT and DELETE always carry a body; it is empty when the request has none.
        byte[] body = request.getBody();
        // Built for every method but attached only for POST, PUT and DELETE; GET and HEAD ignore
        // it.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]);
        switch (request.getMethod()) {
            case Method.GET:
                builder.get();
                break;
            case Method.HEAD:
                builder.head();
                break;
            case Method.POST:
                builder.post(requestBody);
                break;
            case Method.PUT:
                builder.put(requestBody);
                break;
            case Method.DELETE:
                builder.delete(requestBody);
                break;
            default:
                // Any other Volley method, such as PATCH, OPTIONS, TRACE or
                // DEPRECATED_GET_OR_POST, ends here with an IllegalStateException.
                throw new IllegalStateException("Unknown method type.");
        }

        // execute blocks the calling thread, which is Volley's network thread.
        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        // bytes() reads the entire body before close; a missing body becomes an empty array
        // instead of null.
        byte[] data = response.body() != null ? response.body().bytes() : new byte[0];
        response.close();
        return new HttpResponse(response.code(), headers, data);
    }
}
