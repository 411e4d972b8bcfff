/*
 * Hosts a web page in its own application-level window that can be dragged, docked to a screen
 * edge, minimized or closed. init inflates the layout into this view and configures the WebView.
 * It then builds a JSON of game, server, role and user ids, encrypts and URL-encodes it, and loads
 * the page with it as a query parameter. init also sizes the window to half the display and places
 * it at the position saved in preferences. The page controls the window through JsBridge, exposed
 * to scripts as "android". One instance exists until close removes it, and show either adds it or
 * restores it from the 1x1 minimized state.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.utils.Encryptor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Float layout
 * 
 */
public class FloatWebLayout extends FrameLayout {

	/**
	 * Shared window; close clears it so the next getInstance builds a fresh page.
	 */
	private static FloatWebLayout instance = null;
	WebView webView;

	private Activity activity;
	private NoDuplicateClickListener clickListener;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	/** The statusBar height. **/
	private int statusBarHeight;
	/** The screen width. **/
	private int screenWidth;

	/** Positional information. **/
	private float rawX;
	private float rawY;
	/**
	 * Touch point inside the view at ACTION_DOWN. Subtracting it from raw screen coordinates keeps
	 * the window corner at the same offset from the finger.
	 */
	private float downX;
	private float downY;
	/**
	 * Start x of the dock slide, set on release after a drag.
	 */
	private float dockOffsetX;
	private float savedDownX;
	private boolean touching = false;
	/** Should we dock to the edge? **/
	private boolean docking;
	private boolean dockedRight = false;

	/** To check whether dragging or not. **/
	private boolean dragging = false;

	/** To prevent onClickListener triggered just after onTouch **/
	private boolean clickEnabled = true;
	/**
	 * Signed distance of the dock slide: start x minus target x.
	 */
	private float moveDistance;
	/**
	 * Frame count of the slide, recomputed on each animation message from dockSpeed, moveDistance
	 * and screenWidth.
	 */
	private int animFrames;
	/**
	 * Current frame index; set to 0 when a slide starts.
	 */
	private int animStep;
	/**
	 * Speed factor for docking: 20 in landscape, 12 in portrait and 0 for any other orientation,
	 * set in init.
	 */
	private int dockSpeed;

	private boolean pendingDock = false;

	private boolean pageLoaded;

	private View contentView;

	/**
	 * WebView calls these annotated methods from page script on a background thread, so every
	 * window change is posted to the UI thread. The listener calls in closeJs and little run on
	 * that background thread.
	 */
	final class JsBridge {
		@JavascriptInterface
		public void closeJs() {
			LogUtil.d("closeJs");
			if (callListener != null) {
				callListener.onClose();
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					close();
				}
			});
		}

		@JavascriptInterface
		public void little() {
			if (callListener != null) {
				callListener.onLittle();
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					minimize();
				}
			});
		}

		@JavascriptInterface
		public void zoom() {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Fills the parent; mini below returns to the half-display size that init
					// uses.
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					windowManager.updateViewLayout(rootView, layoutParams);
				}

			});
		}

		@JavascriptInterface
		public void mini() {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Display display = activity.getWindowManager()
							.getDefaultDisplay();
					layoutParams.width = display.getWidth() / 2;
					layoutParams.height = display.getHeight() / 2 + 30;
					windowManager.updateViewLayout(rootView, layoutParams);
				}
			});

		}

	}

	private View rootView;

	/**
	 * rootView is this view itself; the bridge, minimize and the dock animation pass it to
	 * updateViewLayout.
	 */
	public FloatWebLayout(Activity activity, String serverId, String roleId,
			String uid, OnIMCallListener listener) {
		super(activity);
		/** Get windowManager. **/
		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		this.activity = activity;

		rootView = this;
		init(serverId, roleId, uid, listener);
	}

	/**
	 * The arguments are used only when no instance exists. Later calls return the existing window
	 * with its original ids and listener.
	 */
	public static FloatWebLayout getInstance(Activity activity, String serverId,
			String roleId, String uid, OnIMCallListener listener) {
		if (instance == null) {
			synchronized (FloatWebLayout.class) {
				if (instance == null) {
					instance = new FloatWebLayout(activity, serverId, roleId,
							uid, listener);
				}
			}
		}
		return instance;
	}

	/**
	 * Init the web view and the window parameters.
	 * 
	 * @param serverId
	 * @param roleId
	 * @param uid
	 * @param listener
	 */
	public void init(String serverId, String roleId, String uid,
			OnIMCallListener listener) {
		// onStart fires before the layout and page are set up.
		this.callListener = listener;
		if (callListener != null) {
			callListener.onStart();
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflates with this view as parent, so the layout's children become children of this
		// FrameLayout.
		contentView = inflater.inflate(
				MResource.getIdByName(activity, "layout", "float_window_tv"),
				this);

		webView = (WebView) contentView.findViewById(MResource.getIdByName(
				activity, "id", "web_molpay"));
		closeButton = (ImageView) contentView.findViewById(MResource.getIdByName(
				activity, "id", "close"));
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Remote WebView debugging is enabled only for debuggable builds.
		WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Loads every link in this same WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView.setScrollContainer(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
		WebSettings settings = webView.getSettings();
		// File access is off, while DOM storage, database storage and JavaScript are on for the
		// page.
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets a secure page load some insecure sub-resources on Lollipop
			// and later.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Registers the bridge under the name the page scripts call.
		webView.addJavascriptInterface(new JsBridge(), "android");
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		// HashMap iteration order is not fixed, so the field order in the JSON is not fixed
		// either.
		Map<String, String> map = new HashMap<String, String>();

		map.put("gameid", SdkConfig.getInstance(activity).gameId);
		map.put("serverid", serverId);
		map.put("uid", uid);
		map.put("roleid", roleId);
		map.put("ctype", "1");
		map.put("Ctext", "");
		map.put("OS", "1");
		JSONObject jsonParam = new JSONObject(map);
		LogUtil.d("secret:" + jsonParam.toString().trim());
		// encryptParams returns an empty string on failure, and the page then loads with an empty
		// secret.
		String secret = encryptParams(jsonParam.toString()).trim();
		webView.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
		// URL-encoding keeps characters in the encrypted text from breaking the query string.
		final String url = "https://chat.gamesdk.example/?secret="
				+ URLEncoder.encode(secret);

		// runOnUiThread runs the load at once when init is already on the UI thread, and posts it
		// otherwise.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});

		dragging = false;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dockSpeed = 20;
		} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			dockSpeed = 12;
		}
		statusBarHeight = getStatusBarHeight(activity);
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

		// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
		// Gravity LEFT|TOP makes x and y offsets from the top-left corner.
		layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Restores the last position saved by updatePosition, defaulting to 1,1.
		layoutParams.x = (Integer) PrefsUtil.get(activity, "floatX", 1);
		layoutParams.y = (Integer) PrefsUtil.get(activity, "floatY", 1);

		Display display = activity.getWindowManager().getDefaultDisplay();
		// Example: a 1080x1920 display gives a 540x990 window.
		layoutParams.width = display.getWidth() / 2;
		layoutParams.height = display.getHeight() / 2 + 30;
	}

	/**
	 * When minimized, restores the saved position and the half-display size in place. Otherwise it
	 * adds the window only if it has no parent, so repeated calls do not add it twice.
	 */
	public void show() {
		if (minimized) {
			if (instance != null) {
				// 恢复到保存的x，y位置
				layoutParams.x = (Integer) PrefsUtil.get(activity, "floatX", 1);
				layoutParams.y = (Integer) PrefsUtil.get(activity, "floatY", 1);
				// 设置大小
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				layoutParams.width = display.getWidth() / 2;
				layoutParams.height = display.getHeight() / 2 + 30;
				windowManager.updateViewLayout(rootView, layoutParams);
			}

		} else {
			if (instance != null && instance.getParent() == null) {
				activity.getWindowManager().addView(instance, layoutParams);
			}

		}

	}

	/** Whether the window has been minimized. **/
	private boolean minimized = false;

	/**
	 * 最小化
	 */
	public void minimize() {
		// A 1x1 window at the top-left corner keeps the page in the window manager while hiding
		// it; show enlarges it again.
		minimized = true;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = 1;
		layoutParams.height = 1;
		windowManager.updateViewLayout(rootView, layoutParams);
	}

	/**
	 * 关闭
	 */
	public void close() {
		// The WebView is destroyed here, so this object is not reused; getInstance builds a new
		// one.
		windowManager.removeView(instance);
		webView.destroy();
		instance = null;
	}

	/**
	 * Exceptions from Encryptor are printed, and the method then returns an empty string.
	 */
	private String encryptParams(String json) {
		String encrypted = "";
		try {
			Encryptor encryptor = new Encryptor();
			encrypted = encryptor.encrypt(json).trim();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return encrypted;
	}

	/**
	 * Sets movable && fix to the edge of the screen.
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event clears docking and dockOffsetX and records raw screen coordinates. Only
		// ACTION_UP after a drag sets docking again.
		touching = true;
		docking = false;
		dockOffsetX = 0;
		rawX = event.getRawX();
		rawY = event.getRawY();
		int halfScreen = screenWidth / 2;
		if (pendingDock) {
			pendingDock = false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下事件
			dragging = false;
			downX = event.getX();
			downY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:// 移动事件
			// A move counts as a drag only after the finger leaves the 5-pixel box around the down
			// point on either axis, so a slight wobble still counts as a tap.
			int dx = Math.abs((int) (event.getX() - downX));
			int dy = Math.abs((int) (event.getY() - downY));
			/** 为了防止用户点击移动穿透 **/
			if (dx > 5 || dy > 5) {
				dragging = true;
				updatePosition();
			}
			break;

		case MotionEvent.ACTION_UP:// 松开事件
			touching = false;
			if (dragging) {

				docking = true;
				savedDownX = downX;

				dragging = false;
				// A release on the left half slides to x 0; one on the right half slides toward a
				// target past the right edge. Example with screenWidth 1080, downX 40 and width
				// 540: releasing at rawX 300 gives start 260 and target 0. Releasing at 900 gives
				// start 900 and target 1080+40+540=1660.
				if (rawX <= halfScreen) {
					dockOffsetX = rawX - downX;
					rawX = 0;
					dockedRight = false;
				} else {
					dockOffsetX = rawX;
					rawX = screenWidth + downX + rootView.getWidth();
					dockedRight = true;
				}
				updatePosition();
			} else if (clickListener != null) {
				// clickEnabled stays false while a dock slide runs, so a tap during the animation
				// is ignored.
				if (clickEnabled) {
					clickListener.onClick(this);
				}
			}
			downY = 0;
			downX = 0;
			break;

		default:
			break;
		}
		// Consuming every event keeps the view's own click handling from running, so clicks arrive
		// only through clickListener.
		return true;
	}

	public void setNoDuplicateClickListener(NoDuplicateClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Update window position.
	 * 
	 */
	private void updatePosition() {
		// When docking, y is set now and message 2 starts the slide, which moves x frame by frame.
		// When dragging, the window follows the finger directly.
		if (docking) {
			clickEnabled = false;
			moveDistance = dockOffsetX - rawX;
			animStep = 0;
			layoutParams.y = (int) (rawY - downY);
			animHandler.sendEmptyMessage(2);
		} else {
			layoutParams.x = (int) (rawX - downX);
			layoutParams.y = (int) (rawY - downY);
			windowManager.updateViewLayout(this, layoutParams);
		}
		// Saves the position on every update. While docking, the saved x is the value before the
		// slide, because the animation writes x later.
		PrefsUtil.put(activity, "floatX", layoutParams.x);
		PrefsUtil.put(activity, "floatY", layoutParams.y);
	}

	/**
	 * Get statusbar height.
	 * 
	 * @param context
	 * @return the status bar height, or -1 if it cannot be read
	 */
	public static int getStatusBarHeight(Context context) {
		// Reads the framework's internal status bar dimension by reflection; any failure leaves
		// -1.
		int statusBarHeight = -1;
		try {
			Class<?> cls = Class.forName("com.android.internal.R$dimen");
			Object dimen = cls.newInstance();
			int resId = Integer.parseInt(cls.getField("status_bar_height")
					.get(dimen).toString());
			statusBarHeight = context.getResources()
					.getDimensionPixelSize(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	private ImageView closeButton;
	private OnIMCallListener callListener;

	/** Handler used to do animations. **/
	private Handler animHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pageLoaded = true;
				break;

			/** slide left or right to the edge of the screen. **/
			case 2:
				// One message after the last frame, animStep equals animFrames+1, so clicks are
				// enabled again and no further message is sent.
				if (animStep == animFrames + 1) {
					clickEnabled = true;
				}
				// Example: dockSpeed 20, moveDistance 260 and screenWidth 1080 give
				// (int)(20*2*260/1080)=9 frames. x then goes 260, 231 and so on down to 0 at frame
				// 9.
				animFrames = (int) (dockSpeed * 2 * Math.abs(moveDistance) / screenWidth);
				if (animStep <= animFrames) {
					layoutParams.x = (int) (dockOffsetX - animStep
							* moveDistance / animFrames);
					windowManager.updateViewLayout(rootView, layoutParams);
					animStep++;
					// Re-sends message 2 after 16 ms, roughly one frame at 60 Hz, until the frames
					// run out.
					animHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							animHandler.sendEmptyMessage(2);
						}
					}, 16);
				}
				break;
			default:
				break;
			}
		}
	};
}
