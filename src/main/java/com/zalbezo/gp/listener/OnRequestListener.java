/*
 * Success or failure of a request without detail; AccountBindDialog uses it for binding.
 */
package com.zalbezo.gp.listener;

public interface OnRequestListener {
    void onSuccess();

    void onFailure();
}
