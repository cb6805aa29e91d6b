/*
 * Sends a blocking POST with the given form body and returns the response body as text. It builds
 * a new client on each call, with 7-second connect and read timeouts. Any exception is logged and
 * yields "", which matches an empty reply. It must be called off the main thread.
 */
package com.bradavik.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpHelper {

    public static String fetch(String url, RequestBody formBody) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(7000, TimeUnit.MILLISECONDS)
                .readTimeout(7000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            return client.newCall(request).execute().body().string();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
