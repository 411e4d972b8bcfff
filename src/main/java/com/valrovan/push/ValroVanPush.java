/*
 * Gives this install one random UUID as its push id. The id is made on the first call and read
 * back from private preferences on every later call, so it survives restarts.
 */
package com.valrovan.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push registration of this install.
 */
public class ValroVanPush {

	private static final String PREFS = "valrovan_push";
	private static final String KEY_PUSH_ID = "push_id";

	/**
	 * This install's push id: made on the first call and kept in SharedPreferences.
	 */
	public static synchronized String getPushId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String pushId = prefs.getString(KEY_PUSH_ID, null);
		// Synchronized so two first calls cannot both make and store an id.
		if (pushId == null) {
			pushId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_PUSH_ID, pushId).apply();
		}
		return pushId;
	}
}
