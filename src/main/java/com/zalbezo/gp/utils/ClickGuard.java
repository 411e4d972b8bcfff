/*
 * Keeps the last accepted tap times in static fields shared by the whole process. One field serves
 * any tap, and a second pair tracks the last view id. Both methods hold the class lock while they
 * read and write these fields.
 */
package com.zalbezo.gp.utils;

/**
 * Drops a repeated tap: true when the call comes within 1000 ms of the last one let through.
 */
public class ClickGuard {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = 0;
    private static long lastViewClickTime = 0;
    private static int lastViewId = 0;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // A blocked tap does not update the time, so the window counts from the last accepted tap.
        // Taps at 0, 600 and 1100 ms therefore give false, true and false.
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME && lastClickTime != 0) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The same, for repeated taps on one view. */
    public static synchronized boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        // A tap on a different view is always let through and becomes the new reference.
        if (viewId == lastViewId && lastViewClickTime != 0 && now - lastViewClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastViewId = viewId;
        lastViewClickTime = now;
        return false;
    }
}
