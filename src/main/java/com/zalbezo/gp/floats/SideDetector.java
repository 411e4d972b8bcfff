/*
 * Compares the saved "floatX" with half the screen width. Position 0, which is also the default
 * when nothing is saved, counts as the left side.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;

import com.zalbezo.gp.utils.PrefsUtil;

/**
 * Tells on which half of the screen the floating button stands, from its kept position, so that
 * the menu opens towards the screen's middle.
 */
public class SideDetector {
	private final Activity activity;

	public SideDetector(Activity activity) {
		this.activity = activity;
	}

	public boolean isRightSide() {
		return (Integer) PrefsUtil.get(activity, "floatX", 0) > activity.getResources().getDisplayMetrics().widthPixels / 2;
	}
}
