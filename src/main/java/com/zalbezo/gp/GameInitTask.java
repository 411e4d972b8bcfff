/*
 * Wraps one BillingClient for in-app product purchases. pay() stores the order fields, looks up
 * the sku and launches the store's purchase flow. The store answers through onPurchasesUpdated,
 * and each purchase is posted to the SDK server's googlepay call; only after the server accepts it
 * is it recorded and consumed. Failures at any step reach the pay listener's onFailure. The task
 * is usable only after the init listener has received it, and destroy ends the connection.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.listener.OnGooglePayInitListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.ui.PayDialog;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.LoginRecord;
import com.zalbezo.gp.utils.PrefsUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play billing. Connects on creation and, once connected, hands itself to the init
 * listener. A purchase is reported to the SDK server with the current order (that of the latest
 * pay()), then consumed; then the pay listener and the pay dialog hear of it.
 */
public class GameInitTask implements PurchasesUpdatedListener {
    /**
     * Kept for SdkConfig, preferences and payment records when a purchase is reported.
     */
    private final Context context;
    private final BillingClient billingClient;
    private OnGooglePayListener googlePayListener;
    private PayDialog.PayCallback payDialogCallback;
    /** The order being paid: the fields the SDK server's Google Play call takes. */
    private final Map<String, String> order = new HashMap<>();

    public GameInitTask(Context context, final OnGooglePayInitListener listener) {
        this.context = context;
        // This object is the purchases listener, so every purchase result of this client lands in
        // onPurchasesUpdated; the billing library requires pending purchases to be enabled on the
        // builder.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtil.d("billing setup " + billingResult.getResponseCode());
                // Any other setup result is only logged, so the init listener hears nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onGooglePayReady(GameInitTask.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.d("billing disconnected");
            }
        });
    }

    public void setGooglePayListener(OnGooglePayListener listener) {
        this.googlePayListener = listener;
    }

    public void setPayDialogCallback(PayDialog.PayCallback callback) {
        this.payDialogCallback = callback;
    }

    /** Looks the sku up, then starts its purchase. */
    public void pay(final Activity activity, String serverId, String roleId, String uid, String product, String amount,
                    String cpOrderId, String googleSku, String ctext) {
        // Cleared first so that no field of an earlier order is sent with this one; the keys are
        // the names the googlepay call reads.
        order.clear();
        order.put("sid", serverId);
        order.put("roleid", roleId);
        order.put("userid", uid);
        order.put("Product", product);
        order.put("amount", amount);
        order.put("cpOrderId", cpOrderId);
        order.put("Ctext", ctext);
        order.put("sku", googleSku);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(googleSku)).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed lookup and an sku the store does not know are both reported as
                // ITEM_UNAVAILABLE.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    failed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "unknown sku");
                    return;
                }
                // The purchase outcome arrives later in onPurchasesUpdated, not here.
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled purchase also ends here, reported with the billing response code and its
        // debug text.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            failed(billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        // Several purchases in one update are each reported with the same current order.
        for (Purchase purchase : purchases) {
            report(purchase);
        }
    }

    private void report(final Purchase purchase) {
        SdkConfig config = SdkConfig.getInstance(context);
        // A copy, so a pay() that clears the order during the request does not change what is
        // sent.
        Map<String, String> params = new HashMap<>(order);
        params.put("gameid", config.gameId);
        params.put("currency", config.currencyCode);
        // hdid is the device id the SDK server issued at registration; it is empty until that
        // registration has run.
        params.put("hdid", "" + PrefsUtil.get(context, "android_device_id", ""));
        params.put("orderId", purchase.getOrderId());
        params.put("purchaseToken", purchase.getPurchaseToken());
        params.put("purchaseData", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        // Built from the order's ids: role r1, server s2 and user u3 give r1_s2_u3. This key and
        // the amount are read now, before the asynchronous request.
        final String orderKey = order.get("roleid") + "_" + order.get("sid") + "_" + order.get("userid");
        final String amount = order.get("amount");
        HttpUtil.request(config.apiUrl + "googlepay", params, new HttpCallback() {
            @Override
            public void onResponse(String data, int errorcode) {
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing code counts as -1, so any answer without code 0 fails.
                    if (json.optInt("code", -1) != 0) {
                        failed(json.optInt("code", -1), json.optString("msg"));
                        return;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is reported with the HTTP code and the raw body as
                    // its message.
                    failed(errorcode, data);
                    return;
                }
                // Recorded only after the server has accepted the purchase, and before consuming.
                LoginRecord.getInstance().recordPayment(context, orderKey, amount, "googlePay");
                // A purchase the server refused is never consumed here.
                consume(purchase);
            }

            @Override
            public void onError(Call call, Exception exception, int errorcode) {
                failed(errorcode, String.valueOf(exception));
            }
        });
    }

    private void consume(final Purchase purchase) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            failed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            return;
                        }
                        // Success reaches the listeners only after the consume worked, with the
                        // purchase's sku.
                        if (googlePayListener != null) {
                            googlePayListener.onSuccess(purchase.getSku());
                        }
                        if (payDialogCallback != null) {
                            payDialogCallback.onPayComplete();
                        }
                    }
                });
    }

    /**
     * Only the pay listener hears of failures; the pay dialog's callback never does.
     */
    private void failed(int code, String msg) {
        LogUtil.e("google pay failed " + code + " " + msg);
        if (googlePayListener != null) {
            googlePayListener.onFailure(code, msg);
        }
    }

    /** The price of each sku the store knows. */
    public void queryPrices(ArrayList<String> skuList, final OnQueryPricesListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The response code is not checked: skus missing from the answer are absent from
                // the map, and when no list comes back the map is empty.
                Map<String, String> prices = new HashMap<>();
                if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        // getPrice is the store's formatted price text, including the currency.
                        prices.put(details.getSku(), details.getPrice());
                    }
                }
                listener.onQueryPrices(prices);
            }
        });
    }

    /** The billing library answers its listeners itself; no activity result is Play billing's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("billing onActivityResult " + requestCode);
    }

    public void destroy() {
        // After this the client is closed, so pay and queryPrices need a new GameInitTask.
        billingClient.endConnection();
    }
}
