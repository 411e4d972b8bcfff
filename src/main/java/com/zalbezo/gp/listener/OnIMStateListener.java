/*
 * Two signals without arguments: success or failure, with no detail given.
 */
package com.zalbezo.gp.listener;

public interface OnIMStateListener {
    void onSuccess();

    void onFailure();
}
