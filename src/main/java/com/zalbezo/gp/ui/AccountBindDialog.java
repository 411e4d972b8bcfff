/*
 * Builds and shows the dialog in its constructor, so creating the object is all a caller does. It
 * reuses the login layout with a new title and button text. Both buttons share onClick, which
 * tells them apart by resource id. The request goes to LoginService.bindAccount, and on failure
 * the dialog stays open for another try.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnRequestListener;
import com.zalbezo.gp.listener.SimpleCallback;
import com.zalbezo.gp.utils.MResource;

/**
 * Binds the guest account to an email and password (the account dialog's layout, retitled). Once
 * the server accepts (LoginService keeps "istour" "0": no longer a guest), the callback runs.
 */
public class AccountBindDialog implements View.OnClickListener {
    private final Activity activity;
    private final SimpleCallback callback;
    private final Dialog dialog;
    private final EditText emailView, passwordView;

    public AccountBindDialog(Activity activity, SimpleCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Views are found by resource name through MResource. The layout must therefore hold the
        // ids eyou_title, eyou_submit, eyou_back, eyou_email and eyou_password.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_eyou_login"));
        ((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_title")))
                .setText(MResource.getIdByName(activity, "string", "eyou_account_bind_title"));
        Button submit = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_submit"));
        submit.setText(MResource.getIdByName(activity, "string", "eyou_bind"));
        submit.setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_back")).setOnClickListener(this);
        emailView = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_email"));
        passwordView = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_password"));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the back button counts as submit, since only these two have this
        // listener.
        if (v.getId() == MResource.getIdByName(activity, "id", "eyou_back")) {
            dialog.dismiss();
            return;
        }
        // The email is trimmed but the password is taken as typed, so spaces in it count.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // The empty check runs after trimming, so an email of only spaces is refused without
        // sending a request.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "eyou_fields_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        LoginService.getInstance().bindAccount(activity, email, password, new OnRequestListener() {
            @Override
            public void onSuccess() {
                // The dialog closes first; a null callback means nothing more happens.
                dialog.dismiss();
                if (callback != null) {
                    callback.onCallback();
                }
            }

            @Override
            public void onFailure() {
                // Only a toast is shown; the typed email and password stay for another try.
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "eyou_bind_failed"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
