/*
 * Reports five boolean flags together on success; there is no failure callback.
 */
package com.zalbezo.gp.listener;

public interface OnActiveListener {
    void onSuccess(boolean isShowFb, boolean isMorePay, boolean isFbEffect, boolean isShowEval, boolean isShowTv);
}
