/*
 * Builds a loading dialog that holds only an indeterminate ProgressBar, using a theme whose style
 * is looked up by name at run time.
 */
package com.zalbezo.gp.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

public class LoadingDialogUtil {


    /**
     * 创建普通加载的 Dialog
     *
     * @param context 需要展示的 Activity Context
     * @return
     */
    @SuppressLint("All")
    public static Dialog createLoadingDialog(Context context) {
        // If building or styling fails, the error is logged and a plain default-themed Dialog with
        // no content is returned instead, so the caller never gets null.
        Dialog loadingDialog = null;
        try {
            ProgressBar progressBar = new ProgressBar(context);
            loadingDialog = new Dialog(
                    context,
                    MResource.getIdByName(context, "style", "loading_dialog")
            );
            // Outside taps do not close the dialog, but the back key still can.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setContentView(progressBar);
        } catch (Exception e) {
            LogUtil.e("创建Dialog异常： " + e.getMessage());
            e.printStackTrace();
            loadingDialog = new Dialog(context);
        }

        return loadingDialog;
    }
}
