/*
 * Builds OkHttp calls on one shared client without sending them; callers choose enqueue or
 * execute. A GET carries its params as a query, a POST as a form body.
 */
package com.fennera.manager;

import android.content.Context;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The library's HTTP requests, on one client.
 */
public class FenneraHttpService {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GET with params as the query.
     */
    public static Call get(Context context, String url, Map<String, String> params) {
        // HttpUrl.parse returns null for a url it can't read, so url must be a full http or https
        // address.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return client.newCall(new Request.Builder().url(builder.build()).build());
    }

    /**
     * POST with params as an url-encoded form body.
     */
    public static Call post(Context context, String url, Map<String, String> params, String contentType) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value is sent as an empty field, because FormBody does not accept null.
            body.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return client.newCall(new Request.Builder().url(url).post(body.build()).build());
    }
}
