/*
 * Hosts the Unity player and exposes public methods that the game calls to reach the Android side:
 * the SDK helper for login, payment and role data, plus push id, clipboard, toasts, photos, voice
 * recording and package details. One SdkHelper and one AndroidTools are built with the activity,
 * and each lifecycle callback runs the superclass first and then forwards to the SDK helper.
 * Methods that take JSON parse it here and log a failure instead of throwing it back to the
 * caller. Work that touches the UI is posted with runOnUiThread, so those methods return before it
 * runs.
 */
package com.valrovan.game;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valrovan.push.ValroVanPush;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Built with the activity and reused for every call; onCreate and onDestroy bracket its use.
	 */
	private AndroidTools androidTools = new AndroidTools();
	private SdkHelper mSdkHelper = new SdkHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass must set up the window first, because hiding the bars edits its decor
		// view; permissions are asked for last, after both helpers are set up.
		super.onCreate(savedInstanceState);
		HideNavigationBar();
		androidTools.onCreate(this);
		mSdkHelper.onCreate(this);
		PermissionUtils.RequestPermissions(this);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void HideNavigationBar() {
		// Lays the content out as if the bars were gone and hides the status and navigation bars;
		// with sticky immersive mode a swipe shows them only for a moment.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	/**
	 * 初始化
	 */
	public void init() {
		mSdkHelper.init(this);
	}

	/**
	 * 登录
	 */
	public void login() {
		mSdkHelper.login(this);
	}

	/**
	 * 登出
	 */
	public void logout() {
		mSdkHelper.logout(this);
	}

	/**
	 * 提交游戏玩家信息
	 * 
	 * @param jsondata
	 */
	public void setRoleInfo(String jsondata) {
		// All fifteen keys are required; a missing key throws, is caught and logged under "mycs",
		// and the SDK is not called at all. Values are read as text, so "level": 30 arrives as
		// "30".
		try {
			JSONObject jdata = new JSONObject(jsondata);
			String balance = jdata.getString("balance");// 余额
			String channel = jdata.getString("channel");// 渠道字段
			String level = jdata.getString("level");// 等级
			String mountName = jdata.getString("mountName");
			String guildName = jdata.getString("guildName");// 帮派名字
			String roleId = jdata.getString("roleId");// 角色ID
			String roleName = jdata.getString("roleName");// 角色名字
			String serverId = jdata.getString("serverId");// 服务器ID
			String sex = jdata.getString("sex");// 性别
			String sword = jdata.getString("sword");// 武器
			String type = jdata.getString("type");// 状态
			String vip = jdata.getString("vip");// VIP等级
			String timeStamp = jdata.getString("timeStamp");// 时间戳
			String serverName = jdata.getString("serverName");// 服务器NAME
			String extension = jdata.getString("extension");

			mSdkHelper.setRoleInfo(this, balance, channel, level, mountName, guildName, roleId, roleName, serverId, sex, sword, type, vip, timeStamp, serverName, extension);
		} catch (Exception err) {
			Log.e("mycs", "setRoleInfo Failed: " + err.getMessage());
		}
	}

	/***
	 * 支付
	 * 
	 * @param jsondata
	 */
	public void pay(String jsondata) {
		// All eight keys are required; amount must be a number, or text that parses as one, and
		// isFixed a boolean. Any parse failure is logged and no payment is started.
		try {
			JSONObject jdata = new JSONObject(jsondata);

			String orderId = jdata.getString("orderId");// 订单id
			String goodsName = jdata.getString("goodsName");// 商品名字
			long amount = jdata.getLong("amount"); // 订单金额
			String serverId = jdata.getString("serverId"); // 服务器id
			String roleName = jdata.getString("roleName"); // 角色名字
			String roleLevel = jdata.getString("roleLevel"); // 等级
			boolean isFixed = jdata.getBoolean("isFixed"); // 是否固定金额 true 固定 false 不固定
			String extension = jdata.getString("extension");

			mSdkHelper.pay(this, orderId, goodsName, amount, serverId, roleName, roleLevel, isFixed, extension);
		} catch (Exception err) {
			Log.e("mycs", "pay Failed: " + err.getMessage());
		}
	}

	/**
	 * 退出方法
	 */
	public void escape() {
		mSdkHelper.escape(this);
	}

	/**
	 * 调用乐牛自定制方法
	 * 
	 * @param methodName
	 * @param params
	 */
	public void valroVanInvokeMethod(String methodName, String params) {
		mSdkHelper.valroVanInvokeMethod(this, methodName, params);
	}

	/***
	 * 乐牛手机号验证
	 */
	public void valroVanVerifiMobile() {
		mSdkHelper.valroVanVerifiMobile(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void CopyTextToClipboard(final String text) {
		// Posted to the UI thread; the clip is plain text with the label "playerId".
		runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager clipboardManager = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("playerId", text);
				clipboardManager.setPrimaryClip(clipData);
			}
		});
	}

	public String GetPushId() {
		return ValroVanPush.getPushId(this);
	}

	/**
	 * 获取电池状态(异步)
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void getBatteryStatus() {
		// Returns at once with nothing; the status query runs later on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				androidTools.getBatteryStatus();
			}
		});
	}

	/**
	 * 获取Wifi状态(异步)
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void getWifiStatus() {
		runOnUiThread(new Runnable() {
			public void run() {
				androidTools.GetWifiStatus(MainActivity.this);
			}
		});
	}

	public void SetPersistentDataPath(String path) {
		// PhotoTool joins this path with file names for photos and crops, so set it before
		// TakePhoto; while it is still empty a name such as "p.jpg" becomes "/p.jpg".
		PathManager.Instance().persistentDataPath = path;
	}

	/**
	 * 拍照
	 * 
	 * @param type
	 */
	public void TakePhoto(String type) {
		Intent intent = new Intent(MainActivity.this, TakePhotoActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * 截取小图
	 * 
	 * @param param
	 */
	public void CutSmallImage(String param) {
		// The parameter holds two paths split by ';', source first: "a/in.png;b/out.jpg" reads
		// a/in.png and writes b/out.jpg; with no ';' the second index does not exist and the call
		// throws.
		String[] strs = param.split(";");
		PhotoTool.CutSmallImage(strs[0], strs[1], this);
	}

	/**
	 * 开始录音
	 * 
	 * @param option
	 */
	public void RecordVoice(String option) {
		AudioRecoderUtils.Instance().RecordVoice(option, this);
	}

	/**
	 * 播放录音
	 * 
	 * @param path
	 */
	public void PlayVoice(String path) {
		AudioRecoderUtils.Instance().PlayRecord(path);
	}

	/**
	 * 停止录音
	 */
	public void StopVoice() {
		AudioRecoderUtils.Instance().StopPlayRecord();
	}

	/**
	 * MakeToast
	 * 
	 * @param text
	 * @param type
	 */
	public void MakeToast(final String text, final int type) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Type 0 shows a short toast; any other value shows a long one.
				if (type == 0) {
					Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * GetPackageInfo
	 * 
	 * @return
	 */
	public String GetPackageInfo() {
		// Returns the empty string if any lookup fails. Otherwise it gives JSON such as
		// {"packageName":"a.b","apkName":"Game","versionName":"1.0","codeName":3}, where codeName
		// carries the integer version code and apkName is the app label, empty when no application
		// info comes back.
		String data = "";
		try {
			String packName = getPackageName();
			String verName = getPackageManager().getPackageInfo(packName, 0).versionName;
			int verCode = getPackageManager().getPackageInfo(packName, 0).versionCode;
			String appName = "";
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packName, 0);
			if (appInfo != null) {
				appName = appInfo.loadLabel(pm).toString();
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("packageName", packName);
			jsonObject.put("apkName", appName);
			jsonObject.put("versionName", verName);
			jsonObject.put("codeName", verCode);
			data = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 系统回调
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The bars are hidden again on resume and on focus change, since returning to the activity
		// can bring them back.
		HideNavigationBar();
		mSdkHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSdkHelper.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSdkHelper.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mSdkHelper.onRestart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSdkHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		// Both helpers are released after the superclass, the SDK helper first.
		super.onDestroy();
		mSdkHelper.onDestroy(this);
		androidTools.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents and activity results go to the SDK helper only, after the superclass has seen
		// them.
		mSdkHelper.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSdkHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		HideNavigationBar();
	}
}
