package com.zalbezo.gp.utils;

import okhttp3.Call;

/** The answer of one HttpUtil.request, on the main thread. */
public interface HttpCallback {
    /** The body as text and the HTTP status code. */
    void onResponse(String data, int errorcode);

    /** No answer came; errorcode is -1. */
    void onError(Call call, Exception exception, int errorcode);
}
