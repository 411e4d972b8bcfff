/*
 * Front door that a game calls for SDK setup, login, payments, gift and support screens, and for
 * routing activity results. Each sdkInitialize overload stores the activity, plus a permission
 * listener or a permission list in some overloads, in static fields. The first call builds the
 * single instance. Its constructor sets up Firebase, the login service, the billing callback,
 * Facebook and Google sign-in, handles a push-launch intent and starts an advertising-ID fetch on
 * a background thread. Billing goes through googlePay, which exists only after SdkConfig's
 * listener fires, or through oneStorePayment on the "onestore" channel. The host activity must
 * forward onActivityResult and onDestroy; onDestroy clears the instance, so the next sdkInitialize
 * builds a fresh one.
 */
package com.zalbezo.gp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.floats.FloatManager;
import com.zalbezo.gp.floats.FloatWebLayout;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnAliPayListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.OnCheckBindPhoneListener;
import com.zalbezo.gp.listener.OnGooglePayInitListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.listener.OnIMStateListener;
import com.zalbezo.gp.listener.OnInitListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.listener.OnRequestListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.onestore.OneStorePayment;
import com.zalbezo.gp.push.FcmPush;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.service.InfoReporter;
import com.zalbezo.gp.ui.BbsDialog;
import com.zalbezo.gp.ui.BindPhoneDialog;
import com.zalbezo.gp.ui.EyouLoginDialog;
import com.zalbezo.gp.ui.GiftDialog2;
import com.zalbezo.gp.ui.ImChatDialog;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.ui.PayDialog;
import com.zalbezo.gp.ui.PermissionDialog;
import com.zalbezo.gp.ui.PrivacyConsentDialog;
import com.zalbezo.gp.ui.ResultDialog;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.LoginRecord;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class EyouSDK implements GoogleApiClient.OnConnectionFailedListener {

    // FB
    public static CallbackManager callbackManager;


    //Eyou SDK
    private static EyouSDK instance = null;
    /**
     * Static and replaced by every sdkInitialize; many instance methods use it instead of their
     * own activity parameter, and getInstance builds from it.
     */
    private static Activity mActivity;
    private static OnPermissionListener onPermissionListener;

    /**
     * Lets only one IM request run at a time; it returns to true only through the success or
     * failure callback of the request.
     */
    private boolean canShowIM = true;

    private MaterialDialog mMaterialDialog;

    private OnAliPayListener onAliPayListener;
    /**
     * Filled in asynchronously by the SdkConfig listener registered in initSDK and null until
     * then; the billing methods check it before use, except eyouCNPay, which passes it on as is.
     */
    private GameInitTask googlePay;
    /**
     * Built during construction by initGoogleLogin, handed to every login dialog, and signed out
     * in setAutoLoginStauts.
     */
    private GoogleSignInClient mGoogleSignInClient = null;

    PermissionDialog permissionDialog;
    /**
     * Created only when the configured channel is "onestore"; otherwise it stays null and the ONE
     * store branches do nothing.
     */
    OneStorePayment oneStorePayment;

    private int type = 0;

    private static String[] mPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * The instance is created once; later calls only swap the stored activity, so constructor work
     * such as Firebase, Facebook and the advertising-ID fetch is not repeated for a new activity.
     */
    public static EyouSDK sdkInitialize(Activity activity) {
        mActivity = activity;

        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }

        }

        return instance;
    }

    /**
     * Also records the permission listener; an existing instance is kept unchanged.
     */
    public static EyouSDK sdkInitialize(Activity activity, OnPermissionListener listener) {
        mActivity = activity;
        onPermissionListener = listener;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }

        }
        return instance;
    }

    /**
     * Replaces the stored permission list even when the instance already exists.
     */
    public static EyouSDK sdkInitialize(Activity activity, String... permissionList) {
        mActivity = activity;
        mPermissions = permissionList;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }

        }
        return instance;
    }

    /**
     * 获取 sdk 实例.
     */
    public static EyouSDK getInstance() {
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    // Builds from whichever activity an earlier sdkInitialize stored;
                    // sdkInitialize takes the same class monitor again, which Java allows for the
                    // thread already holding it.
                    sdkInitialize(mActivity);
                }
            }

        }
        return instance;
    }

    /**
     * Reads the intent from the static mActivity rather than from context, so the static field
     * must be set before construction, as every sdkInitialize does.
     */
    public EyouSDK(Context context) {
        FirebaseApp.initializeApp(context);
        initSDK(context);
        // A launch intent with a non-empty "eTag" either opens the store page for a non-empty
        // "ePackage" and finishes this activity, or, with no package, records a push click.
        if (mActivity.getIntent().getExtras() != null) {
            LogUtil.d("eyouPushClick" + mActivity.getIntent().getExtras().getString("ePackage"));
            if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("eTag"))) {
                if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("ePackage"))) {
                    ZalbeZoUtil.getInstance().goGooglePlay(context, mActivity.getIntent().getExtras().getString("ePackage"));
                    mActivity.finish();
                } else {
                    LoginRecord.getInstance().trackPushClick(mActivity);
                }
            }
        }

        // Returns at once; the ID is written to preferences later by the background thread.
        getAdvertId(mActivity);

        if (SdkConfig.getInstance(context).channel.equals("onestore")) {
            oneStorePayment = new OneStorePayment(mActivity);
        }

    }


    public void levelTrack(Context context, String level, String money, String playerid, String serverId, String playCount) {

        LoginRecord.getInstance().trackLevel(context, level, money, playerid, serverId, playCount);
    }


    public void timeTrack(Context context, String firebaseTime, String googleSetTime, String advertiser, String hashedTime, String purchaseToken) {

        LoginRecord.getInstance().trackTime(context, firebaseTime, googleSetTime, advertiser, hashedTime, purchaseToken);
    }

    public void initGoogleLogin() {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestId()
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    public void initSDK(final Context context) {
        // The server request is chained inside the init callback so it starts only after
        // LoginService init has finished; both of its outcomes are ignored here.
        LoginService.getInstance().init(context, new OnInitListener() {
            @Override
            public void onInitFinished(String initData) {
                LoginService.getInstance().request(context, new OnRequestListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }

                });
            }
        });
        SdkConfig.getInstance(context).setListener(new OnGooglePayInitListener() {
            @Override
            public void onGooglePayReady(GameInitTask gameInitTask) {
                // This is the only place googlePay is assigned, so any billing call made before
                // this callback runs is skipped.
                googlePay = gameInitTask;
                LogUtil.d("googlePay" + googlePay);
            }
        });

        // Casts context, so initSDK needs an Activity even though its parameter is a Context.
        LoginRecord.init((Activity) context);

        initFacebook(context);

        initGoogleLogin();

        // The floating widget is shown without role info, and only while the activity is not
        // finishing and the stored "isShowFloat" equals "1".
        if (!((Activity) context).isFinishing() && FloatManager.getInstance(mActivity) != null && PrefsUtil.get(mActivity, "isShowFloat", "0").equals("1")) FloatManager.getInstance(mActivity).showWithoutInfo();

    }

    /**
     * 开启开屏动画
     *
     * @param activity     Activity
     */
    public void showSplash(Activity activity) {

        // The view is only constructed; no reference to it is kept.
        SplashView splashDialog = new SplashView(activity);
    }


    /**
     * Google Play Billing
     *
     * @param activity     Activity
     * @param serverId        服务器id
     * @param roleid       角色id
     * @param sdkuid       sdkuid
     * @param product      商品描述
     * @param amount       支付金额
     * @param cpOrderId    cp订单号
     * @param googleSku    googleplay sku
     * @param ctext        扩展
     */
    public void googlePay(Activity activity, String serverId, String roleid, String sdkuid,
                          String product, String amount, String cpOrderId, String googleSku, String ctext) {

        // Rapid repeat taps are dropped by ClickGuard, and if billing is not ready yet the request
        // is dropped without any callback.
        if (googlePay != null && !ClickGuard.isFastClick()) {
            googlePay.pay(activity, serverId, roleid, sdkuid, product, amount, cpOrderId, googleSku, ctext);
        }
    }


    /**
     * @param activity   Activity
     * @param param      pay 参数
     */
    public void eyouCNPay(Activity activity, PayParam param) {
        // googlePay is passed even when still null; the AliPay listener is attached only if one
        // was set beforehand.
        PayDialog payDialog = new PayDialog(activity, param.serverId, param.roleid, param.sdkuid,
                param.product, param.amount, param.cpOrderId, param.googleSku, param.ctext, googlePay);
        if (onAliPayListener != null) {
            payDialog.setListener(onAliPayListener);
        }
    }


    /**
     * Google Play / ONE store payment
     *
     * @param activity     Activity
     * @param payParam          PayParam
     */
    public void eyouPay(Activity activity, PayParam payParam) {

        // A null payParam does nothing at all, with no toast and no callback.
        if (payParam == null) {

        } else if (!payParam.checkParam()) {
            Toast.makeText(activity, "payParam is null", Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.d("time" + TimeUtil.getInstance().getCurrentTime());
            // With no stored lock time the fallback is a fixed old timestamp, so the gap computed
            // next is large and the lock check below does not block.
            String locktime = PrefsUtil.get(activity, "locktime", "2017-04-9 17:54") + "";
            int minutesSinceLock = Integer.valueOf(TimeUtil.getInstance().getTimeDiff(locktime, TimeUtil.getInstance().getCurrentTime()));
            // Blocks only when the flag stored under this sdkuid is "1" and the gap is under 6;
            // for example, flag "1" with a gap of 3 shows the error, while a gap of 6 or flag "0"
            // goes on to pay.
            if (PrefsUtil.get(activity, payParam.sdkuid, "0").equals("1") && minutesSinceLock < 6) {
                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "paydb_error"), Toast.LENGTH_SHORT).show();
            } else {
                // Pay info is saved and tracked before the store call, so both happen even when no
                // billing backend is ready.
                LoginService.getInstance().savePayInfo(activity, payParam.roleid, payParam.sdkuid);
                LoginRecord.getInstance().trackPay(activity, payParam.amount);
                if (null != ZalbeZoUtil.getDatainfo(activity, "eyoupay")) {
                    ZalbeZoUtil.getDatainfo(activity, "eyoupay");
                }
                // The channel is read through FcmPush.context rather than the activity passed in.
                if (SdkConfig.getInstance(FcmPush.context).channel.equals("onestore")) {
                    // On the "onestore" channel with no oneStorePayment object, nothing further
                    // happens.
                    if (null != oneStorePayment)
                        oneStorePayment.startPay(activity, payParam.serverId, payParam.roleid, payParam.sdkuid,
                                payParam.product, payParam.amount, payParam.cpOrderId, payParam.googleSku, payParam.ctext);
                } else {
                    if (googlePay != null) {
                        googlePay.pay(activity, payParam.serverId, payParam.roleid, payParam.sdkuid,
                                payParam.product, payParam.amount, payParam.cpOrderId, payParam.googleSku, payParam.ctext);
                    }
                }

            }
        }

    }

    /**
     * set pay dialog call back
     *
     * @param listener        OnAliPayListener
     */
    public void setOnAliPayListener(OnAliPayListener listener) {
        // Read only when eyouCNPay builds a PayDialog, so it must be set before that call.
        this.onAliPayListener = listener;
    }


    /**
     * set google pay call back
     *
     * @param listener OnGooglePayListener
     */
    public void setOnGooglePayListener(OnGooglePayListener listener) {
        // If billing is not ready yet the listener is dropped, not queued, so callers should set
        // it after googlePay exists.
        if (null != googlePay) {
            googlePay.setGooglePayListener(listener);
        }
    }

    /**
     * PayDialog call back listener
     *
     * @param callback        PayCallback paydialog call back
     */
    public void setOnPayDialogListener(PayDialog.PayCallback callback) {
        // Like setOnGooglePayListener, a callback set before googlePay exists is lost.
        if (null != googlePay) {
            googlePay.setPayDialogCallback(callback);
        }
    }

    /**
     * 打开礼包界面
     *
     * @param activity     Activity
     * @param sdkUid       sdkUid ;
     * @param serverId        cpServerId cp服务器ID
     * @param roleID       游戏角色ID;
     */

    public void morePay(Activity activity, String sdkUid, String serverId, String roleID, String userRegtime) {
        // morePay, showKRGift and GiftActivity all open the same GiftDialog2.show screen behind
        // the same fast-click guard.
        if (!ClickGuard.isFastClick()) {
            GiftDialog2.show(activity, sdkUid, serverId, roleID, userRegtime);
        }
    }

    /**
     * 打开韩区礼包界面
     *
     * @param activity     Activity
     * @param sdkUid       sdkUid ;
     * @param cpServerId   cp服务器ID
     * @param roleID       游戏角色ID;
     */

    public void showKRGift(Activity activity, String sdkUid, String cpServerId, String roleID, String userRegtime) {
        if (!ClickGuard.isFastClick()) {
            GiftDialog2.show(activity, sdkUid, cpServerId, roleID, userRegtime);
        }

    }


    /**
     * 自定义礼包界面
     *
     * @param activity     Activity
     * @param sdkUid       sdkUid ;
     * @param serverId        cpServerId cp服务器ID
     * @param roleID       游戏角色ID;
     */

    public void GiftActivity(Activity activity, String sdkUid, String serverId, String roleID, String userRegtime) {
        if (!ClickGuard.isFastClick()) {
            GiftDialog2.show(activity, sdkUid, serverId, roleID, userRegtime);
        }
    }


    /**
     * 跳转google商店
     *
     * @param context     Context
     * @param packageName     包名
     */
    public void goGooglePlay(Context context, String packageName) {
        // On "onestore" the packageName argument is ignored.
        if (SdkConfig.getInstance(context).channel.equals("onestore")) {
            ZalbeZoUtil.getInstance().goOnestore(context);
        } else {
            ZalbeZoUtil.getInstance().goGooglePlay(context, packageName);
        }

    }

    /**
     * 上传 sdkuid gameRoleId 回调
     *
     * @param context     Activity
     * @param serverId     服务器id
     * @param roleId     游戏角色ID
     * @param uid 用户id
     * @param listener   OnActiveListener 激活回调
     */
    public void initEyouServiceInfo(Activity context, String serverId, String roleId, String uid, OnActiveListener listener) {
        // Activation uses the game id and client secret from SdkConfig; the role report, the
        // "onGetSuccess" reset and the float refresh follow without waiting for the activation
        // result.
        LoginService.getInstance().activate(context, SdkConfig.getInstance(context).gameId, SdkConfig.getInstance(context).clientSecret, serverId, roleId, uid, listener);
        new InfoReporter(context).report(roleId, uid, serverId, "");
        PrefsUtil.put(FcmPush.context, "onGetSuccess", false);
        FloatManager.getInstance(context).hide();
        if (FloatManager.getInstance(context) != null && PrefsUtil.get(context, "isShowFloat", "0").equals("1")) {
            FloatManager.getInstance(context).hide();
            // The float is hidden and shown again with the role details so it reflects the newly
            // reported role.
            FloatManager.getInstance(context).showWithInfo(serverId, roleId, uid);
        }
        long now = System.currentTimeMillis();
        // Read as a millisecond timestamp; with the default 0, any positive current time passes,
        // so the BBS dialog opens whenever "isShowBBS" is "1".
        long dayCloseTime = (long) PrefsUtil.get(context, "dayClosetime", 0L);
        String isShowBBS = (String) PrefsUtil.get(context, "isShowBBS", "0");
        LogUtil.d("1111===" + dayCloseTime);
        if (isShowBBS.equals("1") && now > dayCloseTime) {
            BbsDialog bbsDialog = new BbsDialog(context, serverId, roleId, uid, "0", "");
        }
    }

    /**
     * 上传 sdkuid gameRoleId profilPic 回调
     *
     * @param context     Activity
     * @param serverId     服务器id
     * @param roleId     游戏角色ID
     * @param uid 用户id
     * @param profilPic  图片
     * @param listener   OnActiveListener 激活回调
     */
    public void initEyouServiceInfo(Activity context, String serverId, String roleId, String uid, String profilPic, OnActiveListener listener) {
        // Unlike the overload above, this one does not reset "onGetSuccess", hide the float first
        // or consider the BBS dialog, and it reads "isShowFloat" through FcmPush.context.
        LoginService.getInstance().activate(context, SdkConfig.getInstance(context).gameId, SdkConfig.getInstance(context).clientSecret, serverId, roleId, uid, listener);
        InfoReporter.reportWithPic(context, serverId, roleId, uid, profilPic);
        if (PrefsUtil.get(FcmPush.context, "isShowFloat", "0").equals("1")) {
            FloatManager.getInstance(context).showWithInfo(serverId, roleId, uid);
        }
    }


    /**
     * 打开礼包界面
     *
     * @param activity     Activity
     * @param serverId     服务器id
     * @param roleId     游戏角色ID
     * @param uid   用户id
     * @param serviceSign serviceSign
     */
    public void startForGift(Activity activity, String serverId, String roleId, String uid, String serviceSign) {
        if (!ClickGuard.isFastClick()) {
            // Only constructed; the local reference is not used afterwards.
            GiftDialog2 dialog = new GiftDialog2(activity, serverId, roleId, uid, serviceSign);
        }

    }


    /**
     * 打开礼包界面
     *
     * @param activity     Activity
     * @param serverId     服务器id
     * @param roleId     游戏角色ID
     * @param uid 用户id
     */
    public void startForGift(Activity activity, String serverId, String roleId, String uid) {
        if (!ClickGuard.isFastClick()) {
            // Same as the overload above, with an empty serviceSign.
            GiftDialog2 dialog = new GiftDialog2(activity, serverId, roleId, uid, "");
        }
    }

    /**
     * 显示聊天客服
     *
     * @param activity     Activity
     * @param serverId     服务器id
     * @param roleId     游戏角色ID
     * @param uid 用户id
     */
    public void showTVDialog(Activity activity, String serverId, String roleId, String uid) {
        // Passes an empty string as the fifth argument.
        ImChatDialog.showChat(activity, serverId, roleId, uid, "");
    }

    /**
     * 显示聊天客服 添加 OnIMCallListener
     *
     * @param activity     Activity
     * @param serverId     服务器id
     * @param roleId     游戏角色ID
     * @param uid 用户id
     * @param listener   OnIMCallListener
     */


    public void showTVDialog(Activity activity, String serverId, String roleId, String uid, OnIMCallListener listener) {

        FloatWebLayout.getInstance(activity, serverId, roleId, uid, listener).show();
    }

    /**
     * 打开客服
     *
     * @param cpServerId     cp服务器id
     * @param roleId     角色id
     * @param uid   用户id
     */
    public void showIM(String cpServerId, String roleId, String uid) {

        // Both the fast-click guard and canShowIM must allow the call; the flag is cleared first
        // so that a second call during the request is ignored.
        if (!ClickGuard.isFastClick() && canShowIM) {
            canShowIM = false;
            LoginService.getInstance().openIM(mActivity, cpServerId, roleId, uid,
                    new OnIMStateListener() {
                        @Override
                        public void onSuccess() {
                            canShowIM = true;
                        }

                        @Override
                        public void onFailure() {
                            canShowIM = true;
                        }
                    });
        }
    }

    /**
     * 打开客服，添加监听
     *
     * @param cpServerId     cp服务器id
     * @param roleId     角色id
     * @param uid   用户id
     */

    public void showIM(String cpServerId, String roleId, String uid,OnIMCallListener listener) {

        if (!ClickGuard.isFastClick() && canShowIM) {
            canShowIM = false;
            // Same gating as the overload above; the caller's listener is passed through alongside
            // the internal state listener.
            LoginService.getInstance().openIMWithCallback(mActivity, cpServerId, roleId, uid,
                    new OnIMStateListener() {
                        @Override
                        public void onSuccess() {
                            canShowIM = true;
                        }

                        @Override
                        public void onFailure() {
                            canShowIM = true;
                        }
                    }, listener);
        }
    }

    /**
     * 是否自动登录
     *
     * @param context     Context
     * @param autoLogin     autoLogin
     */
    public void setAutoLoginStauts(Context context, boolean autoLogin) {
        // Besides storing the flag, this logs out of Facebook, hides the float and resets the
        // login flags, so the next login call reaches the main login dialog branch, because only
        // "isLoginMainDialog" is "1".
        ZalbeZoUtil.getInstance().setAutoLoginStauts(context, autoLogin);
        LoginManager.getInstance().logOut();
        if (FloatManager.getInstance((Activity) context) != null) FloatManager.getInstance((Activity) context).hide();
        PrefsUtil.put(context, "isLoginMainDialog", "1");
        PrefsUtil.put(context, "isFacebookLogin", "0");
        PrefsUtil.put(context, "isGoogleLogin", "0");
        PrefsUtil.put(context, "isEyouLogin", "0");
        // Signout google
        if (mGoogleSignInClient != null) {
            // The sign-out result is ignored.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
        }

    }

    /**
     * 查询所有谷歌商品价格
     *
     * @param skuList 商品列表
     * @param listener OnQueryPricesListener
     */
    public void getGooglePrice(ArrayList<String> skuList, OnQueryPricesListener listener) {

        if (googlePay != null) {
            // If billing is not ready yet, the query is dropped and the listener is never called.
            googlePay.queryPrices(skuList, listener);
        }
    }

    public Boolean isOpenMorePay(Context context) {
        return ZalbeZoUtil.getInstance().isOpenMorePay(context);
    }

    public Boolean isCurrency(Context context) {
        return ZalbeZoUtil.getInstance().isTWDCurrency(context);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * 初始化Facebook
     *
     * @param context     Context
     */
    public void initFacebook(Context context) {
        // Each call replaces callbackManager, so only the latest manager receives results in
        // onActivityResult.
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);
        callbackManager = CallbackManager.Factory.create();

    }


    /**
     * onActivityResult
     *
     * @param requestCode 请求码
     * @param resultCode     返回码
     * @param data     返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is offered to each backend in turn, ONE store, Facebook and then Google
        // billing, and each is expected to ignore request codes it does not own.
        if (oneStorePayment != null) {
            oneStorePayment.onActivityResult(requestCode, resultCode, data);
        }
        // callbackManager is created during construction, so this needs an instance to have been
        // built first.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (googlePay != null) {
            googlePay.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 9001 goes to a LoginDialog built with its no-argument constructor.
        if (requestCode == 9001) {
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.handleActivityResult(requestCode, resultCode, data);
        }

        // Every OK result reaches ResultDialog whatever its request code, as well as the handlers
        // above.
        if (resultCode == Activity.RESULT_OK) {
            // Built on the stored mActivity, not on a caller-supplied activity.
            ResultDialog payresult = new ResultDialog(mActivity);
            payresult.handleResult(requestCode, resultCode, data);
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            // Every canceled result also reaches this static handler, whatever its request code.
            ResultDialog.handleCancel();
        }


    }


    /**
     * 隐藏底部虚拟按键
     */
    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // Above HONEYCOMB and below KITKAT, only the navigation bar is hidden.
            View decorView = mActivity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = mActivity.getWindow().getDecorView();
            // From KITKAT on, the navigation bar and status bar are hidden together, and the
            // sticky immersive flag keeps them hidden after the user swipes them in.
            int uiOptions =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void login(final Activity activity, final OnLoginListener loginListener) {

        // Flags are checked in order (Facebook, Google, Eyou, main dialog), each defaulting to
        // "0", so a fresh install with none stored opens PrivacyConsentDialog.
        if (PrefsUtil.get(FcmPush.context, "isFacebookLogin","0").equals("1")){
            LoginDialog loginDialog = new LoginDialog(activity, loginListener, mGoogleSignInClient);
            // The Facebook and Google quick paths mark the dialog to return to login and start
            // that provider's sign-in directly.
            loginDialog.setReturnToLogin(true);
            loginDialog.startFacebookLogin();
        }else if (PrefsUtil.get(FcmPush.context, "isGoogleLogin","0").equals("1")){
            LoginDialog loginDialog = new LoginDialog(activity, loginListener, mGoogleSignInClient);
            loginDialog.setReturnToLogin(true);
            loginDialog.startGoogleSignIn();
        }else if (PrefsUtil.get(FcmPush.context, "isEyouLogin","0").equals("1")){
            // The Eyou path builds on mActivity rather than the activity argument; its fallback
            // callback opens the main LoginDialog.
            EyouLoginDialog eyouLoginDialog = new EyouLoginDialog(mActivity, loginListener, mGoogleSignInClient,
                    new EyouLoginDialog.OnEyouLoginFallbackListener() {
                        @Override
                        public void onFallback() {
                            LoginDialog loginDialog = new LoginDialog(mActivity, loginListener, mGoogleSignInClient);
                        }
                    });
            // The float is reset to its no-info form while the user logs in again.
            if (!activity.isFinishing() && FloatManager.getInstance(activity) != null && PrefsUtil.get(activity, "isShowFloat", "0").equals("1")) {
                FloatManager.getInstance(activity).hide();
                FloatManager.getInstance(activity).showWithoutInfo();
            }
        }else if(PrefsUtil.get(FcmPush.context, "isLoginMainDialog","0").equals("1")){
            LoginDialog loginDialog =  new LoginDialog(mActivity, loginListener, mGoogleSignInClient);
        }else {
            PrivacyConsentDialog privacyConsentDialog = new PrivacyConsentDialog(activity,loginListener, mGoogleSignInClient);
        }
    }

    public void imlogin(String gameId, String clientSecret, String serverId) {
    }


    public void openCustomerService(String cpServerId, String roleId, String uid) {
        // Opens IM only when the stored "isShowContact" is "1"; otherwise the call does nothing.
        if (PrefsUtil.get(mActivity, "isShowContact", "0").equals("1")) {
                EyouSDK.getInstance().showIM(cpServerId, roleId, uid);
        }
    }

    public void openCustomerService(String cpServerId, String roleId, String uid, OnIMCallListener listener) {
        if (PrefsUtil.get(mActivity, "isShowContact", "0").equals("1")) {
            EyouSDK.getInstance().showIM(cpServerId, roleId, uid, listener);
        }
    }

    /**
     * After this the next sdkInitialize builds a fresh instance, but the static mActivity keeps
     * its old value until then.
     */
    public void onDestroy() {
        LogUtil.d("onDestroy");
        if (googlePay != null) {
            googlePay.destroy();
        }
        instance = null;
        ZalbeZoUtil.getInstance().clean();
        // Stops EYOUService through the stored activity.
        mActivity.stopService(new Intent(mActivity, EYOUService.class));
        if (FloatManager.getInstance(mActivity) != null) FloatManager.getInstance(mActivity).hide();
    }


    /**
     * Draws the root view through its drawing cache into a PNG in the app's files directory and
     * returns the file URI as a string, or null when the cache or the write fails.
     */
    public String screenshot(Activity activity) {
        String filePath = null;
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache(true);
        String fileName = "screenshot" + System.currentTimeMillis() + ".png";
        try {
            // A missing cache is turned into an IOException so that it follows the same
            // null-returning catch path.
            if (bitmap == null) throw new IOException("no drawing cache");
            File file = new File(activity.getFilesDir(), fileName);
            file.createNewFile();
            // filePath is set before the write, and the catch clears it, so a partly written file
            // is never reported.
            filePath = file.toURI().toString();
            OutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
        }

        // The drawing cache is turned off on both the success and the failure paths.
        view.setDrawingCacheEnabled(false);
        return filePath;
    }


    public void checkbindphone(Activity activity, String serverId, String roleId, String uid, OnCheckBindPhoneListener listener) {

        LoginService.getInstance().checkBindPhone(activity, serverId, roleId, uid, listener);
    }


    public void showbindphone(Activity activity, String serverId, String roleId, String uid, OnBindPhoneListener listener) {
        // Only constructed; the reference is not kept.
        BindPhoneDialog dialog = new BindPhoneDialog(activity, serverId, roleId, uid, listener);
    }


    public void getAdvertId(final Context context) {

        // getAdvertisingIdInfo blocks and must not run on the main thread, hence the separate
        // thread.
        new Thread(new Runnable() {

            @Override

            public void run() {

                //初始化为null

                com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;

                try {

                    // Any failure is only printed; adInfo stays null and the stored "advertId" is
                    // left as it was.
                    adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

                } catch (GooglePlayServicesNotAvailableException e) {

                    e.printStackTrace();

                } catch (GooglePlayServicesRepairableException e) {

                    e.printStackTrace();

                } catch (Exception e) {

                    e.printStackTrace();

                }

                String id = null;

                if (adInfo != null) {

                    try {

                        id = adInfo.getId();

                        // The string concatenation means a null id is stored as the text "null".
                        PrefsUtil.put(context.getApplicationContext(), "advertId", id + "");
                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            }

        }).start();


    }

}
