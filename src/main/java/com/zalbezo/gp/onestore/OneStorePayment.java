/*
 * Runs ONE store in-app billing for the game SDK and reports each verified purchase to the game
 * server. The constructor builds the PurchaseClient and connects; once connected, billing support
 * is checked and a store login is started if the store asks for one. startPay stores the order
 * fields, then queries unconsumed in-app purchases. If any exist, each is verified, consumed and
 * reported; if none exist, the purchase flow starts with a payload built from the stored fields.
 * The host Activity must forward onActivityResult, and the Context passed in must be an Activity,
 * because several calls cast it.
 */
package com.zalbezo.gp.onestore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.utils.Base64Codec;
import com.zalbezo.gp.utils.DecodeException;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LoginRecord;
import com.zalbezo.gp.utils.PrefsUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  欧耐store支付
 */
@SuppressLint({"NewApi", "ShowToast", "HandlerLeak", "SimpleDateFormat"})
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OneStorePayment
{
    // Created in the constructor; each method that uses it first checks it for null, except
    // launchPurchase and onActivityResult.
    private PurchaseClient purchaseClient;
    private Context context;
    private Activity activity;
    private String roleId;
    private String sdkUid;
    private String serverId;
    // The order fields below are set by startPay and read later by buildPayload, isPayloadValid
    // and reportPurchase, so a second startPay before a callback arrives changes what those
    // callbacks see.
    private String product;
    private String sku;
    private String gameId;
    private String amount;
    private String coinCode;
    private String coOrderId;
    private String cText;
    private boolean loaded = false;
    // Single slot holding the sku for the empty check in startPay; it is only overwritten when a
    // non-null sku is passed.
    private String[] skuArray = new String[1];
    private String tempOrderId = "";
    private String tempRoleId = "";
    private String tempServerId = "";
    private String tempCoOrderId = "";
    boolean flagA = false;
    boolean flagB = false;


    private String tempSdkUid = "";
    private String tempProduct = "";
    private String tempAmount = "";
    private String tempCoinCode = "";
    private String tempCText = "";
    private String tempPayload = "";
    private String tempGameId = "";
    public int retryCount = 0;

    //连接信息
    PurchaseClient.ServiceConnectionListener connectionListener = new PurchaseClient.ServiceConnectionListener() {

        @Override
        public void onConnected() {
            // The billing check starts here so that it runs only after the service has connected;
            // its result arrives in billingSupportedListener.
            LogUtil.d("Service connected");
            // 서비스 정상 연결
            checkBillingSupported();
        }

        @Override
        public void onDisconnected() {
            LogUtil.d("Service disconnected");
        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtil.d("connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            // launchUpdateFlow casts context to Activity, so a non-Activity context fails here.
            launchUpdateFlow();// 서비스앱 업데이트 실행
        }

    };

    //查询已完成的订单信息
    PurchaseClient.QueryPurchaseListener queryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {

        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            Log.d("OnsStorePayV5", "queryPurchasesAsync onSuccess, " + purchaseDataList.size());
            // A non-empty list means earlier purchases were never consumed; they are handled first
            // and the new purchase is not launched in this call, so the caller must run startPay
            // again to buy.
            if (purchaseDataList.size() > 0) {
                handleLoadedPurchases(purchaseDataList);
            } else {
                launchPurchase();
            }

        }

        @Override
        public void onErrorRemoteException() {
            // Query errors are only logged, so startPay ends with no purchase and no message to
            // the user.
            Log.e("OnsStorePayV5", "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e("OnsStorePayV5", "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e("OnsStorePayV5", "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();// 서비스앱 업데이트 실행
        }

        @Override
        public void onError(IapResult result) {
            Log.e("OnsStorePayV5", " v onError, " + result.toString());
        }

    };

    //查询支付信息
    PurchaseClient.BillingSupportedListener billingSupportedListener = new PurchaseClient.BillingSupportedListener() {

        @Override
        public void onSuccess() {
            // Success only logs; the purchase itself is started later, from startPay.
            LogUtil.d("isBillingSupportedAsync onSuccess");
            // 结算服务 可用

        }

        @Override
        public void onError(IapResult result) {
            LogUtil.d("isBillingSupportedAsync onError, " + result.getCode() + "1");

            // Only the need-login result, compared by identity against the constant, starts the
            // login flow; every other error is only logged.
            if (IapResult.RESULT_NEED_LOGIN == result) {
                launchLogin();
            }
        }

        @Override
        public void onErrorRemoteException() {
            LogUtil.d("onErrorRemoteException onError, 원스토어 서비스와 연결을 할 수 없습니다");

        }

        @Override
        public void onErrorSecurityException() {
            LogUtil.d("onErrorSecurityException onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtil.d("onErrorNeedUpdateException onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();// 서비스앱 업데이트 실행
        }

    };

    //同步登陆结果
    PurchaseClient.LoginFlowListener loginFlowListener = new PurchaseClient.LoginFlowListener() {

        @Override
        public void onSuccess() {
            // Login success does not resume any purchase; the user has to start the payment again.
            LogUtil.d("launchLoginFlowAsync onSuccess");
            // 用户登录成功
        }

        @Override
        public void onError(IapResult result) {
            LogUtil.d("launchLoginFlowAsync onError, " + result.toString());

        }

        @Override
        public void onErrorRemoteException() {
            LogUtil.d("launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");

        }

        @Override
        public void onErrorSecurityException() {
            LogUtil.d("launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");

        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtil.d("launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();// 서비스앱 업데이트 실행
        }

    };

    //查询商品信息
    PurchaseClient.QueryProductsListener queryProductsListener = new PurchaseClient.QueryProductsListener() {

        @Override
        public void onSuccess(List<ProductDetail> productDetailList) {
            Log.d("OnsStorePayV5", "queryProductsAsync onSuccess, " + productDetailList.toString());

        }

        @Override
        public void onErrorRemoteException() {
            Log.e("OnsStorePayV5", "queryProductsAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");

        }

        @Override
        public void onErrorSecurityException() {
            Log.e("OnsStorePayV5", "queryProductsAsync onError, 비정상 앱에서 결제가 요청되었습니다");

        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e("OnsStorePayV5", "queryProductsAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();// 서비스앱 업데이트 실행
        }

        @Override
        public void onError(IapResult result) {
            Log.e("OnsStorePayV5", "queryProductsAsync onError, " + result.toString());
        }

    };


    // 支付结果的监听
    PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {

        @Override
        public void onSuccess(PurchaseData purchaseData) {
            LogUtil.d("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
            // The payload is saved under productId + "payload" before it is validated, so a
            // rejected payload is stored too.
            PrefsUtil.put(context, purchaseData.getProductId() + "payload", purchaseData.getDeveloperPayload());

            // The payload is compared with one rebuilt from the current fields. If startPay ran
            // again with other order data, the result is dropped here, left unconsumed, and picked
            // up by the next loadPurchases.
            if (!isPayloadValid(purchaseData.getDeveloperPayload())) {
                LogUtil.d("onSuccess() :: payload is not valid.");
            } else {
                // The signed purchase data is checked with OneStoreSecurity; on failure nothing is
                // reported.
                boolean result = OneStoreSecurity.verifyPurchase(context, purchaseData.getPurchaseData(), purchaseData.getSignature());

                LogUtil.d("onSuccess() :: verifyPurchase " + result);
                if (result) {
                    LogUtil.d("pay1sid" + serverId + "roleid" + roleId + "sdkuid" + sdkUid + "cpoid" + coOrderId + "purchaseid" + purchaseData.getPurchaseId());
                    // The purchase is reported but not consumed here; consumption happens in
                    // handleLoadedPurchases on the next startPay, which then reports it again.
                    reportPurchase(purchaseData);
                }
            }
        }

        @Override
        public void onError(IapResult result) {
            LogUtil.d("launchPurchaseFlowAsync onError, " + result.toString());
        }

        @Override
        public void onErrorRemoteException() {
            LogUtil.d("launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            LogUtil.d("launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtil.d("launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();// 서비스앱 업데이트 실행
        }

    };
    // 支付订单确认的消费
    PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {

        @Override
        public void onSuccess(PurchaseData purchaseData) {
            // Consume success is only logged; reporting does not wait for it.
            LogUtil.d("consumeAsync onSuccess, " + purchaseData.toString());
        }

        @Override
        public void onErrorRemoteException() {
            LogUtil.d("consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");

        }

        @Override
        public void onErrorSecurityException() {
            LogUtil.d("consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");

        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtil.d("consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();// 서비스앱 업데이트 실행
        }

        @Override
        public void onError(IapResult result) {
            LogUtil.d("consumeAsync onError, " + result.toString());

        }

    };

    // Connecting starts right away, so the billing check can run before startPay is first called.
    public OneStorePayment(Context context)
    {
        this.context = context;
        initClient(context);

    }


    private void initClient(Context context)
    {
        //初始化客户端
        purchaseClient = new PurchaseClient(context, OneStoreSecurity.getPublicKey(context));
        // connect is asynchronous; the result comes back through connectionListener.
        purchaseClient.connect(connectionListener);

    }

    private void checkBillingSupported()
    {
        LogUtil.d("checkBillingSupportedAndLoadPurchases()");
        if (purchaseClient == null)
        {
            LogUtil.d("PurchaseClient is not initialized");
            return;
        }
        // API version 5 is used here and in every other client call in this class.
        purchaseClient.isBillingSupportedAsync(5, billingSupportedListener);
    }

    /**
     * 获取已购买的道具信息
     */
    private void loadPurchases()
    {
        Log.i("OnsStorePayV5", "loadPurchase() :: productType - ");
        if (purchaseClient == null)
        {
            Log.d("OnsStorePayV5", "PurchaseClient is not initialized");
            return;
        }
        // Only IN_APP products are queried; the result goes to queryPurchaseListener, which either
        // replays old purchases or launches a new one.
        purchaseClient.queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(), queryPurchaseListener);
    }

    /** 处理返回的查询结果
     */
    private void handleLoadedPurchases(List<PurchaseData> list) {
        Log.i("OnsStorePayV5", "onLoadPurchaseInApp() :: purchaseDataList - " + list.toString());
        for (PurchaseData purchaseData : list) {
            // A purchase that fails verification is neither consumed nor reported, so it comes
            // back on every later query.
            boolean isOK = OneStoreSecurity.verifyPurchase(context, purchaseData.getPurchaseData(), purchaseData.getSignature());
            LogUtil.d("onLoadPurchaseInApp result" + isOK);
            if (isOK) {
                // Consumption happens before the payload is checked and before the server answers,
                // so a purchase whose report fails or is skipped is still consumed.
                consumeItem(purchaseData);
                String dls = "";
                try {
                    // If decoding throws, dls stays "" and "".split gives one part, so the
                    // purchase is not reported.
                    dls = new String(Base64Codec.decodeBytes(purchaseData.getDeveloperPayload().getBytes()));
                } catch (DecodeException e) {
                    e.printStackTrace();
                }
                LogUtil.d("补单:" + dls);

                // Example: "s1$r9$100$o5" splits into 4 parts and is reported. "a$b" passes this
                // check with 2 parts, but reportPurchase needs more than 3, so it is consumed and
                // nothing is sent.
                if (dls.split("\\$").length > 1) {
                    LogUtil.d("onLoadPurchaseInApp getDeveloperPayload " + purchaseData.getDeveloperPayload());

                    reportPurchase(purchaseData);
                }
            }


        }

    }

    private void launchLogin()
    {
        LogUtil.d("loadLoginFlow()");
        if (purchaseClient == null)
        {
            LogUtil.d("PurchaseClient is not initialized");
            return;
        }
        // Request code 1001 is the one onActivityResult routes to handleLoginData.
        if (!purchaseClient.launchLoginFlowAsync(5, (Activity) context, 1001,
                loginFlowListener))
        {
        }
    }

    private void launchUpdateFlow()
    {
        // 업데이트 또는 설치 안내
        PurchaseClient.launchUpdateOrInstallFlow((Activity) context);
    }

    /**
     * developerpayload  字段的构建
     */
    public String buildPayload()
    {
        // Layout is serverId$roleId$amount$coOrderId. Example: "s1", "r9", "100", "o5" give Base64
        // of "s1$r9$100$o5". A "$" inside a field shifts the indexes reportPurchase reads, and a
        // null field becomes the text "null".
        return Base64Codec.encode((serverId + "$" + roleId + "$" + amount + "$" + coOrderId).getBytes());
    }

    public void launchPurchase()
    {

        // Built from the fields set by startPay, so this must run after startPay. Request code
        // 2001 is the one onActivityResult routes to handlePurchaseData.
        String payload = this.buildPayload();
        if (!purchaseClient.launchPurchaseFlowAsync(5, (Activity) context,
                2001, sku, "", IapEnum.ProductType.IN_APP.getType(), payload, "",
               false,
                 purchaseFlowListener))
        {
        }
    }

    // Because the expected payload is rebuilt from the current fields, validity depends on those
    // fields being unchanged since the purchase was launched.
    private boolean isPayloadValid(String payload)
    {
        // The developer payload of the purchase must be the same one that was sent
        // when initiating the purchase.
        return payload != null && payload.equals(buildPayload());
    }

    /**
     * 消费点数
     */
    private void consumeItem(PurchaseData purchaseData)
    {
        LogUtil.d("consumeItem() :: getProductId - " + purchaseData.getProductId() + " getPurchaseId -" + purchaseData.getPurchaseId());
        if (purchaseClient == null)
        {
            LogUtil.d("PurchaseClient is not initialized");
            return;
        }
        // The result arrives in consumeListener, which only logs.
        purchaseClient.consumeAsync(5, purchaseData, consumeListener);
    }

    /**
     * 开始支付
     */
    public void startPay(Activity activity, String serverId, String roleId, String sdkUid, String product, String amount, String coOrderId,
                         String sku,String cText)
    {
        this.sku = sku;
        LogUtil.i("sku: " + sku);
        // A null sku leaves skuArray[0] at its previous value, while this.sku becomes null.
        if (sku != null)
        {
            skuArray[0] = sku;
        }
        // The game id and currency are read from SdkConfig on every call rather than cached.
        gameId = SdkConfig.getInstance(context).gameId;
        coinCode = SdkConfig.getInstance(context).currencyCode;
        this.product = product;
        this.roleId = roleId;
        this.sdkUid = sdkUid;
        this.amount = amount;
        this.coOrderId = coOrderId;
        this.serverId = serverId;
        this.cText=cText;
        this.activity = activity;
        LogUtil.d("Gameid: " + gameId + "roleId:" + this.roleId + " sdkUid:"
                + this.sdkUid + " serverId:" + serverId + " coOrderId:" + coOrderId
                + " amount:" + amount + " product:" + product +"coin"+coinCode+"Ctext"+cText);

        // This toast does not stop the flow; execution continues to the sku check.
        if (TextUtils.isEmpty(this.roleId) || TextUtils.isEmpty(this.sdkUid)
                || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(coOrderId)
                || TextUtils.isEmpty(amount))
        {
            Toast.makeText(context, "请检查参数类型是否正确", Toast.LENGTH_SHORT).show();
        }
        // Only a missing sku blocks the payment; otherwise the flow goes through loadPurchases,
        // which decides between replaying old purchases and launching a new one.
        if (skuArray[0] == null || "".equals(skuArray[0]))
        {
            Toast.makeText(context, MResource.getIdByName(context, "string", "params_is_error"), Toast.LENGTH_SHORT)
                    .show();

        } else
        {
            if (purchaseClient == null)
            {
                LogUtil.d("PurchaseClient is not initialized");
                return;
            }
            loadPurchases();

        }

    }

    private void reportPurchase(PurchaseData purchaseData) {
        // Sent as isDev; "2" is used when no value was saved.
        String onestorepayflag = (String) PrefsUtil.get(context, "onestorepayflag", "2");
        String developerPayload = "";
        try {
            // On a DecodeException the payload stays "", which splits into one part, so nothing is
            // sent.
            developerPayload = new String(Base64Codec.decode(purchaseData.getDeveloperPayload()));
        } catch (DecodeException e) {
            e.printStackTrace();
        }
        LogUtil.d("dpl"+developerPayload);
        String[] ss = developerPayload.split("\\$");
        // payload layout: serverId $ roleId $ amount $ coOrderId
        if (ss.length > 3) {
            // amount, cpOrderId, roleid and sid come from the purchase's own payload. currency,
            // Product, userid, gameid and Ctext come from the latest startPay, which may differ
            // for a replayed older purchase.
            String deviceId = "" + PrefsUtil.get(context, "android_device_id", "");
            Map<String, String> params = new HashMap<String, String>();
            params.put("currency", this.coinCode);
            params.put("Product", this.product);
            params.put("amount", "" + ss[2]);
            params.put("cpOrderId", "" + ss[3]);
            params.put("userid", this.sdkUid);
            params.put("roleid", "" + ss[1]);
            params.put("sid", "" + ss[0]);
            params.put("gameid", this.gameId);
            params.put("Ctext",cText);
            params.put("hdid", deviceId);
            params.put("isDev",onestorepayflag);
            //一个store 新增上传的参数
            params.put("sku", purchaseData.getProductId());
            params.put("purchaseId", purchaseData.getPurchaseId());
            params.put("oneOderId", purchaseData.getOrderId());
            params.put("packagename", purchaseData.getPackageName());
            LogUtil.d("payCallback: " + params.toString());
            // Recorded before the request, with the current fields and this.amount rather than the
            // payload's amount, under the tag "onestore"; a second record, tagged "onePay",
            // follows only on server success.
            LoginRecord.getInstance().recordPayment(context, this.roleId + "_" + this.serverId + "_" + this.sdkUid,amount,"onestore");
            // Posts to apiUrl + "onestore_callback_v5.php"; the reply is handled asynchronously by
            // the callback below.
            HttpUtil.request(SdkConfig.getInstance(context).apiUrl + "onestore_callback_v5.php", params, new HttpCallback() {

                @Override
                public void onResponse(String data, int errorcode) {
                    LogUtil.d("OnestoreNotify response" + data);
                    try {
                        JSONObject json = new JSONObject(data);
                        String status = json.optString("Status");
                        String code = json.optString("Code");
                        // Status "1" means success. Otherwise the Code value is shown, which
                        // optString turns into "" when the field is absent.
                        if (status.equals("1")) {
                            LoginRecord.getInstance().recordPayment(context, OneStorePayment.this.roleId + "_" + OneStorePayment.this.serverId + "_" + OneStorePayment.this.sdkUid, amount, "onePay");
                            Toast.makeText(context, MResource.getIdByName(context, "string", "successful_recharge"), Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(context, ""+code, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException ex) {
                        // Unparseable responses are only printed, so the user sees no message.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception exception, int errorcode) {
                    // Every request failure shows the fixed text "404", whatever the actual error
                    // was.
                    Toast.makeText(context, "404", Toast.LENGTH_LONG).show();
                }
            });
        }



    }


    // The host Activity must call this from its own onActivityResult, or login and purchase
    // results never reach the client.
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.e("OnsStorePayV5", "onActivityResult resultCode " + resultCode);

        switch (requestCode)
        {
            // Login result: handleLoginData passes the intent back to the client, which reports
            // through loginFlowListener.
            case 1001:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (!purchaseClient.handleLoginData(data))
                    {
                        Log.e("OnsStorePayV5", "onActivityResult handleLoginData false ");
                    }
                } else
                {
                    Log.e("OnsStorePayV5", "onActivityResult user canceled");
                }
                break;

            // Purchase result: handlePurchaseData passes the intent back to the client, which
            // reports through purchaseFlowListener. Other request codes are ignored.
            case 2001:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (!purchaseClient.handlePurchaseData(data))
                    {
                        Log.e("OnsStorePayV5", "onActivityResult handlePurchaseData false ");
                    }
                } else
                {
                    Log.e("OnsStorePayV5", "onActivityResult user canceled");
                }
                break;
        }
    }


}
