/*
 * Throttles clicks: onClick forwards to onSingleClick only when more than 1000 ms have passed
 * since the last forwarded click, and dropped clicks do not restart the timer.
 */
package com.zalbezo.gp.floats;

import android.view.View;

import java.util.Calendar;

/**
 * To prevent duplicate click.
 * 
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {

	// 两次点击按钮之间的点击间隔不能少于1000毫秒
	private static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onSingleClick(v);
		}
	}

	public abstract void onSingleClick(View v);
}
