/*
 * A FrameLayout that is the whole content of its own window. The constructor inflates the button
 * layout and shows the red point when the "isnew" preference is true. It also fills in the
 * caller's LayoutParams, and that same object is later passed to updateViewLayout. Touch handling
 * moves the window by rewriting layoutParams.x and y, so the view must already be attached to
 * windowManager before touches arrive. The "floatX" and "floatY" preferences written here are also
 * read by SideDetector.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

/**
 * The floating button that FloatManager adds to the window. It sets up the layout params it is
 * given (position from "floatX"/"floatY"), follows a drag and docks to the nearer side edge when
 * let go, keeping the position; a tap goes to the NoDuplicateClickListener. The on* calls change
 * its look as the menu opens and closes.
 */
public class FloatLayout extends FrameLayout {
	private final Activity activity;
	private final WindowManager.LayoutParams layoutParams;
	private final WindowManager windowManager;
	private final View button;
	private final View newPoint;
	private NoDuplicateClickListener clickListener;

	/**
	 * Raw screen coordinates and window position at finger-down, the baseline every move is
	 * measured from.
	 */
	private float downRawX, downRawY;
	private int downX, downY;
	/**
	 * Decides on release between docking to an edge and reporting a tap.
	 */
	private boolean dragging;

	public FloatLayout(Activity activity, WindowManager.LayoutParams layoutParams, WindowManager windowManager) {
		super(activity);
		this.activity = activity;
		this.layoutParams = layoutParams;
		this.windowManager = windowManager;
		inflate(activity, MResource.getIdByName(activity, "layout", "float_layout_button"), this);
		button = findViewById(MResource.getIdByName(activity, "id", "eyou_float_button"));
		newPoint = findViewById(MResource.getIdByName(activity, "id", "eyou_float_point"));
		if ((Boolean) PrefsUtil.get(activity, "isnew", false)) {
			newPoint.setVisibility(VISIBLE);
		}

		// LAST_APPLICATION_WINDOW is an application window type, so no overlay permission is
		// involved. NOT_FOCUSABLE with NOT_TOUCH_MODAL lets keys and touches outside the button
		// reach the game beneath.
		layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, which the docking
		// math and the saved position assume.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.x = (Integer) PrefsUtil.get(activity, "floatX", 0);
		// When nothing is saved, y defaults to a quarter of the screen height, e.g. 480 on a
		// 1920-pixel-high display.
		layoutParams.y = (Integer) PrefsUtil.get(activity, "floatY", activity.getResources().getDisplayMetrics().heightPixels / 4);
	}

	public void setNoDuplicateClickListener(NoDuplicateClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				downX = layoutParams.x;
				downY = layoutParams.y;
				dragging = false;
				// Full alpha here undoes the fade left by onMainButtonClick.
				button.setPressed(true);
				button.setAlpha(1f);
				break;
			case MotionEvent.ACTION_MOVE:
				// Offsets are taken from the down point, not the previous move, so rounding does
				// not add up. Example: down at raw (100,300) with the window at (0,200), then the
				// finger at (160,310) puts the window at (60,210).
				int dx = (int) (event.getRawX() - downRawX);
				int dy = (int) (event.getRawY() - downRawY);
				// A few pixels of jitter still count as a tap.
				if (dragging || Math.abs(dx) > 5 || Math.abs(dy) > 5) {
					// Once set, dragging stays true for the rest of the gesture, so moving back
					// inside the 5-pixel box does not turn it into a tap.
					dragging = true;
					layoutParams.x = downX + dx;
					layoutParams.y = downY + dy;
					windowManager.updateViewLayout(this, layoutParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				button.setPressed(false);
				if (dragging) {
					int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
					// Docks by where the finger is, not by the button's centre. On a 1080-wide
					// screen, a release at raw x 500 goes to 0, and one at 600 goes to 1080 minus
					// the view width.
					layoutParams.x = event.getRawX() <= screenWidth / 2 ? 0 : screenWidth - getWidth();
					windowManager.updateViewLayout(this, layoutParams);
					// Only a dragged release saves the position; a tap leaves the preferences
					// untouched.
					PrefsUtil.put(activity, "floatX", layoutParams.x);
					PrefsUtil.put(activity, "floatY", layoutParams.y);
				} else if (clickListener != null) {
					clickListener.onClick(this);
				}
				break;
			// A cancelled gesture neither docks nor clicks and saves nothing; the window stays
			// where the last move put it.
			case MotionEvent.ACTION_CANCEL:
				button.setPressed(false);
				break;
			default:
				break;
		}
		// Every event is consumed, so this view keeps getting the moves and the up of any gesture
		// it began.
		return true;
	}

	/** The menu is open: the button shows as selected and its red point gives way to the menu's. */
	public void onMenuOpen() {
		button.setSelected(true);
		newPoint.setVisibility(GONE);
	}

	/**
	 * Unlike onHide, this leaves the red point and the alpha as they are.
	 */
	public void onMenuDismiss() {
		button.setSelected(false);
	}

	/** Closed from the menu's own button: the float fades until it is touched again. */
	public void onMainButtonClick() {
		button.setSelected(false);
		button.setAlpha(0.5f);
	}

	/** The support messages are being read: no more red point. */
	public void onContactOpen() {
		newPoint.setVisibility(GONE);
	}

	/**
	 * Clears the selected and pressed states and the red point, but leaves the alpha as it is.
	 */
	public void onHide() {
		button.setSelected(false);
		button.setPressed(false);
		newPoint.setVisibility(GONE);
	}
}
