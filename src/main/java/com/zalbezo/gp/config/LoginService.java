/*
 * Each public method builds a small parameter map with params() and passes it to post together
 * with an Answer. post adds the shared fields, sends the request through HttpUtil and sorts the
 * JSON answer into ok or fail. Several answers write preferences that other code reads: init
 * stores display switches, and request stores the device id that every later call sends as hdid.
 * payinfo, bindaccount, activate and message store lock, guest, payment and unread flags. Calls
 * that only report go through send, whose answer is just logged.
 */
package com.zalbezo.gp.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnAuthResultListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.OnCheckBindPhoneListener;
import com.zalbezo.gp.listener.OnContactListener;
import com.zalbezo.gp.listener.OnFacebookLoginListener;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.listener.OnIMStateListener;
import com.zalbezo.gp.listener.OnInitListener;
import com.zalbezo.gp.listener.OnRequestListener;
import com.zalbezo.gp.listener.OnUserInfoListener;
import com.zalbezo.gp.model.UserInfo;
import com.zalbezo.gp.push.FcmPush;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.ui.ImChatDialog;
import com.zalbezo.gp.utils.Encryptor;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the SDK server (the eyouapi setting). Each call is one form POST to a path under
 * it, answered {"code":0,"data":{...}} or, when the server refuses, {"code":..,"msg":".."}. A
 * refusal reaches the listener's failure method with the server's code and message; no answer
 * gives the HTTP code (-1 without one) and the error's text. Listeners are called on the main
 * thread.
 */
public class LoginService {
    /**
     * Created on the first getInstance and never replaced; it holds no per-call state.
     */
    private static LoginService instance;

    /** Switches of init's answer kept as preferences, with the value kept when one is missing. */
    private static final String[][] INIT_SWITCHES = {
            {"isShowFloat", "0"}, {"isShowContact", "0"}, {"isShowBBS", "0"},
            {"fbflag", "0"}, {"appurl", "com.zalbezo.app"}, {"onestorepayflag", "2"}};

    public static synchronized LoginService getInstance() {
        if (instance == null) {
            instance = new LoginService();
        }
        return instance;
    }

    /** The answer of one call. */
    private interface Answer {
        void ok(JSONObject data);

        void fail(String code, String msg);
    }

    /**
     * Shared by send and by calls whose failure needs no listener.
     */
    private static final Answer LOG_ONLY = new Answer() {
        @Override
        public void ok(JSONObject data) {
            LogUtil.d("answer " + data);
        }

        @Override
        public void fail(String code, String msg) {
            LogUtil.e("refused " + code + " " + msg);
        }
    };

    /**
     * The caller's map is changed in place: gameid, channel and hdid are added, replacing any
     * entries of those names.
     */
    private void post(Context context, String path, Map<String, String> params, final Answer answer) {
        SdkConfig config = SdkConfig.getInstance(context);
        params.put("gameid", config.gameId);
        params.put("channel", config.channel);
        // Empty until request() has stored the server's device id.
        params.put("hdid", "" + PrefsUtil.get(context, "android_device_id", ""));
        HttpUtil.request(config.apiUrl + path, params, new HttpCallback() {
            @Override
            public void onResponse(String data, int errorcode) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    // An answer that is not JSON fails with the HTTP code and the raw body as its
                    // message.
                    answer.fail(String.valueOf(errorcode), data);
                    return;
                }
                // The code must be present and equal 0; {"code":0} without data still succeeds,
                // with an empty object.
                if (json.has("code") && json.optInt("code", -1) == 0) {
                    JSONObject body = json.optJSONObject("data");
                    answer.ok(body == null ? new JSONObject() : body);
                } else {
                    // A refusal without a code field reports the HTTP code instead.
                    answer.fail(json.optString("code", String.valueOf(errorcode)), json.optString("msg"));
                }
            }

            @Override
            public void onError(Call call, Exception exception, int errorcode) {
                answer.fail(String.valueOf(errorcode), String.valueOf(exception));
            }
        });
    }

    /** A call whose answer only goes to the log (reports and tracking). */
    public void send(Context context, String path, Map<String, String> params) {
        post(context, path, params, LOG_ONLY);
    }

    /**
     * Pairs each key with the value that follows it: params("a","1","b","2") gives {a=1, b=2}. A
     * last key without a value is dropped, and no arguments give an empty map.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The "uid" preference as text, empty when it was never set.
     */
    private static String uid(Context context) {
        return "" + PrefsUtil.get(context, "uid", "");
    }

    /**
     * Used for passwords; when encryption throws, the error is logged and an empty value is sent.
     */
    private static String encrypted(String text) {
        try {
            return new Encryptor().encrypt(text);
        } catch (Exception e) {
            LogUtil.e("encrypt " + e);
            return "";
        }
    }

    /** The server's switches become preferences; the listener hears of success only. */
    public void init(final Context context, final OnInitListener listener) {
        // The application context is kept, so the push code holds no activity.
        FcmPush.context = context.getApplicationContext();
        post(context, "init", params("os", "android", "version", String.valueOf(Build.VERSION.SDK_INT)), new Answer() {
            @Override
            public void ok(JSONObject data) {
                for (String[] setting : INIT_SWITCHES) {
                    // Each switch takes the server's value, else the value stored before, else its
                    // default: with no isShowFloat in the answer and none stored, "0" is kept.
                    PrefsUtil.put(context, setting[0], data.optString(setting[0], "" + PrefsUtil.get(context, setting[0], setting[1])));
                }
                // The listener gets the whole data as JSON text; on failure it is never called and
                // the error is only logged.
                listener.onInitFinished(data.toString());
            }

            @Override
            public void fail(String code, String msg) {
                LogUtil.e("init failed " + code + " " + msg);
            }
        });
    }

    /** Registers this device; the server's id for it is kept as "android_device_id". */
    public void request(final Context context, final OnRequestListener listener) {
        // Settings.Secure.ANDROID_ID, the platform's per-device id, is sent with the model and the
        // package.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        post(context, "device", params("androidid", androidId, "model", Build.MODEL, "package", context.getPackageName()), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // A missing field stores empty text, which leaves hdid empty on later calls.
                PrefsUtil.put(context, "android_device_id", data.optString("android_device_id"));
                listener.onSuccess();
            }

            @Override
            public void fail(String code, String msg) {
                // The listener gets no code or message.
                listener.onFailure();
            }
        });
    }

    /** Tells the server that the login screen opened. */
    public void initLogin(Context context, String gameId) {
        // Only the fields post adds are sent, and the answer is only logged.
        send(context, "initlogin", params());
    }

    /**
     * Shared by the Google and account logins; data goes on as JSON text, and istour is "0" when
     * the answer lacks it.
     */
    private Answer authAnswer(final OnAuthResultListener listener) {
        return new Answer() {
            @Override
            public void ok(JSONObject data) {
                listener.onAuthSuccess(data.toString(), data.optString("istour", "0"));
            }

            @Override
            public void fail(String code, String msg) {
                listener.onAuthFailed(code, msg);
            }
        };
    }

    public void loginWithGoogle(Activity activity, String gameId, GoogleSignInAccount account, OnAuthResultListener listener) {
        // Sends only the Google account's id and email.
        post(activity, "login/google", params("googleid", account.getId(), "email", account.getEmail()), authAnswer(listener));
    }

    /** Needs a current Facebook access token; without one the listener fails with code "-1". */
    public void loginWithFacebook(Activity activity, String gameId, String clientSecret, final OnFacebookLoginListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            listener.onFbFailed("-1", "no Facebook session");
            return;
        }
        // Success and failure reach the Facebook listener with the same data text and istour rule
        // as authAnswer.
        post(activity, "login/facebook", params("fbid", token.getUserId(), "fbtoken", token.getToken()), new Answer() {
            @Override
            public void ok(JSONObject data) {
                listener.onFbSuccess(data.toString(), data.optString("istour", "0"));
            }

            @Override
            public void fail(String code, String msg) {
                listener.onFbFailed(code, msg);
            }
        });
    }

    /** Email and password login; an email the server does not know yet is registered with that password. */
    public void loginAccount(Context context, String email, String password, OnAuthResultListener listener) {
        // The password is sent encrypted, or empty if encryption failed.
        post(context, "login/account", params("email", email, "password", encrypted(password)), authAnswer(listener));
    }

    /** Hands the server the finished login (loginJson is the login's answer). */
    public void loginNative(Activity activity, String gameId, String email, String password, String loginJson) {
        // loginJson is sent as logininfo; the answer is only logged.
        send(activity, "login/native", params("email", email, "password", password, "logininfo", loginJson));
    }

    public void submitUserInfo(Context context, UserInfo userInfo) {
        // The map from toParams also receives post's shared fields.
        send(context, "userinfo", userInfo.toParams());
    }

    /**
     * Records that this user starts a payment. When the server locks the user's payments, the
     * user's pref becomes "1" and "locktime" now, which eyouPay checks; otherwise the pref is "0".
     */
    public void savePayInfo(final Context context, String roleId, final String uid) {
        post(context, "payinfo", params("roleid", roleId, "uid", uid), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // Only a lock of exactly "1" locks; a missing or other value stores "0". The
                // preference's key is the uid itself.
                boolean locked = "1".equals(data.optString("lock"));
                PrefsUtil.put(context, uid, locked ? "1" : "0");
                if (locked) {
                    // locktime is written only on a lock, so an older locktime stays after an
                    // unlock.
                    PrefsUtil.put(context, "locktime", TimeUtil.getInstance().getCurrentTime());
                }
            }

            @Override
            public void fail(String code, String msg) {
                // A refusal leaves the stored lock flag unchanged.
                LOG_ONLY.fail(code, msg);
            }
        });
    }

    /**
     * Activates the role: the server's five switches go to the listener, and EYOUService starts
     * checking for unread messages of that role.
     */
    public void activate(final Activity activity, String gameId, String clientSecret, final String serverId,
                         final String roleId, final String uid, final OnActiveListener listener) {
        post(activity, "activate", params("serverid", serverId, "roleid", roleId, "uid", uid), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // isMorePay is stored before the listener runs, as "0" when absent.
                PrefsUtil.put(activity, "isMorePay", data.optString("isMorePay", "0"));
                // The service gets the role's server, role and user ids as extras.
                activity.startService(new Intent(activity, EYOUService.class)
                        .putExtra("serverid", serverId).putExtra("roleid", roleId).putExtra("uid", uid));
                // Each switch is true only for exactly "1"; missing fields give false.
                listener.onSuccess("1".equals(data.optString("isShowFb")), "1".equals(data.optString("isMorePay")),
                        "1".equals(data.optString("isFbEffect")), "1".equals(data.optString("isShowEval")),
                        "1".equals(data.optString("isShowTv")));
            }

            @Override
            public void fail(String code, String msg) {
                // On refusal the listener is never called.
                LOG_ONLY.fail(code, msg);
            }
        });
    }

    public void checkBindPhone(Context context, String serverId, String roleId, String uid, final OnCheckBindPhoneListener listener) {
        post(context, "checkbindphone", params("serverid", serverId, "roleid", roleId, "uid", uid), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // Any isbind other than "1", including none, counts as unbound.
                if ("1".equals(data.optString("isbind"))) {
                    listener.bind();
                } else {
                    listener.unbind();
                }
            }

            @Override
            public void fail(String code, String msg) {
                // Refusals and network errors both end in error(), with no code.
                listener.error();
            }
        });
    }

    public void bindPhone(Context context, String serverId, String roleId, String uid, final String phone, final OnBindPhoneListener listener) {
        post(context, "bindphone", params("serverid", serverId, "roleid", roleId, "uid", uid, "phone", phone), new Answer() {
            @Override
            public void ok(JSONObject data) {
                listener.success(phone);
            }

            @Override
            public void fail(String code, String msg) {
                // The failure carries the phone with the code text, not the message.
                listener.faile(phone, code);
            }
        });
    }

    /** Binds email and password to the logged-in guest account; on success "istour" becomes "0". */
    public void bindAccount(final Context context, String email, String password, final OnRequestListener listener) {
        // The uid comes from preferences rather than from the caller.
        post(context, "bindaccount", params("uid", uid(context), "email", email, "password", encrypted(password)), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // Stored before the listener runs, so the preference already reads "0" inside
                // onSuccess.
                PrefsUtil.put(context, "istour", "0");
                listener.onSuccess();
            }

            @Override
            public void fail(String code, String msg) {
                LOG_ONLY.fail(code, msg);
                listener.onFailure();
            }
        });
    }

    /** The logged-in user's pay status, last role, amount paid and the companion app's package. */
    public void requestUserInfo(Context context, final OnUserInfoListener listener) {
        post(context, "user", params("uid", uid(context)), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // Missing fields reach the listener as empty text.
                listener.onSuccess(data.optString("status"), data.optString("roleid"), data.optString("amount"), data.optString("app"));
            }

            @Override
            public void fail(String code, String msg) {
                listener.onFailure(code);
            }
        });
    }

    /** Registers a customer-service contact; the server answers the contact's sdkuid. */
    public void registerContact(Context context, String serverId, String roleId, String uid, final OnContactListener listener) {
        post(context, "contact", params("serverid", serverId, "roleid", roleId, "uid", uid), new Answer() {
            @Override
            public void ok(JSONObject data) {
                listener.onSuccess(data.optString("sdkuid"));
            }

            @Override
            public void fail(String code, String msg) {
                // The failure passes only the code.
                listener.onFailure(code);
            }
        });
    }

    public void openIM(Activity activity, String serverId, String roleId, String uid, OnIMStateListener listener) {
        // Same as openIMWithCallback without a call listener.
        openIMWithCallback(activity, serverId, roleId, uid, listener, null);
    }

    /** Opens the chat of that role once the server has it; its messages count as read from then on. */
    public void openIMWithCallback(final Activity activity, final String serverId, final String roleId, final String uid,
                                   final OnIMStateListener listener, final OnIMCallListener callListener) {
        post(activity, "im", params("serverid", serverId, "roleid", roleId, "uid", uid), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // isnew is cleared before the chat is shown; the chat dialog comes from
                // ImChatDialog.getInstance for this role.
                PrefsUtil.put(activity, "isnew", false);
                ImChatDialog chat = ImChatDialog.getInstance(activity, serverId, roleId, uid, "");
                if (callListener != null) {
                    chat.setCallback(callListener);
                }
                chat.show();
                listener.onSuccess();
            }

            @Override
            public void fail(String code, String msg) {
                LOG_ONLY.fail(code, msg);
                listener.onFailure();
            }
        });
    }

    /** Asks whether the role has unread service messages; the answer is kept as "isnew". */
    public void checkNewMessage(final Context context, String serverId, String roleId, String uid) {
        post(context, "message", params("serverid", serverId, "roleid", roleId, "uid", uid), new Answer() {
            @Override
            public void ok(JSONObject data) {
                // Stores true when unread is above 0: unread 3 gives true, and a missing unread
                // counts as 0 and gives false.
                PrefsUtil.put(context, "isnew", data.optInt("unread") > 0);
            }

            @Override
            public void fail(String code, String msg) {
                LOG_ONLY.fail(code, msg);
            }
        });
    }
}
