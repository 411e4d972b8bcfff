/*
 * Builds the dialog in the constructor and fills two text views from format strings, with status
 * and amount each as the only argument. The share button starts a text/plain send through the
 * system chooser, carrying a store link built from the app's package name.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.gp.listener.SimpleCallback;
import com.zalbezo.gp.utils.MResource;

/**
 * Shows the user's share status and amount; "Share" sends the game's store page through the
 * system chooser, then the callback runs.
 */
public class ShareDialog {

    public ShareDialog(final Activity activity, String status, String amount, final SimpleCallback callback) {
        final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_share"));
        ((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_status")))
                .setText(activity.getString(MResource.getIdByName(activity, "string", "eyou_share_status"), status));
        ((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_amount")))
                .setText(activity.getString(MResource.getIdByName(activity, "string", "eyou_share_amount"), amount));
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_share")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                activity.startActivity(Intent.createChooser(send, activity.getString(MResource.getIdByName(activity, "string", "eyou_share"))));
                // startActivity returns at once, so the dialog closes and the callback runs as
                // soon as the chooser opens. This happens whether or not anything is actually
                // shared.
                dialog.dismiss();
                if (callback != null) {
                    callback.onCallback();
                }
            }
        });
        dialog.show();
    }
}
