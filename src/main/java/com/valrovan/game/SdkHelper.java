/*
 * Connects the game's Unity side to the ValroVan SDK by forwarding Activity lifecycle events to
 * the SDK, starting SDK operations on request and reporting each outcome back to Unity as a string
 * message. onCreate must run first because it obtains the SDK instance held in mValroVanSdk and
 * registers the login listener; until then every other public method does nothing. Every result
 * travels through sendUnityMessage to one Unity GameObject, with the constant naming the script
 * method to call. Most operations are posted to the Activity's UI thread, while init and escape
 * call the SDK on the caller's thread.
 */
package com.valrovan.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Bridges the ValroVan SDK and Unity. Results go back as string messages to the GameObject named by
 * UNITY_GAMEOBJECT_CALLBACK, and each constant below names a method on that object's scripts.
 */
public class SdkHelper {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Unity script method names that receive results; success payloads are fixed text or JSON, and
     * failures are "code;message", so code 1001 with message "timeout" arrives as "1001;timeout".
     */
    private static final String INIT_SUCCESS_CALLBACK = "OnInitSuccess";
    private static final String INIT_FAILED_CALLBACK = "OnInitFailed";
    private static final String LOGIN_SUCCESS_CALLBACK = "OnLoginSuccess";
    private static final String LOGIN_FAILED_CALLBACK = "OnLoginFailed";
    private static final String LOGOUT_CALLBACK = "OnLogout";
    private static final String PAY_SUCCESS_CALLBACK = "OnPaySuccess";
    private static final String PAY_FAILED_CALLBACK = "OnPayFailed";
    private static final String SETROLEINFO_CALLBACK = "OnSetRoleInfo";
    private static final String INVOKE_METHOD_CALLBACK = "OnInvokeMethodBack";
    private static final String MOBILE_VERIFY_SUCCESS_CALLBACK = "OnMobileVerifySuccess";
    private static final String MOBILE_VERIFY_FAILED_CALLBACK = "OnMobileVerifyFailed";
    /**
     * Every message goes to this GameObject, so the Unity scene must contain an object with
     * exactly this name or the messages are not received.
     */
    private static final String UNITY_GAMEOBJECT_CALLBACK = "ValrovanSdkObj";

    /**
     * Null until onCreate runs; each other method checks it and quietly skips its work while it is
     * null.
     */
    private ValroVanSdk mValroVanSdk;

    /**
     * Sets up the SDK and installs the user listener that every later login or logout result flows
     * through, which is why login and logout pass no callback of their own.
     */
    public void onCreate(final Activity activity){
        mValroVanSdk = ValroVanSdk.getInstance(activity);
        mValroVanSdk.onCreate(activity);
        // A single process-wide listener handles login success, failure and logout, so calling
        // onCreate again replaces the previous listener.
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("account",account);
                    jsonObject.put("uid",unionUid);
                    jsonObject.put("token",loginToken);
                    // Unity receives a JSON object such as {"account":"a","uid":"u","token":"t"};
                    // the SDK's unionUid is renamed to "uid" in that object.
                    SdkHelper.this.sendUnityMessage(LOGIN_SUCCESS_CALLBACK,jsonObject.toString());
                }catch (Exception e){
                    // If building the JSON fails, Unity gets a failure message containing the
                    // localized "loading_failed" string, looked up by name at runtime, instead of
                    // the usual "code;message" pair.
                    SdkHelper.this.sendUnityMessage(LOGIN_FAILED_CALLBACK,activity.getString(activity.getResources().getIdentifier("loading_failed","string",activity.getPackageName())));
                }
            }

            @Override
            public void onLoginFailure(int code, String errorMsg) {
                SdkHelper.this.sendUnityMessage(LOGIN_FAILED_CALLBACK,code+";"+errorMsg);
            }

            @Override
            public void onLogout() {
                // Logout always reports the fixed text "success", because the SDK callback
                // provides no details.
                SdkHelper.this.sendUnityMessage(LOGOUT_CALLBACK,"success");
            }
        });
    }

    /**
     * Each lifecycle method only forwards the event to the SDK, and the hosting Activity is
     * expected to call it from its own matching callback.
     */
    public void onResume(Activity activity) {
        if (mValroVanSdk != null)
            mValroVanSdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (mValroVanSdk != null)
            mValroVanSdk.onPause(activity);
    }

    public void onStart(Activity activity) {
        if (mValroVanSdk != null)
            mValroVanSdk.onStart(activity);
    }

    public void onRestart(Activity activity) {
        if (mValroVanSdk != null)
            mValroVanSdk.onRestart(activity);
    }

    public void onStop(Activity activity) {
        if (mValroVanSdk != null)
            mValroVanSdk.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        if (mValroVanSdk != null)
            mValroVanSdk.onDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mValroVanSdk != null)
            mValroVanSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        if (mValroVanSdk != null)
            mValroVanSdk.onNewIntent(intent);
    }

    /**
     * UnitySendMessage takes the target object name, the script method name and a single string
     * argument, so all results are flattened into strings.
     */
    private void sendUnityMessage(String method, String result) {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_CALLBACK, method, result);
    }

    /**
     * Unlike the other operations, init is not posted to the UI thread, and its outcome arrives
     * through the listener given here instead of the shared user listener.
     */
    public void init(final Activity activity) {
        if (mValroVanSdk != null) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppId("YOUR_APP_ID");//请在此处设置AppId
            appInfo.setAppSeceret("YOUR_APP_SECRET");//请在此处设置AppSecret
            mValroVanSdk.valroVanInit(activity, appInfo, new CallbackHandler.OnInitListener() {
                @Override
                public void onSuccess() {
                    sendUnityMessage(INIT_SUCCESS_CALLBACK, "success");
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    sendUnityMessage(INIT_FAILED_CALLBACK, code + ";" + errorMsg);
                }
            });
        }
    }

    /**
     * Success or failure of the login is reported by the listener registered in onCreate, not from
     * this method.
     */
    public void login(final Activity activity) {
        if (mValroVanSdk != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mValroVanSdk.valroVanLogin(activity);
                }
            });
    }

    public void logout(final Activity activity) {
        if (mValroVanSdk != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mValroVanSdk.valroVanLogout(activity);
                }
            });
        }
    }

    /**
     * Every argument is an opaque string copied unchanged into a GameRoleBean, in the order the
     * SDK setters are called.
     */
    public void setRoleInfo(final Activity activity, final String balance,
                            final String channel, final String level,
                            final String mount, final String partyname,
                            final String roleid, final String rolename,
                            final String server_id, final String sex,
                            final String sword, final String type,
                            final String vip, final String roleCreateTime,
                            final String server_name, final String ext) {
        if (mValroVanSdk != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameRoleBean gameRoleBean = new GameRoleBean();
                    gameRoleBean.setBalance(balance);
                    gameRoleBean.setChannel(channel);
                    gameRoleBean.setLevel(level);
                    gameRoleBean.setMount(mount);
                    gameRoleBean.setPartyname(partyname);
                    gameRoleBean.setRoleid(roleid);
                    gameRoleBean.setRolename(rolename);
                    gameRoleBean.setServer_id(server_id);
                    gameRoleBean.setSex(sex);
                    gameRoleBean.setSword(sword);
                    gameRoleBean.setType(type);
                    gameRoleBean.setVip(vip);
                    gameRoleBean.setRoleCreateTime(roleCreateTime);
                    gameRoleBean.setServer_name(server_name);
                    gameRoleBean.setExt(ext);
                    mValroVanSdk.setRoleData(activity, gameRoleBean);
                    // OnSetRoleInfo is sent as soon as setRoleData returns, so it confirms that
                    // the call was made and not that the SDK accepted the data.
                    sendUnityMessage(SETROLEINFO_CALLBACK, "setRoleInfo");
                }
            });
        }
    }

    /**
     * Starts an in-game charge; the PayResult object is not passed on, so Unity only learns
     * "success" or "code;message".
     */
    public void pay(final Activity activity, final String orderId,
                    final String productName, final long productPrice,
                    final String zoneId, final String roleName,
                    final String roleLevel, final boolean quickPay,
                    final String others) {
        if (mValroVanSdk != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mValroVanSdk.valroVanCharge(activity, orderId,
                            productName, productPrice,
                            zoneId, roleName,
                            roleLevel, quickPay,
                            others, new CallbackHandler.OnChargeListener() {
                                @Override
                                public void onSuccess(PayResult payResult) {
                                    sendUnityMessage(PAY_SUCCESS_CALLBACK, "success");
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    sendUnityMessage(PAY_FAILED_CALLBACK, code + ";" + msg);
                                }
                            });
                }
            });
        }
    }

    /**
     * Lets the SDK decide how the game exits: onGameExit asks the game to show its own
     * confirmation, while onChannelExit means the exit was already handled and the Activity just
     * finishes.
     */
    public void escape(final Activity activity) {
        if (mValroVanSdk != null) {
            mValroVanSdk.ValroVanExit(activity, new CallbackHandler.OnExitListener() {
                @Override
                public void onGameExit() {
                    // Dialog texts are resources looked up by name at runtime, and the cancel
                    // button has no listener, so it only dismisses the dialog.
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(activity.getResources().getIdentifier("quit_title","string",activity.getPackageName())))
                            .setMessage(activity.getString(activity.getResources().getIdentifier("quit_content","string",activity.getPackageName())))
                            .setPositiveButton(activity.getString(activity.getResources().getIdentifier("quit_confirm","string",activity.getPackageName())), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            })
                            .setNegativeButton(activity.getString(activity.getResources().getIdentifier("quit_cancel","string",activity.getPackageName())), null)
                            .show();
                }

                @Override
                public void onChannelExit() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Generic passthrough for SDK features without their own method; the result is returned to
     * Unity together with the method name and parameters used for the call.
     */
    public void valroVanInvokeMethod(final Activity activity,final String methodName, final String params){
        if (mValroVanSdk != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The compat listener is set immediately before the call, replacing any
                    // earlier one, so if two invocations overlap, results from both go through the
                    // most recently set closure and carry its methodName and params.
                    CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener() {
                        @Override
                        public Object callback(String result) {
                            JSONObject jsonObject = new JSONObject();
                            // If a put fails, the partly filled object is still sent, so Unity may
                            // receive JSON missing "result" or other keys.
                            try {
                                jsonObject.put("methodName", methodName);
                                jsonObject.put("params",params);
                                jsonObject.put("result",result);
                            }catch (Exception e){
                            }
                            SdkHelper.this.sendUnityMessage(INVOKE_METHOD_CALLBACK,jsonObject.toString());
                            // The SDK ignores nothing in particular here; null is returned because
                            // no value is passed back to the SDK.
                            return null;
                        }
                    });
                    mValroVanSdk.valroVanInvokeMethod(activity,methodName,params);
                }
            });
        }
    }

    /**
     * Phone number verification reports its result through its own listener, using the same
     * "success" and "code;message" formats as the other operations.
     */
    public void valroVanVerifiMobile(final Activity activity){
        if (mValroVanSdk != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mValroVanSdk.valroVanVerifiMobile(activity, new CallbackHandler.OnVerifiMobileListener() {
                        @Override
                        public void onSuccess() {
                            SdkHelper.this.sendUnityMessage(MOBILE_VERIFY_SUCCESS_CALLBACK,"success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            SdkHelper.this.sendUnityMessage(MOBILE_VERIFY_FAILED_CALLBACK,code + ";" + msg);
                        }
                    });
                }
            });
        }
    }
}
