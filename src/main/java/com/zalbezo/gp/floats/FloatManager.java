/*
 * Manages a floating button added to the activity's window through WindowManager, and the popup
 * menu the button opens. One of the two show methods adds a FloatLayout and records the server,
 * role and user ids plus an account mode. A throttled tap on the button inflates a left- or
 * right-side menu, wires its entries in bindMenuButtons and shows it in a PopupWindow beside the
 * button. Most menu entries first close the popup through handleMenuClick, then open a dialog,
 * panel or SDK call using the stored ids. hide removes the button, and one shared manager is kept
 * per activity.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnContactListener;
import com.zalbezo.gp.listener.OnUserInfoListener;
import com.zalbezo.gp.listener.SimpleCallback;
import com.zalbezo.gp.ui.AccountBindDialog;
import com.zalbezo.gp.ui.BbsDialog;
import com.zalbezo.gp.ui.ConfirmDialog;
import com.zalbezo.gp.ui.FloatPanel;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.ui.ShareDialog;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

public class FloatManager {

	/**
	 * Shared manager; getInstance replaces it whenever it is called with a different activity.
	 */
	private static FloatManager instance = null;

	private Activity activity;

	/**
	 * One params object is passed to every FloatLayout created here and to addView, and it is
	 * reused across show and hide cycles.
	 */
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

	private SideDetector sideDetector;

	private PopupWindow popupWindow;

	private String serverId;
	private String roleId;
	private String userId;
	private String accountMode;

	private WindowManager windowManager;

	/**
	 * Prevents adding the button twice; the show methods set it and hide clears it.
	 */
	private boolean floatShown = false;

	private MaterialDialog panel = null;

	private View popupView;

	private boolean rightSide;

	/**
	 * Current floating button; null until a show method runs, and still referenced after hide.
	 */
	FloatLayout floatLayout;

	private int margin = 20;
	private boolean firstLaunch = true;

	public FloatManager(Activity activity) {
		super();
		this.activity = activity;
		sideDetector = new SideDetector(activity);
		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

	}

	/**
	 * Double-checked: builds a new manager when none exists or the stored one belongs to another
	 * activity, so the earlier manager is no longer returned.
	 */
	public static FloatManager getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			synchronized (FloatManager.class) {
				if (instance == null || instance.activity != activity) {
					instance = new FloatManager(activity);
				}
			}
		}
		return instance;
	}

	/**
	 * Adds the button only if it is not already shown. The ids are stored only on that call, so a
	 * second call while shown keeps the earlier ids. Account mode "1" keeps the account entry in
	 * the menu.
	 */
	public void showWithInfo(String serverId, String roleId, String userId) {
		if (!floatShown) {
			floatLayout = new FloatLayout(activity, layoutParams, windowManager);
			floatLayout.setNoDuplicateClickListener(menuClickListener);
			windowManager.addView(floatLayout, layoutParams);
			floatShown = true;
			// Set roleId && serverId, used by menu.
			this.serverId = serverId;
			this.roleId = roleId;
			this.userId = userId;
			accountMode = "1";
		}

	}

	/**
	 * Works like showWithInfo but stores "0" for every id and account mode "0". This hides the
	 * account and Facebook entries and shows the contact entry.
	 */
	public void showWithoutInfo() {
		if (!floatShown) {
			floatLayout = new FloatLayout(activity, layoutParams, windowManager);
			floatLayout.setNoDuplicateClickListener(menuClickListener);
			windowManager.addView(floatLayout, layoutParams);
			floatShown = true;
			// Set roleId && serverId, used by menu.
			serverId = "0";
			roleId = "0";
			userId = "0";
			accountMode = "0";
		}

	}

	/**
	 * Writes "isnew" as false on every call, even when nothing is shown, so menus built later hide
	 * the new-item dots. onHide runs before the view is removed.
	 */
	public void hide() {
		PrefsUtil.put(activity, "isnew", false);
		if (floatShown) {
			if (floatLayout != null) {
				floatLayout.onHide();
				windowManager.removeView(floatLayout);
			}
			floatShown = false;
		}
	}

	/**
	 * With no popup open, this still sends onMenuDismiss to the button.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if(floatLayout!=null){
			floatLayout.onMenuDismiss();
		}
	}

	/**
	 * Bind buttons on the popupwindow.
	 */
	private void bindMenuButtons() {
		// Needs popupView inflated and accountMode and roleId set. menuClickListener inflates the
		// view first, and it is attached only by the show methods, which set both.
		RelativeLayout accountLayout = (RelativeLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_account"));

		RelativeLayout contactLayout = (RelativeLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_contect"));

		LinearLayout facebookLayout = (LinearLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_facebook"));

		LinearLayout shareLayout = (LinearLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_share"));

		LinearLayout settingLayout = (LinearLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_setting"));

		LinearLayout otherLayout = (LinearLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_main_btn"));

		LinearLayout appLayout = (LinearLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_app"));

		LinearLayout bindLayout = (LinearLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_bind"));
		final LinearLayout cafeLayout = (LinearLayout) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"ll_float_cafe"));

		final ImageView newPoint = (ImageView) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"iv_new_point"));
		final ImageView contactPoint = (ImageView) popupView
				.findViewById(MResource.getIdByName(activity, "id",
						"iv_contect_point"));

		/* 判断是否显示 */
		if (accountMode.equals("0")) {
			accountLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.VISIBLE);
			// The contact dot follows the same "isnew" flag as the account dot and stays hidden
			// when the key is absent.
			if ((Boolean) PrefsUtil.get(activity, "isnew", false)) {
				contactPoint.setVisibility(View.VISIBLE);
			} else {
				contactPoint.setVisibility(View.GONE);
			}
		} 
		if ((Boolean) PrefsUtil.get(activity, "isnew", false)) {
			newPoint.setVisibility(View.VISIBLE);
		} else {
			newPoint.setVisibility(View.GONE);
		}

		// The bind entry appears only when "istour" is stored as the string "1".
		if (((String) PrefsUtil.get(activity, "istour", "0")).equals("1")) {// isTour
			bindLayout.setVisibility(View.VISIBLE);
		} else {
			bindLayout.setVisibility(View.GONE);
		}

		// The Facebook entry needs a role id other than "0" and "fbflag" equal to "1". In the
		// no-info mode roleId is always "0", so the entry stays hidden.
		if (roleId.equals("0")) {
			facebookLayout.setVisibility(View.GONE);
		} else {
			if (((String) PrefsUtil.get(activity, "fbflag", "0")).equals("1")) {
				facebookLayout.setVisibility(View.VISIBLE);
			} else {
				facebookLayout.setVisibility(View.GONE);
			}
		}

		// 浮动窗里面的按钮点击以后发生的事件操作
		bindLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// handleMenuClick only decides whether the popup closes; the dialog constructor
				// below runs even when ClickGuard reports a fast click.
				handleMenuClick(v);
				
				new AccountBindDialog(activity, new SimpleCallback() {
					
					@Override
					public void onCallback() {
					}
				});
			}
		});

		cafeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleMenuClick(v);
			
				new BbsDialog(activity, serverId,
						roleId, userId, "0","");
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleMenuClick(v);
				// The share dialog is built only after user info arrives; on failure nothing is
				// shown.
				LoginService.getInstance().requestUserInfo(activity, new OnUserInfoListener() {

					@Override
					public void onSuccess(String status, String roleid, String amount,
							String appPackage) {
						
						new ShareDialog(activity,
								status, amount, new SimpleCallback() {
									
									@Override
									public void onCallback() {
									}
								});
					}

					@Override
					public void onFailure(String code) {
					}
				});
			}
		});

		otherLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the menu directly, without the ClickGuard check the other entries use.
				dismissPopup();
				floatLayout.onMainButtonClick();
			}
		});
		accountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleMenuClick(v);
				// Hides the dot in this menu only. The stored "isnew" flag is unchanged, so the
				// next menu shows the dot again until hide writes false.
				newPoint.setVisibility(View.GONE);
				FloatPanel.show(activity, serverId, roleId, userId, floatLayout);
			}
		});
		
		contactLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleMenuClick(v);
				contactPoint.setVisibility(View.GONE);
				floatLayout.onContactOpen();
				// "isContest" defaults to true, so every tap tries to register a contact identity
				// until one registration succeeds.
				if ((Boolean) PrefsUtil.get(activity, "isContest", true)) {
					// Disabled while the request is in flight so a second tap cannot start another
					// registration; both callbacks re-enable it.
					contactLayout.setClickable(false);// 是否可点击
							// Math.random() lies in [0,1), so (r*9+1)*10000 lies in
							// [10000,100000), a five-digit server id. The role id below is six
							// digits, from 100000 to 999999.
							int randomServerId = (int) ((Math.random() * 9 + 1) * 10000);
							int randomRoleId = (int) ((Math.random() * 9 + 1) * 100000);
							LogUtil.d("注册客服");
							LoginService.getInstance().registerContact(activity, randomServerId + "", randomRoleId + "", "",
									new OnContactListener() {

										@Override
										public void onSuccess(String sdkuid) {
											contactLayout.setClickable(true);
											// Storing the uid and clearing the flag sends later
											// taps to the else branch, which reuses the stored
											// uid.
											PrefsUtil.put(activity, "isContest", false);
											PrefsUtil.put(activity, "limsdkuid", sdkuid);
											// The IM view opens only when "isShowContact" is "1";
											// otherwise registration completes with nothing shown.
											if (PrefsUtil.get(activity, "isShowContact", "0").equals("1")) {
									
												EyouSDK.getInstance().showIM("0","0", sdkuid);
											}
										}

										@Override
										public void onFailure(String code) {
											contactLayout.setClickable(true);
											Toast.makeText(activity, "net error", Toast.LENGTH_SHORT).show();
										}

									});
				} else {
					LogUtil.d("调用客服"+PrefsUtil.get(activity, "limacciud", ""));
					if (PrefsUtil.get(activity, "isShowContact", "0").equals("1")) {
						
						// Uses the uid saved by a successful registration, or an empty string if
						// none was saved.
						EyouSDK.getInstance().showIM("0","0", (String) PrefsUtil.get(activity, "limsdkuid", ""));
						}
				}
			}
		});

		appLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleMenuClick(v);
				LoginService.getInstance().requestUserInfo(activity, new OnUserInfoListener() {

					@Override
					public void onSuccess(String status, String roleid, String amount,
							String appPackage) {
						String packageName = appPackage;
						// Falls back to a fixed package name when the reply has none. On failure
						// the package comes from the stored "appurl" value, with the same default.
						if (ZalbeZoUtil.isNullOrEmpty(packageName)) {
							packageName = "com.zalbezo.app";
						}
						ZalbeZoUtil.getInstance()
								.isAppInstalled(activity, packageName);
					}

					@Override
					public void onFailure(String code) {
						ZalbeZoUtil.getInstance().isAppInstalled(
								activity,
								(String) PrefsUtil.get(activity, "appurl",
										"com.zalbezo.app"));
					}
				});

			}
		});
		facebookLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleMenuClick(v);
				EyouSDK.getInstance().startForGift(activity, serverId, roleId,
						userId, "Ctext");
			}
		});

		settingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleMenuClick(v);
				// Confirming hides the floating button through hide, which also clears "isnew";
				// cancelling only closes the dialog.
				ConfirmDialog.Builder builder = new ConfirmDialog.Builder(
						activity);
				builder.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FloatManager.this.hide();
					}
				});

				builder.setNegativeButton(
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
			}
		});
	}

	/**
	 * Handle menu button clicked.
	 * 
	 * @param v
	 */
	public void handleMenuClick(View v) {
		// Closes the popup only when ClickGuard does not flag this view id as a fast click.
		// Callers carry on with their own action either way.
		if (!ClickGuard.isFastClick(v.getId())) {
			dismissPopup();
		}
	}

	/**
	 * Runs on a throttled tap of the button. Each tap inflates a fresh menu layout for the side
	 * reported by sideDetector, rebinds its entries and opens a new PopupWindow.
	 */
	private NoDuplicateClickListener menuClickListener = new NoDuplicateClickListener() {

		@Override
		public void onSingleClick(View v) {
			floatLayout.onMenuOpen();
			rightSide = sideDetector.isRightSide();

			if (rightSide) {
				// Left and right menus are separate layout resources, and both must define every
				// id looked up in bindMenuButtons.
				popupView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_right"), null);
			} else {
				popupView = View.inflate(activity,MResource.getIdByName(activity, "layout", "float_popup_window_left"), null);
			}
			bindMenuButtons();
			popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			// With clipping disabled, the popup may extend past the screen bounds when the button
			// sits near an edge.
			popupWindow.setClippingEnabled(false);
			if (rightSide) {
				popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowRightAnimation"));
				// The gravity with zero offsets places the popup against that edge of the window
				// holding floatLayout, with an animation style matching the side.
				popupWindow.showAtLocation(floatLayout, Gravity.RIGHT, 0, 0);
			} else {
				popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowAnimation"));
				popupWindow.showAtLocation(floatLayout, Gravity.LEFT, 0, 0);
			}
		}
	};

	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};
}
