/*
 * Asks the user, in one batch under request code 100, for phone state, storage, audio and camera
 * permissions, but only when at least one is not granted yet. The answer comes back to the
 * activity's permission result callback.
 */
package com.valrovan.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class PermissionUtils {

	public static final int CODE_MULTI_PERMISSION = 100;

	/**
	 * On API 16 and above this array is replaced by a five-entry list that adds
	 * READ_EXTERNAL_STORAGE.
	 */
	private static String[] permissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };

	public static void RequestPermissions(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			AddAdditionPermission();
		}
		boolean isAllGranted = CheckPermissionAllGranted(activity, permissions);
		if (!isAllGranted) {
			ActivityCompat.requestPermissions(activity, permissions, CODE_MULTI_PERMISSION);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void AddAdditionPermission() {
		ArrayList<String> additionPermissions = new ArrayList<String>();
		additionPermissions.add(Manifest.permission.READ_PHONE_STATE);
		additionPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		additionPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		additionPermissions.add(Manifest.permission.RECORD_AUDIO);
		additionPermissions.add(Manifest.permission.CAMERA);
		// The first time, toArray allocates a new five-element array because the four-element one
		// is too small; later calls fit and refill it, so repeated requests keep the same five
		// entries.
		permissions = additionPermissions.toArray(permissions);
	}

	private static boolean CheckPermissionAllGranted(Activity activity, String[] permissions) {
		boolean isAllGranted = true;
		// Stops at the first permission not granted; an empty array counts as all granted.
		for (String permission : permissions) {
			isAllGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
			if (!isAllGranted) {
				break;
			}
		}
		return isAllGranted;
	}

}
