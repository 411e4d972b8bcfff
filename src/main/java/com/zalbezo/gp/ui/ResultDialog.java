/*
 * Passes image-picker results to the pending WebView file callback that ImChatDialog holds in a
 * static field. The field is cleared after each use, so every callback is answered only once.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands activity results to the screen waiting for one: request code 2 is the chat page's image
 * picker (ImChatDialog), whose web page gets the picked image, or nothing on a cancel so that it
 * can open the chooser again.
 */
public class ResultDialog {

    public ResultDialog(Activity activity) {
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && ImChatDialog.fileCallback != null) {
            // A missing intent or a missing Uri is sent as null, the same as a cancel.
            Uri picked = data == null ? null : data.getData();
            ImChatDialog.fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
            ImChatDialog.fileCallback = null;
        }
    }

    public static void handleCancel() {
        if (ImChatDialog.fileCallback != null) {
            ImChatDialog.fileCallback.onReceiveValue(null);
            ImChatDialog.fileCallback = null;
        }
    }
}
