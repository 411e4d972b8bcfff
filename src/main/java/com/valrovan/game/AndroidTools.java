/*
 * Bridges Android device state to a Unity scene by sending string messages to one fixed callback
 * object through sendUnityMessage. onCreate stores the activity, registers a battery-change
 * receiver, starts accelerometer shake detection and prepares the shared audio helper. onDestroy
 * undoes each of these and needs onCreate to have run on the same instance first. Battery, Wi-Fi
 * and shake events each reach Unity as short comma-separated strings, for example "100,57,1" for
 * battery scale, level and charging.
 */
package com.valrovan.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidTools {
	/**
	 * Every message targets the Unity object with this name; only the method name and the string
	 * argument change per call.
	 */
	public static final String UNITY_GAMEOBJECT_CALLBACK = "ValrovanPhoneToolsObj";//Unity C# 回调的对象名
	public static final String LogTag = "mycs";
	private BatteryReciver BatteryRecv;
	private Activity m_Activity;
	private ShakeListener shakeListener;

	/**
	 * 向Unity C#发消息
	 * 
	 * @param functionName
	 * @param param
	 */
	public static void sendUnityMessage(String functionName, String param) {
		try {
			// Any exception, for example when no Unity player is running, is logged and swallowed,
			// so callers never see a failure.
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_CALLBACK, functionName, param);
		} catch (Exception ex) {
			Log.e(LogTag, "SendUnityMessage Failed: " + ex.getMessage());
		}
	}

	/**
	 * OnCreate
	 * 
	 * @param activity
	 */
	public void onCreate(Activity activity) {
		m_Activity = activity;
		BatteryRecv = new BatteryReciver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver normally gets the current
		// state right after registering and fills its cached values.
		this.m_Activity.registerReceiver(BatteryRecv, filter);
		shakeListener = new ShakeListener(activity);
		AudioRecoderUtils.Instance().OnCreate();
	}

	/**
	 * OnDestroy
	 * 
	 * @param activity
	 */
	public void onDestroy(Activity activity) {
		// Uses the activity saved in onCreate rather than the argument, because a receiver must be
		// unregistered on the context it was registered on.
		this.m_Activity.unregisterReceiver(BatteryRecv);
		shakeListener.stop();
		AudioRecoderUtils.Instance().OnDestroy();
		BatteryRecv = null;
		m_Activity = null;
		shakeListener = null;
	}

	/**
	 * 得到电池信息
	 */
	public void getBatteryStatus() {
		// Resends the cached values; before any battery broadcast has arrived this sends "0,0,0".
		BatteryRecv.GetBatteryStatus();
	}
	
	/*
	 * 获取Wifi 状态 1 连接状态 2 信号状态信号 
	 */
	public void GetWifiStatus(Activity activity) {
		boolean isConnectWifi = false;
		// Without a Wi-Fi connection the message is "0,-100"; when connected it carries the RSSI
		// in dBm, for example "1,-55".
		int signLevel = -100;

		if (isWifiConnected(activity)) {
			WifiManager wifi_service = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			if (wifi_service != null) {
				WifiInfo wifiInfo = wifi_service.getConnectionInfo();
				if (wifiInfo != null) {
					// A null BSSID means no access point is associated, so the connection only
					// counts when one is present.
					if (wifiInfo.getBSSID() != null) {
						isConnectWifi = true;
						signLevel = wifiInfo.getRssi();
					}
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		if (isConnectWifi) {
			sb.append("1,");
		} else
			sb.append("0,");
		sb.append(signLevel);

		AndroidTools.sendUnityMessage("OnWifiChange", sb.toString());
	}

	private Boolean isWifiConnected(Activity activity) {
		ConnectivityManager connection = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connection != null) {
			NetworkInfo activeInfo = connection.getActiveNetworkInfo();
			// True only when the active network is Wi-Fi and actually connected, not merely
			// connecting.
			if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI && activeInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	public static void ShowErrorMsg(String content) {
		AndroidTools.sendUnityMessage("OnShowErrorMsg", content);
	}

	/**
	 * 电池信息获取类
	 * 
	 * 
	 */
	private class BatteryReciver extends BroadcastReceiver {
		private int m_total = 0;
		private int m_current = 0;
		private Boolean m_isCharging = false;;

		@Override
		public void onReceive(Context context, Intent intent) {
			// SCALE is the maximum level and LEVEL the current one, so level 57 on scale 100 means
			// 57 percent.
			this.m_total = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);
			this.m_current = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
			int status = intent.getExtras().getInt(BatteryManager.EXTRA_STATUS, -1);
			// A full battery also counts as charging, so a plugged-in full device reports 1.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL) {
				this.m_isCharging = true;
			} else {
				this.m_isCharging = false;
			}

			StringBuffer sb = new StringBuffer();
			sb.append(m_total);
			sb.append(',');
			sb.append(m_current);
			sb.append(',');
			if (this.m_isCharging) {
				sb.append(1);
			} else
				sb.append(0);
			AndroidTools.sendUnityMessage("OnBatteryChange", sb.toString());
		}

		public void GetBatteryStatus() {
			StringBuffer sb = new StringBuffer();
			sb.append(m_total);
			sb.append(',');
			sb.append(m_current);
			sb.append(',');
			if (this.m_isCharging) {
				sb.append(1);
			} else
				sb.append(0);
			AndroidTools.sendUnityMessage("OnBatteryChange", sb.toString());
		}
	}

	// ////摇一摇//////////////////////////////////////////////////////////
	private class ShakeListener implements SensorEventListener {

		// 传感器管理器
		private SensorManager sensorManager;

		// 传感器
		private Sensor sensor;

		// 上下文
		private Context mContext;

		// 手机上一个位置时重力感应坐标
		private float lastX;
		private float lastY;
		private float lastZ;

		private long lastUpdateTime = 0;
		private long lastShakeNotifyTime = 0;
		/**
		 * Speed is in the scaled units computed in onSensorChanged; 2000 or more counts as a
		 * shake.
		 */
		private static final int SPEED_SHRESHOLD = 2000;// 摇动速度阈值
		/**
		 * Samples arriving within 70 ms of the last used sample are dropped.
		 */
		private static final int UPTATE_INTERVAL_TIME = 70;
		/**
		 * At most one OnShake message is sent per 1000 ms.
		 */
		private static final int SHAKE_INTERVAL_TIME = 1000;

		// 构造器
		public ShakeListener(Context c) {
			// 获得监听对象
			mContext = c;
			// Listening begins as soon as the listener is constructed, so no separate start call
			// is needed.
			start();
		}

		// 开始
		private void start() {
			// 获得传感器管理器
			sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) {
				// 获得加速度传感器
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}

			// 注册
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}

		// 停止检测
		public void stop() {
			sensorManager.unregisterListener(this);
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = (currentUpdateTime - lastUpdateTime);
			if (timeInterval < UPTATE_INTERVAL_TIME)
				return;
			lastUpdateTime = currentUpdateTime;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;
			// The change in acceleration is divided by elapsed milliseconds and scaled by 10000; a
			// change of 15 over 70 ms gives about 2143, which reaches the threshold.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
			// 达到速度阀值，发出提示
			if (speed >= SPEED_SHRESHOLD) {
				onShake();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		void onShake() {
			long currentUpdateTime = System.currentTimeMillis();
			// Further shakes within a second of the last notification are ignored.
			if (currentUpdateTime - lastShakeNotifyTime < SHAKE_INTERVAL_TIME)
				return;
			lastShakeNotifyTime = currentUpdateTime;
			AndroidTools.sendUnityMessage("OnShake", "");
		}

	}
}
