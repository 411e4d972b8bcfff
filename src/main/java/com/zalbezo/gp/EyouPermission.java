/*
 * Decides, when an activity starts up, whether to open a PermissionDialog or report success
 * straight away. The static init stores the activity and listener in static fields, and
 * showPermissionDialog reads those fields, so init has to run before any check. On the first call
 * the constructor runs the check, and on later calls init runs it again. The result depends on the
 * device's OS level, the app's target level, a stored "PermissionFail" flag and the configured
 * channel.
 */
package com.zalbezo.gp;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.ui.PermissionDialog;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.PrefsUtil;

/**
 * Holds one static instance; every init call shows the permission dialog again for its activity
 * and listener.
 */
public class EyouPermission {

    /**
     * Built lazily by init and never reassigned afterwards in this class.
     */
    private static EyouPermission instance = null;

    /**
     * Static so that the constructor and later showPermissionDialog calls see the activity passed
     * to the latest init call.
     */
    private static Activity mActivity;

    /**
     * May be null; a null listener changes which PermissionDialog constructor is used and means
     * onSuccess is never called from here.
     */
    private static OnPermissionListener onPermissionListener;

    private PermissionDialog permissionDialog;


    /**
     * Handed to PermissionDialog only when no listener has been set.
     */
    private static String[] mPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Every call replaces the stored activity and listener; the first call builds the instance,
     * later calls show the dialog again (or report success once the grant is stored).
     */
    public static EyouPermission init(Activity activity,
                                      OnPermissionListener listener) {
        mActivity = activity;
        onPermissionListener = listener;
        if (instance == null) {
            // The second null test stops two threads that both saw null from each building an
            // instance.
            synchronized (LoginService.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }

        } else {
            // The first call's check already ran inside the constructor, so each init call runs
            // the check exactly once.
            instance.showPermissionDialog();
        }
        return instance;
    }

    /**
     * Runs the check immediately, so mActivity must already be set, as init does before
     * constructing.
     */
    public EyouPermission() {
        showPermissionDialog();
    }

    public void showPermissionDialog() {
        boolean permissionFail = false;
        int targetSdkVersion = mActivity.getApplicationInfo().targetSdkVersion;
        //android 6.0以上以上权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            // Defaults to true, so with no stored value the dialog path is taken; only a stored
            // false skips straight to onSuccess.
            permissionFail = (Boolean) PrefsUtil.get(mActivity, "PermissionFail", true);
            if (permissionFail) {
                String channel;
                // A missing "eyouchannel" value falls back to "egoogle", which passes the channel
                // test below.
                if (ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel") == null) {
                    channel = "egoogle";
                } else {
                    channel = ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel");
                }

                // For "other" or "huanp" no dialog is built and no listener callback fires from
                // this method.
                if (!channel.equals("other") && !channel.equals("huanp")) {
                    if (onPermissionListener != null){
                        permissionDialog = new PermissionDialog(mActivity, onPermissionListener);
                    }else {
                        permissionDialog = new PermissionDialog(mActivity, mPermissions);
                    }
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.onSuccess();
                }
            }
        } else {
            if (onPermissionListener != null) {
                onPermissionListener.onSuccess();
            }
        }
    }
}
