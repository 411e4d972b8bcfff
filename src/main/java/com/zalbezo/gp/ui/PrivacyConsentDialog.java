/*
 * Shows a non-cancellable dialog with two buttons. onClick dismisses it first and then branches on
 * the clicked view. Agree constructs a LoginDialog with the same listener and Google client; any
 * other view reports the refusal text.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.MResource;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * The consent asked before the first login. Agreeing opens the login dialog, which remembers that
 * it was reached; declining ends the login through the listener's onLoginFailed.
 */
public class PrivacyConsentDialog implements View.OnClickListener {
    private final Activity activity;
    private final OnLoginListener loginListener;
    private final GoogleSignInClient googleSignInClient;
    private final Dialog dialog;

    public PrivacyConsentDialog(Activity activity, OnLoginListener listener, GoogleSignInClient googleSignInClient) {
        this.activity = activity;
        this.loginListener = listener;
        this.googleSignInClient = googleSignInClient;
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_privacy"));
        // The back key cannot close the dialog, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_agree")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_refuse")).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == MResource.getIdByName(activity, "id", "eyou_agree")) {
            // The LoginDialog is only constructed; nothing here keeps a reference to it.
            new LoginDialog(activity, loginListener, googleSignInClient);
        } else if (loginListener != null) {
            loginListener.onLoginFailed(activity.getString(MResource.getIdByName(activity, "string", "eyou_privacy_refused")));
        }
    }
}
