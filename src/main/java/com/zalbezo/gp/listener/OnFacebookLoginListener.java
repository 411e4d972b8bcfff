/*
 * Same shape as OnAuthResultListener: data plus a bind flag, or an error code and message.
 */
package com.zalbezo.gp.listener;

public interface OnFacebookLoginListener {
    void onFbSuccess(String data, String isBindRequired);

    void onFbFailed(String errorCode, String errMsg);
}
