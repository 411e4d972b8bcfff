/*
 * Builds a two-button confirmation dialog whose content view is inflated from a layout resolved by
 * name at run time through MResource. A caller creates a Builder, registers the positive and
 * negative listeners, then calls create(). Listeners must be set before create(), because create()
 * only wires a button whose listener is already non-null. Each click passes through ClickGuard and
 * then disables that button, so later taps on it are ignored.
 */
package com.zalbezo.gp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.MResource;

/**
 * Adds nothing to Dialog; defStyle is a theme resource id handed straight to the Dialog
 * constructor.
 */
public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context, int defStyle) {
        super(context, defStyle);
    }

    /**
     * The click listeners read alertDialog and the button fields at click time, so they refer to
     * whatever the most recent create() stored.
     */
    public static class Builder{
        private Context mContext;
        private DialogInterface.OnClickListener mOkListener;
        private DialogInterface.OnClickListener mCancelListener;
        private View mContentView;
        private ConfirmDialog alertDialog;
        private TextView okButton;
        private TextView cancelButton;

        public Builder(Context context){
            this.mContext = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener){
            this.mOkListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener){
            this.mCancelListener = listener;
            return this;
        }

        public ConfirmDialog create(){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                // Any failure while resolving ids or inflating is only printed. The code after the
                // catch still runs with the fields as they were left.
                alertDialog = new ConfirmDialog(mContext, MResource.getIdByName(mContext, "style", "Dialog"));
                mContentView = inflater.inflate(MResource.getIdByName(mContext, "layout", "dialog_hide_layout"), null);
                alertDialog.addContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                okButton = (TextView) mContentView.findViewById(MResource.getIdByName(mContext, "id", "im_hide_ok"));
                cancelButton = (TextView) mContentView.findViewById(MResource.getIdByName(mContext, "id", "im_hide_cancel"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * ok按钮的监听器
             */
            if (mOkListener != null){
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ClickGuard is keyed by the view id. The button is disabled before the
                        // listener runs, so a tap that lands while the listener is working cannot
                        // call it again. The listener gets the dialog and must dismiss it itself.
                        if (!ClickGuard.isFastClick(v.getId())){
                            okButton.setClickable(false);
                            mOkListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }
            /**
             * cancel按钮的监听器
             */
            if (mCancelListener != null){
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same guard as the ok button; the listener receives BUTTON_NEGATIVE.
                        if (!ClickGuard.isFastClick(v.getId())){
                            cancelButton.setClickable(false);
                            mCancelListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }

            alertDialog.setContentView(mContentView);
            return alertDialog;
        }



    }
}
