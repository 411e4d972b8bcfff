/*
 * Receives a login's outcome: the answer with its bind flag, or an error code and message.
 */
package com.zalbezo.gp.listener;

public interface OnAuthResultListener {
    /** authJson: the login answer; isBindRequired: "1" while no email and password are bound to the account. */
    void onAuthSuccess(String authJson, String isBindRequired);

    void onAuthFailed(String errorCode, String errorMsg);
}
