/*
 * request turns the map into a URL-encoded form body and posts it with one shared OkHttp client.
 * The outcome comes back through a main-looper Handler, so callbacks can touch views. Any HTTP
 * status, 4xx and 5xx included, goes to onResponse with its code. Only a transport failure, such
 * as a timeout, goes to onError.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;
import android.os.Looper;


import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the SDK server; the answer is handed to the callback on the main thread.
 */
public class HttpUtil {
    /**
     * One client serves all calls, so connections are pooled. It allows 15 s to connect and 20 s
     * to read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void request(String url, Map<String, String> params, final HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field instead of being passed to the form builder.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        LogUtil.d("request " + url);
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, -1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read in full on OkHttp's worker thread, because string() blocks. The
                // response is closed before the hand-off to the main thread.
                final String body = response.body() == null ? "" : response.body().string();
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body, code);
                    }
                });
            }
        });
    }
}
