/*
 * Opens the user centre in a dialog by reusing BbsDialog.load and BbsDialog.pageUrl, with a fixed
 * ctype of "1" and an empty ctext. The floating button is hidden just before show() and restored
 * from the dismiss listener.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.utils.MResource;

/**
 * The user centre of the float menu: the role's account page. The floating button is hidden while
 * it is open.
 */
public class FloatPanel {

    public static void show(Activity activity, String serverId, String roleId, String uid, final FloatLayout floatLayout) {
        Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_mygift"));
        // A dismiss listener runs however the dialog closes, whether by back key, cancel or
        // dismiss, so the floating button always comes back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                floatLayout.setVisibility(View.VISIBLE);
            }
        });
        floatLayout.setVisibility(View.GONE);
        dialog.show();
        BbsDialog.load((WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay")),
                BbsDialog.pageUrl(activity, "https://user.example/center", serverId, roleId, uid, "1", ""));
    }
}
