/*
 * Writes info-level lines to the Android log under the caller's tag.
 */
package com.valrovan.sdk.util;

import android.util.Log;

/**
 * The fusion SDK's log.
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
