/*
 * Receives the initialisation answer as one string when it finishes.
 */
package com.zalbezo.gp.listener;

public interface OnInitListener {
    void onInitFinished(String initData);
}
