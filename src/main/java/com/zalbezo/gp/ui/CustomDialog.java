/*
 * Builds a dialog whose body is inflated from a layout looked up by name, and wires an optional
 * positive-button listener onto a view inside that layout. The builder collects the listener
 * first. build() then creates the dialog, inflates and attaches the content, finds the button view
 * and hooks up the click, so setPositiveListener must be called before build() to take effect.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int themeId) {
        super(context, themeId);
    }
    /**
     * Each build() call creates a fresh dialog and content view and stores them in this builder's
     * fields, replacing those from any earlier call.
     */
    public static class CustomDialogBuilder {
        private Context context;
        private CustomDialog dialog;
        private LinearLayout buttonView;
        private android.content.DialogInterface.OnClickListener positiveListener;
        private View contentView;
        public CustomDialogBuilder(Context context) {
            this.context = context;
        }
        public CustomDialogBuilder setPositiveListener(android.content.DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }
        public CustomDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                // The theme, layout and view ids are all resolved by resource name through
                // MResource.
                dialog = new CustomDialog(context, MResource.getIdByName(context,"style","Dialog"));
                contentView = inflater.inflate(
                	    MResource.getIdByName(context,"layout","dialog_my_layout")
                        , null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                buttonView = (LinearLayout) contentView.findViewById(MResource.getIdByName(context,"id","positiveButton"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (positiveListener != null) {
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps reach the listener only when ClickGuard.isFastClick returns false
                        // for this view's id. The dialog and BUTTON_POSITIVE are passed so the
                        // listener gets the usual DialogInterface arguments.
                        if (!ClickGuard.isFastClick(v.getId())){
                            positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }
            dialog.setContentView(contentView);
            return dialog;
        }
    }
}
