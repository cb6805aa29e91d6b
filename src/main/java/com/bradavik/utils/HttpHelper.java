package com.bradavik.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.aa;

public class HttpHelper {

    public static String fetch(String url, aa formBody) {
        OkHttpClient client = new OkHttpClient.Builder()
                .a(7000, TimeUnit.MILLISECONDS)
                .b(7000, TimeUnit.MILLISECONDS)
                .a();
        Request request = new Request.Builder()
                .a(url)
                .a(formBody)
                .a();
        try {
            return client.newCall(request).a().h().d();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
