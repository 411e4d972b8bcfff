/*
 * Defines what a channel implementation must provide: init, login, logout, exit, role reporting,
 * payment of fusion orders, lifecycle forwarding and free-form method calls. ValroVanSdk builds
 * the subclass through its no-argument constructor. Login runs from the channel into
 * doFusionSdkLogin, which builds a form from getLoginParam, posts it through ValroVanSdk.post and
 * reports through CallbackHandler's static user entry points.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.GameRoleBean;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's account and payment SDK as the fusion SDK drives it. ValroVanSdk creates the class
 * that valrovan.properties names and hands every call on to it; the channel's login ends in
 * doFusionSdkLogin, which turns the channel's user into the fusion account.
 */
public abstract class ThridPartyPlatform {

	/**
	 * ext holds every key of valrovan.properties, so channel settings can live there; only the
	 * listener's onSuccess makes ValroVanSdk mark itself inited, which login requires.
	 */
	public abstract void init(Activity context, Properties ext, CallbackHandler.OnInitListener listener);

	public abstract void login(Activity activity);

	public abstract void logout(Activity ctx);

	public abstract void exit(Activity ctx, CallbackHandler.OnExitListener listener);

	public abstract void setRoleData(Context context, GameRoleBean roleBean);

	/** Pays the order the fusion server made; data is that order (order_id, order_name, cp_goodName, gold, config.ext). */
	public abstract void parseOrderAndPay(Context ctx, JsonObject data, CallbackHandler.OnChargeListener listener);

	public abstract void onCreate(Activity activity);

	public abstract void onStart(Activity act);

	public abstract void onStop(Activity act);

	public abstract void onDestroy(Activity act);

	public abstract void onResume(Activity act);

	public abstract void onPause(Activity act);

	public abstract void onNewIntent(Intent intent);

	public abstract void onRestart(Activity act);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/** The channel's login result as the fusion server's login expects it. */
	protected abstract JSONObject getLoginParam(String... datas) throws JSONException;

	/**
	 * methodName and arg come from the game unchanged; their meaning is the channel's own.
	 */
	public abstract Object invokeMethod(Activity activity, String methodName, String arg);

	/**
	 * Posts the channel's login (getLoginParam(uid)) with the app id to the fusion server's login;
	 * the answer's account, unionUid and token go to the user listener, a refusal or failure to its
	 * onLoginFailure.
	 */
	protected void doFusionSdkLogin(Activity activity, String uid) {
		Map<String, String> form = new HashMap<String, String>();
		try {
			// doFusionSdkLogin passes only the uid, so getLoginParam sees a single data. Every key
			// of its result becomes a form field with its value as text: {"uid":"42","sign":"ab"}
			// posts uid=42 and sign=ab beside app_id.
			JSONObject param = getLoginParam(uid);
			for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
				String key = keys.next();
				form.put(key, param.getString(key));
			}
		} catch (JSONException e) {
			// A result that cannot be read fails the login here, before any request is sent.
			CallbackHandler.onLoginFailure(ValroVanSdk.CODE_LOGIN_FAIL, e.getMessage());
			return;
		}
		ValroVanSdk.getInstance(activity).post("login", form, new ValroVanSdk.Reply() {
			@Override
			public void onReply(int code, String msg, JSONObject data) {
				if (code == 0) {
					// Answer fields that are missing reach the listener as empty strings, since
					// optString defaults to that.
					CallbackHandler.onLoginSuccess(data.optString("account"), data.optString("unionUid"), data.optString("token"));
				} else {
					CallbackHandler.onLoginFailure(code, msg);
				}
			}
		});
	}

	/**
	 * The URL-decoded text, or the fallback when it is empty or cannot be decoded.
	 */
	protected String urldecode(String encoded, String fallback) {
		try {
			// For example "a%20b" gives "a b", while "", a null text or a bad escape like "%zz"
			// all end at the fallback.
			String decoded = URLDecoder.decode(encoded, "UTF-8");
			if (!TextUtils.isEmpty(decoded)) {
				return decoded;
			}
		} catch (Exception e) {
		}
		return fallback;
	}
}
