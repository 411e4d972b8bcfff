/*
 * The constructor shows a non-cancellable explanation with one continue button. Its click
 * dismisses the dialog and calls checkGranted. If something is still missing, a lifecycle callback
 * is registered on the application before the system request starts. The next resume of the same
 * activity, which follows the system prompt, then runs checkGranted once more and unregisters the
 * callback. checkGranted is the only place that writes PermissionFail and calls the listener.
 * Success is therefore reported either on the click or on that resume, and a refusal reports
 * nothing.
 */
package com.zalbezo.gp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

/**
 * Explains why the game asks for its permissions, then asks for them. Once all are granted,
 * "PermissionFail" is stored as false (so EyouPermission asks no more) and the listener is told.
 * The host activity does not pass the answer on, so it is read when the activity resumes after
 * the system's request.
 */
public class PermissionDialog implements View.OnClickListener {
    /**
     * This is the set used by the listener constructor. The other public constructor takes any
     * list and has no listener.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    private final Activity activity;
    private final String[] permissions;
    private final OnPermissionListener listener;
    private final Dialog dialog;

    public PermissionDialog(Activity activity, OnPermissionListener listener) {
        this(activity, PERMISSIONS, listener);
    }

    public PermissionDialog(Activity activity, String[] permissions) {
        this(activity, permissions, null);
    }

    private PermissionDialog(Activity activity, String[] permissions, OnPermissionListener listener) {
        this.activity = activity;
        this.permissions = permissions;
        this.listener = listener;
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_permission"));
        // The back key cannot close the dialog, so the continue button is the only way on.
        dialog.setCancelable(false);
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_continue")).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // When everything is already granted, checkGranted has already stored and reported it, and
        // no system request is made.
        if (!checkGranted()) {
            // The callback is registered before requestPermissions so that the resume following
            // the prompt cannot be missed.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity resumed) {
                    // Callbacks arrive for every activity of the app, so only the one that made
                    // the request counts. The callback removes itself on that first resume, so it
                    // runs once.
                    if (resumed == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        // The result is ignored here. If the user refused, nothing is stored and
                        // the listener is not called.
                        checkGranted();
                    }
                }

                public void onActivityCreated(Activity a, Bundle state) {
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle state) {
                }

                public void onActivityDestroyed(Activity destroyed) {
                    // The callback is also removed if the activity is destroyed before it resumes,
                    // so the application stops holding a reference to it.
                    if (destroyed == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
            ActivityCompat.requestPermissions(activity, permissions, 101);
        }
    }

    /** True, with the grant stored and reported, when every permission is granted. */
    private boolean checkGranted() {
        // An empty permission array counts as all granted, so it stores and reports success
        // straight away.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        PrefsUtil.put(activity, "PermissionFail", false);
        if (listener != null) {
            listener.onSuccess();
        }
        return true;
    }
}
