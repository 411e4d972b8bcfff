/*
 * Bridges the game's ThridPartyPlatform calls to the EyouSDK channel. login gets the SDK instance,
 * parses the account uid from the channel's answer and hands it to doFusionSdkLogin; setRoleData
 * keeps role and server ids; parseOrderAndPay turns order JSON into a PayParam and relays the
 * outcome to the charge listener; invokeMethod runs named extra features and reports results
 * through CallbackHandler.compatCallback. mApi, mUid, mRoleid and mServerId are shared by all of
 * these, so ids stay null until login and setRoleData have run. Of the lifecycle hooks, only
 * onDestroy and onActivityResult reach the SDK.
 */
package com.valrovan.sdk.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.OnCheckBindPhoneListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入Eyou SDK对应的平台
 */
@TargetApi(Build.VERSION_CODES.M)
public class EyouSdkPlatform extends ThridPartyPlatform {
	protected static final String TAG = "EyouSdkPlatform";
	/**
	 * Passed as the first argument of every CallbackHandler.compatCallback call in invokeMethod.
	 */
	protected static final String PAY_IDENTIFY = "eyou";

	// 渠道的API接口类
	protected EyouSDK mApi;

	/**
	 * Channel account id parsed from the login answer; stays null until a login succeeds, and pay
	 * and invokeMethod pass it on as it is.
	 */
	protected String mUid;

	/**
	 * Role and server come from setRoleData, and are kept only once login or a feature has created mApi.
	 */
	protected String mRoleid;

	/**
	 * Server id with every underscore removed, e.g. "1_2" becomes "12"; parseOrderAndPay swaps a
	 * null value for "1", while invokeMethod passes null through.
	 */
	protected String mServerId;

	/**
	 * 第三方初始化操作
	 */
	@Override
	public void init(final Activity context, Properties ext, CallbackHandler.OnInitListener listener) {
		// init leaves mApi null; the listener hears success as soon as sdkInitialize returns, with
		// no result checked.
		EyouSDK.sdkInitialize(context);
		if (listener != null) {
			listener.onSuccess();
		}
	}

	/**
	 * 第三方登录操作
	 */
	@Override
	public void login(final Activity activity) {

		// login and invokeMethod are the only places that create mApi; later logins reuse the same
		// instance.
		if (mApi == null) {
			mApi = EyouSDK.getInstance();
		}

		mApi.login(activity,new OnLoginListener() {
			@Override
			public void onLoginSuccessful(String uid) {
				// The uid is stored before the fusion login, because later pay and invokeMethod
				// calls read mUid. The channel hands on its whole login answer; its "uid" is the account's.
				mUid = JsonParser.parseString(uid).getAsJsonObject().get("uid").getAsString();
				doFusionSdkLogin(activity,mUid);
			}

			@Override
			public void onLoginFailed(String result) {
				// Failures reach the game as code -202 with the channel's own message text.
				CallbackHandler.onLoginFailure(-202, result);
			}
		});
	}

	/**
	 * 第三方注销操作
	 */
	@Override
	public void logout(Activity ctx) {
		// Without mApi, logout neither touches the SDK nor reports anything to the game.
		if(mApi != null){
			// Auto-login is switched off in the channel before logout success is reported.
			mApi.setAutoLoginStauts(ctx, false);
			CallbackHandler.onLogoutSuccess();
		}

	}

	/**
	 * 第三方退出SDK
	 */
	@Override
	public void exit(Activity ctx, CallbackHandler.OnExitListener listener) {

		// Exit makes no SDK call; it only tells the game's listener to exit, and does nothing when
		// the listener is null.
		if(listener != null){
			listener.onGameExit();
		}

	}

	/**
	 * 记录角色ID和区服ID
	 */
	@Override
	public void setRoleData(Context context,GameRoleBean roleBean) {

		// Role data is dropped until login or a feature has created mApi.
		if(mApi != null){
			mRoleid = roleBean.getRoleid();
			mServerId = roleBean.getServer_id();
			mServerId = mServerId.replace("_", "");
		}
	}

	/**
	 * 支付订单
	 */
	@Override
	public void parseOrderAndPay(final Context ctx, final JsonObject data,
			final CallbackHandler.OnChargeListener listener) {

		// Until mApi exists the order is dropped and the charge listener is never called.
		if (mApi != null) {
			String serverNumber = mServerId;
			if(mServerId == null){
				serverNumber = "1";
			}
			String roleid = mRoleid;
			String sdkuid = mUid;
			// ctext and googleSku both carry the value of config.ext from the order JSON.
			String encryption=data.get("config").getAsJsonObject().get("ext").getAsString();
			String goodName=urldecode(
					data.get("order_name").getAsString(),
					data.get("cp_goodName").getAsString());

			String gold=data.get("gold").getAsString();
			String order_id=data.get("order_id").getAsString();
			String googleSku = "";
			try {
				googleSku = data.get("config").getAsJsonObject().get("ext").getAsString();
			}catch (Exception e){
			}

			PayParam payParam = new PayParam();
			payParam.serverId = serverNumber;
			payParam.roleid = roleid;
			payParam.sdkuid = sdkuid;
			payParam.product = goodName;
			payParam.amount = gold;
			payParam.googleSku = googleSku;
			payParam.cpOrderId = order_id;
			payParam.ctext = encryption;

			// The channel's purchase result goes on to the game.
			mApi.setOnGooglePayListener(new OnGooglePayListener() {
				@Override
				public void onSuccess(String sku) {
					// Success carries an empty PayResult; the sku the channel returns is not
					// passed on.
					listener.onSuccess(new PayResult());
				}

				@Override
				public void onFailure(int code, String msg) {
					listener.onFailure(code, msg);
				}
			});
			// ctx must be an Activity, or this cast throws ClassCastException.
			mApi.eyouPay((Activity) ctx,payParam);
		}
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart(Activity act) {

	}

	@Override
	public void onStop(Activity act) {

	}

	@Override
	public void onDestroy(Activity act) {
		if(mApi != null){
			// Forwarded only once login or a feature has created mApi.
			mApi.onDestroy();
		}
	}


	@Override
	public void onResume(Activity act) {
	}

	@Override
	public void onPause(Activity act) {
	}


	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onRestart(Activity act) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mApi != null){
			// Results reach the channel only after login or a feature has created mApi.
			mApi.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected JSONObject getLoginParam(String... datas) throws JSONException {
		// Builds {"uid": datas[0]}, e.g. getLoginParam("123") gives {"uid":"123"}; with no
		// arguments the index error is caught and printed and an empty object is returned.
		JSONObject dataJO = new JSONObject();
		try {
			dataJO.put("uid", datas[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataJO;
	}


	@Override
	public Object invokeMethod(Activity activity, String methodName, String arg) {
		// Creating mApi here lets features run before login, in which case mUid is still null.
		if (mApi == null) {
			mApi = EyouSDK.getInstance();
		}
		// Names are matched exactly; an unknown name does nothing, and the method always returns
		// null, so results reach the game only through compatCallback.
		if("startForGift".equals(methodName)){
			mApi.startForGift(activity, mServerId, mRoleid, mUid);
		}
		else if("goGooglePlay".equals(methodName)){
			mApi.goGooglePlay(activity,activity.getPackageName());
		}
		else if("morePay".equals(methodName)){
			mApi.morePay(activity, mServerId, mRoleid, mUid, "");
		}
		else if("getFacebookQuantity".equals(methodName)){
			mApi.initEyouServiceInfo(activity, mServerId, mRoleid, mUid, new OnActiveListener() {
				@Override
				public void onSuccess(boolean isShowFb, boolean isMorePay, boolean isFbEffect, boolean isShowEval,boolean isShowTv) {
					boolean isTWD = false;

					// facebook is 0 when isShowFb is false, 2 when isShowFb and isFbEffect are
					// both true, else 1, e.g. true and false give 1; eval and isshowtv map true to
					// 1, and istwd is sent as 0 since isTWD is set false.
					int facebook = 0, eval = 0,morepay = 0, istwd = 0,isshowtv = 0;
					if (isShowFb){
						if (isFbEffect){
							facebook = 2;
						}else {
							facebook = 1;
						}
					}
					if(isShowEval){
						eval = 1;
					}
					// A subclass whose isMorePayPlatform returns true always sends morepay 0; with
					// this class's false, morepay follows isMorePay.
					if(!isMorePayPlatform()){
						if (isMorePay){
							morepay=1;
						}
					}

					if (isTWD) {
						istwd = 1;
					}
					if (isShowTv) {
						isshowtv = 1;
					}
					// The five flags go to the game as one JSON object under
					// OnFBListener/FbCountCallback, with keys facebook, five, morepay, istwd and
					// isShowTv.
					JSONObject data = new JSONObject();
					try {
						data.put("facebook", facebook);
						data.put("five", eval);
						data.put("morepay", morepay);
						data.put("istwd", istwd);
						data.put("isShowTv", isshowtv);

						LogUtil.i(TAG, "getFacebookQuantity="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"OnFBListener","FbCountCallback",data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}else if("getEyouService".equals(methodName)){
			mApi.openCustomerService(mServerId,mRoleid,mUid);
		}
		else if("isTWDCurrency".equals(methodName)){
			// Answers at once without calling the SDK: the reply is always {"istwd":0} under
			// OnFBListener/isTWDCurrency.
			boolean isTWD = false;
			int istwd = 0;
			if(isTWD){
				istwd = 1;
			}

			JSONObject data = new JSONObject();
			try {
				data.put("istwd", istwd);
				LogUtil.i(TAG, "isTWDCurrency="+data.toString());
				CallbackHandler.compatCallback(PAY_IDENTIFY,"OnFBListener","isTWDCurrency",data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if("showKRGift".equals(methodName)){
			mApi.showKRGift(activity, mServerId, mRoleid, mUid,"");
		}else if("eyouBindPhone".equals(methodName)){
			// This branch and the next two call EyouSDK.getInstance() directly instead of mApi,
			// replying under OnBindPhoneListener or onShowTvListener.
			EyouSDK.getInstance().showbindphone(activity, mServerId, mRoleid, mUid, new OnBindPhoneListener() {
				@Override
				public void success(String phone) {
					JSONObject data = new JSONObject();
					try {
						// Success sends success 1 and msg 0; faile sends success 0 with the
						// channel's code as msg; the phone number is not forwarded.
						data.put("success", 1);
						data.put("msg", 0);
						LogUtil.i(TAG, "showbindphone="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"OnBindPhoneListener","bindPhone",data);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void faile(String phone, String code) {
					JSONObject data = new JSONObject();
					try {
						data.put("success", 0);
						data.put("msg", code);
						LogUtil.i(TAG, "showbindphone="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"OnBindPhoneListener","bindPhone",data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else if("checkBindPhone".equals(methodName)){
			EyouSDK.getInstance().checkbindphone(activity, mServerId, mRoleid, mUid, new OnCheckBindPhoneListener() {
				// unbind replies isBind 0; bind and error both reply isBind 1, all under the
				// checkBindPhone method name.
				@Override
				public void unbind() {
					JSONObject data = new JSONObject();
					try {
						data.put("isBind", 0);
						LogUtil.i(TAG, "checkbindphone="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"OnBindPhoneListener","checkBindPhone",data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void bind() {
					JSONObject data = new JSONObject();
					try {
						data.put("isBind", 1);
						LogUtil.i(TAG, "checkbindphone="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"OnBindPhoneListener","checkBindPhone",data);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void error() {
					JSONObject data = new JSONObject();
					try {
						data.put("isBind", 1);
						LogUtil.i(TAG, "checkbindphone="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"OnBindPhoneListener","checkBindPhone",data);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else if ("showTvDialog".equals(methodName)){
			// Each callback sends a one-key object naming its event, e.g. {"onClose":1}, all under
			// onShowTvListener/showTvDialog.
			EyouSDK.getInstance().showTVDialog(activity, mServerId, mRoleid, mUid, new OnIMCallListener() {
				@Override
				public void onStart() {
					JSONObject data = new JSONObject();
					try {
						data.put("onStart", 1);
						LogUtil.i(TAG, "showTvDialog="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"onShowTvListener","showTvDialog",data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLittle() {
					JSONObject data = new JSONObject();
					try {
						data.put("onLittle", 1);
						LogUtil.i(TAG, "showTvDialog="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"onShowTvListener","showTvDialog",data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onClose() {
					JSONObject data = new JSONObject();
					try {
						data.put("onClose", 1);
						LogUtil.i(TAG, "showTvDialog="+data.toString());
						CallbackHandler.compatCallback(PAY_IDENTIFY,"onShowTvListener","showTvDialog",data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return null;
	}


	/**多平台支付是否支持**/
	protected boolean isMorePayPlatform(){
		// Override point for subclasses; returning true makes getFacebookQuantity report morepay
		// 0.
		return false;
	}
}
