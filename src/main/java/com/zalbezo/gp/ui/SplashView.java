/*
 * Shows a non-cancellable full-screen dialog and posts its dismissal to the main looper 2000 ms
 * later. The constructor returns at once, not when the splash ends.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.zalbezo.gp.utils.MResource;

/**
 * The full-screen splash, shown for two seconds.
 */
public class SplashView {

    public SplashView(Activity activity) {
        final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_splash"));
        dialog.setCancelable(false);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips dismissing a dialog that something else has already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 2000);
    }
}
