/*
 * Drives the float button and its menu, which are found among window views rather than in the
 * activity, plus the dialog helper classes. button and item search every view that
 * WindowManagerGlobal holds, and open taps the button in place so it opens the menu instead of
 * dragging it. Menu items show or hide by PrefsUtil flags set before the float is shown. Results
 * are read back through prefs, started intents, dialogs and the clicks list.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.floats.FloatManager;
import com.zalbezo.gp.ui.ConfirmDialog;
import com.zalbezo.gp.ui.CustomDialog;
import com.zalbezo.gp.ui.LoadingDialogUtil;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The float menu and the dialog helpers. */
@RunWith(RobolectricTestRunner.class)
public class FloatScreensTest extends ScreensTestBase {
    /**
     * Records which dialog buttons fired, in order, for the last assertion.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EyouSDK.sdkInitialize(activity);
    }

    private static FloatLayout button() {
        // Returns the first FloatLayout among all window views, or null when no float is shown.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatLayout) {
                return (FloatLayout) view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A touch at the given point, with the same down and event time and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The open menu's item of that name. */
    private View item(String id) {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Searches each window's tree for the id and returns the first match, so both the menu
            // window and any dialog are covered.
            View found = view.findViewById(MResource.getIdByName(activity, "id", id));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void open() {
        // Down and up at the same point, so the float treats it as a tap rather than a drag.
        touch(button(), MotionEvent.ACTION_DOWN, 5, 5);
        touch(button(), MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    @Test
    public void menuItemsOpenTheirScreensAndSettingHidesTheFloat() throws Exception {
        // Prefs read when the menu is built; with them set, the test expects the bind and facebook
        // gift items to be visible.
        PrefsUtil.put(activity, "istour", "1");
        PrefsUtil.put(activity, "fbflag", "1");
        PrefsUtil.put(activity, "isShowContact", "1");
        PrefsUtil.put(activity, "uid", "u" + System.nanoTime());
        FloatManager.getInstance(activity).showWithInfo("7", "42", "u" + System.nanoTime());
        open();
        View setting = item("ll_float_setting"), cafe = item("ll_float_cafe"), bind = item("ll_float_bind");
        View account = item("ll_float_account"), share = item("ll_float_share"), app = item("ll_float_app");
        View gift = item("ll_float_facebook");
        assertEquals(View.VISIBLE, bind.getVisibility());
        assertEquals(View.VISIBLE, gift.getVisibility());
        cafe.performClick();
        assertNotNull(view("eyou_close_today"));
        bind.performClick();
        type("eyou_email", "b" + System.nanoTime() + "@mail.example");
        type("eyou_password", "secret2");
        click("eyou_submit");
        // Binding from the float sets istour to 0 once the answer arrives.
        waitFor(() -> "0".equals(PrefsUtil.get(activity, "istour", "")));
        account.performClick();
        // The account screen hides the float while its dialog is open, and the float shows again
        // after dismiss.
        assertEquals(View.GONE, button().getVisibility());
        dialog().dismiss();
        idle();
        assertEquals(View.VISIBLE, button().getVisibility());
        share.performClick();
        waitFor(() -> view("eyou_share") != null);
        click("eyou_share");
        // Share starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        app.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("com.zalbezo.app"));
        unguard();
        gift.performClick();
        assertTrue(shadowOf((WebView) view("web_molpay")).getLastLoadedUrl().startsWith("https://activity.example/"));
        setting.performClick();
        // Confirming the hide choice removes the float window entirely.
        click("im_hide_ok");
        idle();
        assertEquals(0, floats());
    }

    @Test
    public void draggedFloatDocksAtTheNearerEdgeAndOpensItsMenuWithContactThere() throws Exception {
        FloatManager.getInstance(activity).showWithoutInfo();
        FloatLayout button = button();
        touch(button, MotionEvent.ACTION_DOWN, 20, 100);
        // A drag from x 20 to 250 makes the float snap to the right edge on release, stored in
        // floatX as screen width minus button width.
        touch(button, MotionEvent.ACTION_MOVE, 250, 140);
        touch(button, MotionEvent.ACTION_UP, 250, 140);
        int right = activity.getResources().getDisplayMetrics().widthPixels - button.getWidth();
        assertEquals(right, PrefsUtil.get(activity, "floatX", 0));
        open();
        View main = item("ll_float_main_btn"), contact = item("ll_float_contect");
        ViewGroup menu = (ViewGroup) main.getParent();
        // When docked at the right, the main button is the menu's last child.
        assertEquals(main, menu.getChildAt(menu.getChildCount() - 1));
        main.performClick();
        idle();
        // Tapping the main button again closes the menu and detaches its window.
        assertFalse(menu.isAttachedToWindow());
        assertEquals(View.VISIBLE, contact.getVisibility());
        PrefsUtil.put(activity, "isShowContact", "1");
        contact.performClick();
        waitFor(() -> dialog() != null && view("web_molpay") != null);
        // Hiding the float and showing it again with a newly built activity puts it on that
        // activity's context.
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        FloatManager.getInstance(activity).hide();
        idle();
        FloatManager.getInstance(recreated).showWithoutInfo();
        assertEquals(recreated, button().getContext());
    }

    @Test
    public void dialogHelpersShowTheirLayoutsAndAnswerTheirButtons() {
        CustomDialog custom = new CustomDialog.CustomDialogBuilder(activity)
                .setPositiveListener((d, which) -> clicks.add("custom")).build();
        custom.show();
        // Each helper's button calls its listener in turn: custom positive, confirm cancel, then
        // material yes.
        click("positiveButton");
        new ConfirmDialog.Builder(activity).setPositiveButton((d, which) -> clicks.add("ok"))
                .setNegativeButton((d, which) -> clicks.add("cancel")).create().show();
        click("im_hide_cancel");
        new MaterialDialog(activity).setTitle("Title").setMessage("Text").setPositiveButton("Yes", v -> clicks.add("yes")).show();
        assertEquals("Title", ((android.widget.TextView) view("title")).getText().toString());
        // With no negative button set, MaterialDialog hides btn_n.
        assertEquals(View.GONE, view("btn_n").getVisibility());
        click("btn_p");
        Dialog loading = LoadingDialogUtil.createLoadingDialog(activity);
        loading.show();
        assertTrue(loading.isShowing());
        assertEquals("[custom, cancel, yes]", clicks.toString());
    }
}
