/*
 * A callback without arguments; AccountBindDialog runs it after a successful bind.
 */
package com.zalbezo.gp.listener;

public interface SimpleCallback {
    void onCallback();
}
