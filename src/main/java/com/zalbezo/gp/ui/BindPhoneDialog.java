/*
 * Builds and shows the phone-binding dialog at once. The submit button reads the trimmed number
 * and, when it is not empty, passes it with the server, role and uid to LoginService.bindPhone.
 * The inner listener closes the dialog on success and forwards both outcomes to the caller's
 * listener. A failed bind leaves the dialog open with a toast so the user can retry. The caller
 * can therefore see faile more than once, and a later back press adds one more faile with the code
 * "cancel".
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.utils.MResource;

/**
 * Binds a phone number to the role: the number goes to the SDK server, whose answer reaches the
 * listener (success(phone) / faile(phone, code)). Leaving with the back key reports "cancel".
 */
public class BindPhoneDialog {
    private final Dialog dialog;

    public BindPhoneDialog(final Activity activity, final String serverId, final String roleId, final String uid,
                           final OnBindPhoneListener listener) {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_bind_phone"));
        // Touches outside are ignored, so only the back key, or a cancel() call, closes the dialog
        // without a server answer.
        dialog.setCanceledOnTouchOutside(false);
        final EditText phoneView = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_phone"));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // This reports whatever is typed at the moment of cancelling, which may be an
                // empty string.
                listener.faile(phoneView.getText().toString().trim(), "cancel");
            }
        });
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneView.getText().toString().trim();
                // An empty or all-blank entry never reaches the server. The toast gets the string
                // resource id itself, which makeText resolves.
                if (phone.isEmpty()) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "eyou_phone_empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                LoginService.getInstance().bindPhone(activity, serverId, roleId, uid, phone, new OnBindPhoneListener() {
                    @Override
                    public void success(String phone) {
                        // dismiss() does not fire the cancel listener, so a successful bind never
                        // also produces a "cancel" report.
                        dialog.dismiss();
                        listener.success(phone);
                    }

                    @Override
                    public void faile(String phone, String code) {
                        // The failure code is appended to the localized message after a space. The
                        // dialog stays open.
                        Toast.makeText(activity, activity.getString(MResource.getIdByName(activity, "string", "eyou_bind_failed")) + " " + code, Toast.LENGTH_SHORT).show();
                        listener.faile(phone, code);
                    }
                });
            }
        });
        dialog.show();
    }
}
