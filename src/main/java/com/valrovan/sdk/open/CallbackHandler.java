/*
 * Declares the game-facing listener types and keeps the user and compat listeners in static
 * fields, one of each, so a platform can report without holding a reference to the game. Each
 * static entry point silently does nothing while its listener is unset.
 */
package com.valrovan.sdk.open;

import com.valrovan.sdk.vo.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners through which the fusion SDK reports to the game, and the static entry points
 * that the platforms call to reach the user and compat listeners the game registered.
 */
public class CallbackHandler {

	public interface OnUserListener {
		void onLoginSuccess(String account, String unionUid, String loginToken);

		void onLoginFailure(int code, String errorMsg);

		void onLogout();
	}

	public interface OnInitListener {
		void onSuccess();

		void onFailure(int code, String errorMsg);
	}

	/**
	 * Failures carry either the fusion server's code from the order call or whatever code the
	 * platform's payment reports.
	 */
	public interface OnChargeListener {
		void onSuccess(PayResult payResult);

		void onFailure(int code, String msg);
	}

	public interface OnExitListener {
		/** The game shows its own quit confirmation. */
		void onGameExit();

		/** The channel has handled the exit; the game finishes at once. */
		void onChannelExit();
	}

	public interface ValroVanCompatListener {
		Object callback(String result);
	}

	/**
	 * Answered once per dialog: success after the server accepted the code, failure with the
	 * server's code or CODE_CANCEL from the back button.
	 */
	public interface OnVerifiMobileListener {
		void onSuccess();

		void onFailure(int code, String msg);
	}

	/**
	 * Set by the game; a later set replaces the earlier listener, and null turns reporting off.
	 */
	private static OnUserListener userListener;
	private static ValroVanCompatListener compatListener;

	public static void setOnUserListener(OnUserListener listener) {
		userListener = listener;
	}

	public static void setCompatListener(ValroVanCompatListener listener) {
		compatListener = listener;
	}

	public static void onLoginSuccess(String account, String unionUid, String token) {
		if (userListener != null) {
			userListener.onLoginSuccess(account, unionUid, token);
		}
	}

	public static void onLoginFailure(int code, String msg) {
		if (userListener != null) {
			userListener.onLoginFailure(code, msg);
		}
	}

	public static void onLogoutSuccess() {
		if (userListener != null) {
			userListener.onLogout();
		}
	}

	/**
	 * Hands a platform's own result to the compat listener as one JSON text:
	 * {"identify":..,"listenerName":..,"methodName":..,"data":{..}}.
	 */
	public static void compatCallback(String identify, String listenerName, String methodName, JSONObject data) throws JSONException {
		// Without a compat listener nothing is built and the result is dropped; the listener's
		// returned object is ignored.
		if (compatListener != null) {
			JSONObject result = new JSONObject();
			result.put("identify", identify);
			result.put("listenerName", listenerName);
			result.put("methodName", methodName);
			result.put("data", data);
			compatListener.callback(result.toString());
		}
	}
}
