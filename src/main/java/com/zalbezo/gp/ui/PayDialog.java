/*
 * Shows a payment-method chooser for one order and hands the chosen method to a GameInitTask. The
 * constructor stores the order details, reads the game id and currency code from SdkConfig, logs
 * them and shows the dialog at once. Choosing Google Pay forwards the stored order to payProcessor
 * and registers a callback that dismisses the dialog when payment completes.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalbezo.gp.GameInitTask;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.listener.OnAliPayListener;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

public class PayDialog implements View.OnClickListener {
  private Dialog dialog;
  private Activity activity;
  private TextView googlePayView, wxPayView, alipayView;
  private OnAliPayListener listener;
  private String  sdkUid;
  private String serverId, roleId, product, amount, coOrderId, notifyUrl, coinText,coinName;
  private String gameId;
  private GameInitTask payProcessor;

  public PayDialog() {
  }

  public void setListener(OnAliPayListener listener) {
    this.listener = listener;
  }

  /**
   * The amount and the other order values are kept as strings exactly as they are given.
   */
  public PayDialog(Activity activity, String serverId, String roleId, String sdkUid, String product, String amount,
                   String coOrderId, String notifyUrl, String coinText, GameInitTask payProcessor) {
    this.activity = activity;
    this.notifyUrl = notifyUrl;
    this.product = product;
    this.roleId = roleId;
    this.sdkUid = sdkUid;
    this.amount = amount;
    this.coOrderId = coOrderId;
    this.coinText=coinText;
    this.serverId = serverId;
    gameId = SdkConfig.getInstance(activity).gameId;
    coinName = SdkConfig.getInstance(activity).currencyCode;
    this.payProcessor = payProcessor;
    LogUtil.d("PayDialog  Gameid: " + gameId +
      "roleId:" + this.roleId +
      " sdkUid:" + this.sdkUid +
        " serverId:" + this.serverId +
        " coOrderId:" + this.coOrderId +
        " amount:" + this.amount+ " product:" + product + "coin" + coinName + "Ctext" + this.coinText);
    show();
  }

  /**
   * Each call builds a new Dialog from the pay_dialog style and layout and replaces the previous
   * reference, so dismiss() closes only the latest one.
   */
  public void show() {
    dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "pay_dialog"));
    dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_pay_layout"));
    googlePayView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_googlepay"));
    wxPayView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_wxpay"));
    alipayView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_alipay"));

    googlePayView.setOnClickListener(this);
    wxPayView.setOnClickListener(this);
    alipayView.setOnClickListener(this);

    dialog.show();
  }


  @Override
  public void onClick(View v) {
    // The stored order fields go to payProcessor unchanged. The completion callback set afterwards
    // closes this dialog through dismiss().
    if (v.getId() == MResource.getIdByName(activity, "id", "tv_googlepay")) {
      payProcessor.pay(activity, serverId, roleId, sdkUid, product, amount, coOrderId, notifyUrl, coinText);
      payProcessor.setPayDialogCallback(new PayCallback() {
        @Override
        public void onPayComplete() {
          dismiss();
        }
      });
    }

  }

  /**
   * Does nothing when show() has not run yet, because dialog is still null then.
   */
  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Completion hook handed to GameInitTask through setPayDialogCallback; the implementation given
   * in this class only dismisses the dialog.
   */
  public interface PayCallback {
    void onPayComplete();
  }
}
