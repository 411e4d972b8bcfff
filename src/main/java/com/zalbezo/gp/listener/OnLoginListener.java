/*
 * Success passes a uid; failure passes the raw result string instead.
 */
package com.zalbezo.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String uid);

    void onLoginFailed(String result);
}
