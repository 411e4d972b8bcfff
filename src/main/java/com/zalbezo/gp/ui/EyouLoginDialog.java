/*
 * Builds and shows the account login dialog in the constructor. onClick serves both buttons: back
 * goes to cancel(), and submit goes to LoginService.loginAccount. The inner result listener
 * decides the outcome. On success it records the answer through LoginRecord under the type "eyou",
 * sets the isEyouLogin preference, dismisses the dialog and passes the JSON on. On failure the
 * dialog stays open for another try.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnAuthResultListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.LoginRecord;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * Sign-in with the SDK's own account: email and password are checked by the SDK server. Success
 * keeps the login, makes the account the saved login mode ("isEyouLogin") and hands the login
 * answer to the listener; a refusal is shown and reported. Back (button or key) leaves through the
 * fallback.
 */
public class EyouLoginDialog implements View.OnClickListener {

    /**
     * This is called whenever the dialog is cancelled, by the back button or the back key. A
     * successful login closes the dialog with dismiss(), so it never triggers this call.
     */
    public interface OnEyouLoginFallbackListener {
        void onFallback();
    }

    private final Activity activity;
    private final OnLoginListener loginListener;
    private final Dialog dialog;
    private final EditText emailView, passwordView;

    public EyouLoginDialog(Activity activity, OnLoginListener listener, GoogleSignInClient googleSignInClient,
                           final OnEyouLoginFallbackListener fallbackListener) {
        this.activity = activity;
        this.loginListener = listener;
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_eyou_login"));
        // Outside touches do not cancel, so the fallback follows only an explicit back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // A null fallback listener is allowed; cancelling then just closes the dialog.
                if (fallbackListener != null) {
                    fallbackListener.onFallback();
                }
            }
        });
        emailView = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_email"));
        passwordView = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_password"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_back")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_submit")).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "eyou_back")) {
            // cancel() is used rather than dismiss() so that the back button runs the same cancel
            // listener, and the same fallback, as the back key.
            dialog.cancel();
            return;
        }
        // The email is trimmed, but the password is kept exactly as typed, so leading or trailing
        // spaces stay part of it.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // If either field is empty, a toast is shown and nothing is sent. A password made only of
        // spaces is not empty, so it is sent.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "eyou_fields_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        LoginService.getInstance().loginAccount(activity, email, password, new OnAuthResultListener() {
            @Override
            public void onAuthSuccess(String authJson, String isBindRequired) {
                // uid, istour, loginType and isEyouLogin are all written before the listener hears
                // of the success, so code run from onLoginSuccessful already sees them.
                LoginRecord.getInstance().save(activity, authJson, "eyou");
                PrefsUtil.put(activity, "isEyouLogin", "1");
                dialog.dismiss();
                loginListener.onLoginSuccessful(authJson);
            }

            @Override
            public void onAuthFailed(String errorCode, String errorMsg) {
                // The server's message is shown as is, and only the code is passed on.
                // loginListener is used without a null check, so it must not be null.
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                loginListener.onLoginFailed(errorCode);
            }
        });
    }
}
