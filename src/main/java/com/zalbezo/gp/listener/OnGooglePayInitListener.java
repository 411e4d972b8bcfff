/*
 * Receives the GameInitTask that SdkConfig.setListener starts outside the ONE store channel.
 */
package com.zalbezo.gp.listener;

import com.zalbezo.gp.GameInitTask;

public interface OnGooglePayInitListener {
    void onGooglePayReady(GameInitTask gameInitTask);
}
