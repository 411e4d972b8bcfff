/*
 * Routes every game call to one ThridPartyPlatform chosen at the first getInstance, and talks to
 * the fusion server through post, whose replies always arrive on the main thread with non-null
 * data. The instance is a process-wide singleton, so the properties, platform, app info and init
 * flag are shared by all callers. valroVanInit must succeed before valroVanLogin does anything but
 * fail. Charge and verification go through post, and the server's code decides success.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The fusion SDK the game talks to. It reads assets/valrovan.properties (platform: the channel's
 * ThridPartyPlatform class; api: the fusion server's base URL), creates that platform and hands the
 * game's calls and lifecycle on to it. Orders, the fusion login and mobile verification are calls
 * to the fusion server, whose answers are {"code":0 when accepted,"msg":..,"data":{..}}.
 */
public class ValroVanSdk {

	private static final String TAG = "ValroVanSdk";

	/**
	 * All SDK-made codes are negative, so none equals the 0 that replies treat as accepted.
	 */
	public static final int CODE_NO_APPID = -101;
	public static final int CODE_NO_APPSECRET = -102;
	public static final int CODE_NOT_INIT = -104;
	public static final int CODE_NETWORK = -105;
	public static final int CODE_LOGIN_FAIL = -106;
	public static final int CODE_CANCEL = -107;

	/**
	 * One shared OkHttp client serves every request, so its connection pool is reused.
	 */
	private static final OkHttpClient HTTP = new OkHttpClient();
	private static ValroVanSdk instance;

	/** A fusion server answer, on the main thread; data is never null. */
	public interface Reply {
		void onReply(int code, String msg, JSONObject data);
	}

	private final Properties properties = new Properties();
	private ThridPartyPlatform platform;
	private AppInfo appInfo;
	/**
	 * Becomes true only when the platform's init reports success; nothing resets it.
	 */
	private boolean inited;

	/**
	 * The first caller's activity is used to read assets and create the platform; later callers
	 * get the same instance whatever activity they pass.
	 */
	public static synchronized ValroVanSdk getInstance(Activity activity) {
		if (instance == null) {
			instance = new ValroVanSdk(activity);
		}
		return instance;
	}

	private ValroVanSdk(Context context) {
		try {
			// A missing or unreadable file is only logged, leaving properties empty.
			InputStream in = context.getAssets().open("valrovan.properties");
			properties.load(in);
			in.close();
		} catch (IOException e) {
			LogUtil.i(TAG, "valrovan.properties not read: " + e);
		}
		String platformClass = properties.getProperty("platform");
		try {
			// The named class is built through its no-argument constructor; a class that cannot be
			// found or built is only logged.
			platform = (ThridPartyPlatform) Class.forName(platformClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			LogUtil.i(TAG, "platform " + platformClass + " not created: " + e);
		}
	}

	public void valroVanInit(Activity activity, AppInfo info, final CallbackHandler.OnInitListener listener) {
		// The app id is checked before the secret, so with both empty the game hears
		// CODE_NO_APPID; the messages are string resources looked up by name.
		if (TextUtils.isEmpty(info.getAppId())) {
			listener.onFailure(CODE_NO_APPID, getString(activity, "lnfusion_init_no_appid"));
		} else if (TextUtils.isEmpty(info.getAppSeceret())) {
			listener.onFailure(CODE_NO_APPSECRET, getString(activity, "lnfusion_init_no_appsecret"));
		} else {
			// Kept before the platform's init runs, so post sends this app id even while init is
			// still pending.
			appInfo = info;
			platform.init(activity, properties, new CallbackHandler.OnInitListener() {
				@Override
				public void onSuccess() {
					// Set before the game's listener runs, so a login started from onSuccess
					// already passes the init check.
					inited = true;
					listener.onSuccess();
				}

				@Override
				public void onFailure(int code, String errorMsg) {
					listener.onFailure(code, errorMsg);
				}
			});
		}
	}

	public void valroVanLogin(Activity activity) {
		// Before init, the failure goes to the user listener rather than to a return value.
		if (!inited) {
			CallbackHandler.onLoginFailure(CODE_NOT_INIT, getString(activity, "lnfusion_not_init"));
		} else {
			platform.login(activity);
		}
	}

	public void valroVanLogout(Activity activity) {
		platform.logout(activity);
	}

	public void setRoleData(Activity activity, GameRoleBean roleBean) {
		platform.setRoleData(activity, roleBean);
	}

	public void ValroVanExit(Activity activity, CallbackHandler.OnExitListener listener) {
		platform.exit(activity, listener);
	}

	public void valroVanInvokeMethod(Activity activity, String methodName, String params) {
		platform.invokeMethod(activity, methodName, params);
	}

	/**
	 * Asks the fusion server for an order for the game's purchase, then has the platform pay it.
	 */
	public void valroVanCharge(final Activity activity, String orderId, String productName, long productPrice,
			String zoneId, String roleName, String roleLevel, boolean quickPay, String others,
			final CallbackHandler.OnChargeListener listener) {
		// Field names are those the fusion server's order call reads; for example, price 600 and
		// quickPay true are sent as amount=600 and is_fixed=true.
		Map<String, String> form = new HashMap<String, String>();
		form.put("cp_order_id", orderId);
		form.put("goods_name", productName);
		form.put("amount", String.valueOf(productPrice));
		form.put("server_id", zoneId);
		form.put("role_name", roleName);
		form.put("role_level", roleLevel);
		form.put("is_fixed", String.valueOf(quickPay));
		form.put("ext", others);
		post("order", form, new Reply() {
			@Override
			public void onReply(int code, String msg, JSONObject data) {
				if (code != 0) {
					listener.onFailure(code, msg);
				} else {
					// The order data is re-parsed from its text into a Gson object because the
					// platform takes Gson's JsonObject; the game's listener passes straight to the
					// platform.
					platform.parseOrderAndPay(activity, JsonParser.parseString(data.toString()).getAsJsonObject(), listener);
				}
			}
		});
	}

	/**
	 * The mobile verification dialog: the code button has the fusion server send a code to the
	 * number, submit has it check the code. Bad input is shown and the dialog stays.
	 */
	public void valroVanVerifiMobile(final Activity activity, final CallbackHandler.OnVerifiMobileListener listener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the dialog closes only through the back button or a checkcode reply.
		dialog.setCancelable(false);
		// The layout and views are found by resource name in the host app's package.
		dialog.setContentView(getId(activity, "layout", "ln4_mobile_verifi"));
		final EditText mobileEdt = (EditText) dialog.findViewById(getId(activity, "id", "ln4_mobile_verifi_accout_edt"));
		final EditText codeEdt = (EditText) dialog.findViewById(getId(activity, "id", "ln4_mobile_verifi_code_edt"));
		dialog.findViewById(getId(activity, "id", "ln4_mobile_verifi_code_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = checkMobile(activity, mobileEdt);
				if (mobile != null) {
					Map<String, String> form = new HashMap<String, String>();
					form.put("mobile", mobile);
					post("sendcode", form, new Reply() {
						@Override
						public void onReply(int code, String msg, JSONObject data) {
							// The server's message is shown whatever its code, and the dialog
							// stays open for the code to be typed.
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		dialog.findViewById(getId(activity, "id", "ln4_mobile_verifi_submit_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = checkMobile(activity, mobileEdt);
				String authCode = codeEdt.getText().toString().trim();
				// The number is checked before the code, so when both are bad only the number's
				// problem is shown.
				if (mobile == null) {
					return;
				}
				if (authCode.isEmpty()) {
					toast(activity, "ln4_user_authcode_invalid");
					return;
				}
				Map<String, String> form = new HashMap<String, String>();
				form.put("mobile", mobile);
				form.put("code", authCode);
				post("checkcode", form, new Reply() {
					@Override
					public void onReply(int code, String msg, JSONObject data) {
						// Any checkcode reply, accepted or not, closes the dialog before the
						// listener hears the result.
						dialog.dismiss();
						if (code == 0) {
							listener.onSuccess();
						} else {
							listener.onFailure(code, msg);
						}
					}
				});
			}
		});
		dialog.findViewById(getId(activity, "id", "ln4_mobile_verifi_back_ibtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onFailure(CODE_CANCEL, "cancel");
			}
		});
		dialog.show();
	}

	/** The number typed, or null (with the reason shown) when it is empty or malformed. */
	private static String checkMobile(Activity activity, EditText mobileEdt) {
		String mobile = mobileEdt.getText().toString().trim();
		if (mobile.isEmpty()) {
			toast(activity, "ln4_user_mobile_null");
			return null;
		}
		// Allows an optional leading plus and 6 to 15 digits: "+123456" passes, while "12345" and
		// "123-456" are refused.
		if (!mobile.matches("\\+?\\d{6,15}")) {
			toast(activity, "ln4_user_mobile_invalid");
			return null;
		}
		return mobile;
	}

	/**
	 * Posts a form with the app id to the fusion server's call; the answer, or CODE_NETWORK and
	 * the reason when there is none, reaches reply on the main thread.
	 */
	public void post(String call, Map<String, String> form, final Reply reply) {
		FormBody.Builder body = new FormBody.Builder();
		// Every call carries app_id, which is empty until valroVanInit has kept an AppInfo; null
		// form values are sent as empty fields.
		body.add("app_id", appInfo == null ? "" : appInfo.getAppId());
		for (Map.Entry<String, String> field : form.entrySet()) {
			body.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
		}
		// The call name is appended to api as is, so api must end where a path segment can follow.
		Request request = new Request.Builder().url(properties.getProperty("api", "") + call).post(body.build()).build();
		HTTP.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				answer(reply, CODE_NETWORK, String.valueOf(e.getMessage()), null);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// A body that is not JSON or has no numeric code lands in the catch and is
					// reported as CODE_NETWORK with the HTTP status.
					JSONObject json = new JSONObject(response.body().string());
					answer(reply, json.getInt("code"), json.optString("msg"), json.optJSONObject("data"));
				} catch (Exception e) {
					answer(reply, CODE_NETWORK, "HTTP " + response.code() + ": " + e.getMessage(), null);
				} finally {
					// The response is closed in every case, which frees its connection.
					response.close();
				}
			}
		});
	}

	private void answer(final Reply reply, final int code, final String msg, final JSONObject data) {
		// OkHttp calls back on its own thread, so the reply is posted to the main looper, where UI
		// work such as toasts is allowed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				reply.onReply(code, msg, data == null ? new JSONObject() : data);
			}
		});
	}

	private static int getId(Context context, String type, String name) {
		// Returns 0 when the package has no resource of that type and name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static String getString(Context context, String name) {
		return context.getString(getId(context, "string", name));
	}

	private static void toast(Context context, String name) {
		Toast.makeText(context, getString(context, name), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each lifecycle method only forwards to the platform, so the host activity must call all of
	 * them for the channel to see its lifecycle.
	 */
	public void onCreate(Activity activity) {
		platform.onCreate(activity);
	}

	public void onStart(Activity activity) {
		platform.onStart(activity);
	}

	public void onRestart(Activity activity) {
		platform.onRestart(activity);
	}

	public void onResume(Activity activity) {
		platform.onResume(activity);
	}

	public void onPause(Activity activity) {
		platform.onPause(activity);
	}

	public void onStop(Activity activity) {
		platform.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		platform.onDestroy(activity);
	}

	public void onNewIntent(Intent intent) {
		platform.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		platform.onActivityResult(requestCode, resultCode, data);
	}
}
