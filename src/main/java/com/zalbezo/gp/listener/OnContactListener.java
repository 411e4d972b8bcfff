/*
 * Success passes an sdkuid string; failure passes only a code string.
 */
package com.zalbezo.gp.listener;

public interface OnContactListener {
    void onSuccess(String sdkuid);

    void onFailure(String code);
}
