/*
 * Wraps an AlertDialog in a custom layout whose title, message, buttons, background and content
 * are configured through chained setters. Values are stored in fields until the first show(),
 * which builds a DialogHolder. The holder creates and shows the AlertDialog, swaps in the inflated
 * layout and applies everything stored so far. After that, the title, message and cancelable
 * setters also update the live views through the holder, while the button setters only change
 * fields that are not read again.
 */
package com.zalbezo.gp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

public class MaterialDialog{
  private Button positiveButton;
  private Button negativeButton;

  View.OnClickListener positiveListener;
  View.OnClickListener negativeListener;
  private Context context;
  private DialogInterface.OnDismissListener dismissListener;

  private CharSequence title;
  private int titleResId;
  private CharSequence message;
  private int messageResId;

  private boolean cancelable;

  private String positiveText;
  private String negativeText;

  private int contentResId;
  private View contentView;
  private Drawable background;
  private View customView;
  /**
   * -1 marks the background and button text resource ids as unset, while the title, message and
   * content resource ids use 0 for that.
   */
  private int backgroundResId = -1;

  private int positiveTextResId = -1;
  private int negativeTextResId = -1;

  private AlertDialog dialog;
  /**
   * Set by the first show(). dismiss() uses the AlertDialog that show() creates, so dismiss() must
   * not be called before show().
   */
  private boolean created = false;
  private DialogHolder holder;

  public MaterialDialog(Context context) {
    this.context = context;
  }

  /**
   * The first call builds the holder, whose constructor shows the dialog itself. Later calls just
   * show the same AlertDialog again, keeping the views and listeners set up the first time.
   */
  public void show() {
    if (!created) {
      holder= new DialogHolder();
    }else {
      dialog.show();
    }
    created = true;
  }

  public void dismiss() {
    dialog.dismiss();
  }

  /**
   * setElevation is available from API 21, so button elevation is cleared only on those versions.
   */
  private static boolean isLollipop() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public MaterialDialog setTitle(CharSequence title) {
    this.title = title;
    if (holder != null) {
      holder.setTitle(title);
    }
    return this;
  }



  public MaterialDialog setMessage(CharSequence message) {
    this.message = message;
    if (holder != null) {
      holder.setMessage(message);
    }
    return this;
  }

  /**
   * The button text and listener are read only when the holder is built, so they must be set
   * before the first show().
   */
  public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
    this.positiveText = text;
    this.positiveListener = listener;
    return this;
  }

  public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
    this.negativeText = text;
    this.negativeListener = listener;
    return this;
  }


  public MaterialDialog setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    if (holder != null) {
      holder.setCancelable(cancelable);
    }
    return this;
  }


  private boolean isEmptyText(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Holds the views of the single AlertDialog and builds that dialog in its constructor. It writes
   * the outer class's dialog, positiveButton and negativeButton fields.
   */
  private class DialogHolder {
    private Window window;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout buttonLayout;
    private ViewGroup messageContainer;

    private DialogHolder() {
      dialog = new AlertDialog.Builder(context).create();
      // The dialog is shown before its window content is replaced. The focus flags are cleared so
      // that views inside, such as text fields, can take focus and the soft keyboard.
      dialog.show();
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
      window = dialog.getWindow();
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      final int layout = MResource.getIdByName(context,"layout","layout_material_dialog");
      final View root = LayoutInflater.from(context).inflate(layout, null);
      root.setFocusable(true);
      root.setFocusableInTouchMode(true);
      window.setBackgroundDrawableResource(MResource.getIdByName(context,"drawable","material_dialog_window"));


      window.setContentView(root);

      titleView = (TextView) window.findViewById(MResource.getIdByName(context,"id","title"));
      messageView = (TextView) window.findViewById(MResource.getIdByName(context,"id","message"));
      buttonLayout = (LinearLayout) window.findViewById(MResource.getIdByName(context,"id","buttonLayout"));
      positiveButton = (Button) buttonLayout.findViewById(MResource.getIdByName(context,"id","btn_p"));
      negativeButton = (Button) buttonLayout.findViewById(MResource.getIdByName(context,"id","btn_n"));
      messageContainer = (ViewGroup) window.findViewById(MResource.getIdByName(context,"id","message_content_root"));
      if(customView != null) {
        LinearLayout contentView = (LinearLayout) window.findViewById(MResource.getIdByName(context,"id","contentView"));
        contentView.removeAllViews();
        contentView.addView(customView);
      }
      // A title string wins over a title resource because it is applied second; with neither, the
      // title view is hidden. Messages follow the same order.
      if (titleResId != 0) {
        setTitle(titleResId);
      }if (title != null) {
        setTitle(title);
      }else if (title == null && titleResId == 0) {
        titleView.setVisibility(View.GONE);
      }
      if (messageResId != 0) {
        setMessage(messageResId);
      }
      if(message != null){
        setMessage(message);
      }

      // Each button is first set from its resource id, then overridden by literal text if there is
      // any, and hidden when both are unset. For example, setPositiveButton("OK", l) alone leaves
      // positiveTextResId at -1, so the text branch shows the button with OK and l.
      if (positiveTextResId != -1) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(positiveTextResId);
        positiveButton.setOnClickListener(positiveListener);
        if (isLollipop()) {
          positiveButton.setElevation(0);
        }
      }

      if (negativeTextResId != -1) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeTextResId);
        negativeButton.setOnClickListener(negativeListener);
        if (isLollipop()) {
          negativeButton.setElevation(0);
        }
      }
      if (!isEmptyText(positiveText)) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);
        if (isLollipop()) {
          positiveButton.setElevation(0);
        }
      }

      if (!isEmptyText(negativeText)) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(negativeListener);
        if (isLollipop()) {
          negativeButton.setElevation(0);
        }
      }

      if (isEmptyText(positiveText) && positiveTextResId == -1) {
        positiveButton.setVisibility(View.GONE);
      }

      if (isEmptyText(negativeText) && negativeTextResId == -1) {
        negativeButton.setVisibility(View.GONE);
      }
      if (backgroundResId != -1) {
        LinearLayout backgroundLayout = (LinearLayout) window.findViewById(MResource.getIdByName(context,"id","material_background"));
        backgroundLayout.setBackgroundResource(backgroundResId);
      }
      // A background Drawable is applied after the background resource id, so it overrides it.
      if (background != null) {
        LinearLayout backgroundLayout = (LinearLayout) window.findViewById(MResource.getIdByName(context,"id","material_background"));
        backgroundLayout.setBackground(background);
      }
      // A content view takes precedence over a content layout resource.
      if (contentView != null) {
        setCustomView(contentView);
      } else if (contentResId != 0) {
        setContentResource(contentResId);
      }
      // cancelable defaults to false, so without setCancelable(true) neither Back nor a touch
      // outside closes the dialog.
      dialog.setCanceledOnTouchOutside(cancelable);
      dialog.setCancelable(cancelable);
      if (dismissListener != null) {
        dialog.setOnDismissListener(dismissListener);
      }
    }

    public void setTitle(int resId) {
      titleView.setText(resId);
      titleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(CharSequence title) {
      titleView.setText(title);
      titleView.setVisibility(View.VISIBLE);
    }



    public void setMessage(int resId) {
      if (messageView != null) {
        messageView.setText(resId);
      }
    }

    public void setMessage(CharSequence message) {
      if (messageView != null) {
        messageView.setText(message);
      }
    }

    public void setCustomView(View view) {
      // The layout params are set before adjustListViewHeight runs, so getLayoutParams there
      // returns them.
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      if (view instanceof ListView) {
        adjustListViewHeight((ListView) view);
      }
        LinearLayout llMessage =
          (LinearLayout)window.findViewById(MResource.getIdByName(
          context, "id", "message_content_view"));
        if (llMessage != null) {
          llMessage.removeAllViews();
          llMessage.addView(view);
        }
        int childrenCount = llMessage != null ? llMessage.getChildCount() : 0;

      // The message area holds just the added view, so this loop only focuses that view when it is
      // an AutoCompleteTextView.
      for(int i = 0; i < childrenCount; ++i) {
        if (llMessage.getChildAt(i) instanceof AutoCompleteTextView) {
          AutoCompleteTextView editText = (AutoCompleteTextView)llMessage.getChildAt(i);
          editText.setFocusable(true);
          editText.requestFocus();
          editText.setFocusableInTouchMode(true);
        }
      }
    }


    public void setContentResource(int resId) {
      messageContainer.removeAllViews();
      LayoutInflater.from(messageContainer.getContext()).inflate(resId, messageContainer);
    }

    public void setCancelable(boolean cancelable) {
      dialog.setCanceledOnTouchOutside(cancelable);
      dialog.setCancelable(cancelable);
    }
  }


  /**
   * Fixes the list's height to fit all of its rows. Each row is measured unconstrained and the
   * heights are summed, plus one divider between each pair of rows. For example, three 40px rows
   * with 1px dividers give 120 + 2 = 122px. A null adapter leaves the height unchanged.
   */
  private void adjustListViewHeight(ListView listView) {
    ListAdapter adapter = listView.getAdapter();
    if (adapter == null) {
      return;
    }
    int totalHeight = 0;
    for (int i = 0; i < adapter.getCount(); i++) {
      View listItem = adapter.getView(i, null, listView);
      listItem.measure(0, 0);
      totalHeight += listItem.getMeasuredHeight();
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
    listView.setLayoutParams(params);
  }
}
