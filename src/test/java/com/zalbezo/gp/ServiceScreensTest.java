/*
 * Covers the role's services that EyouSDK opens once started. Each test builds an activity and
 * starts the SDK, and waits until the server's switches are stored. It then drives floating
 * windows, dialogs and embedded WebViews by resource name. Page bridge methods are called by
 * reflection, and touch and key events are sent directly. Results are read from events, toasts,
 * logs, preferences, window layout params and the activities or services the activity started or
 * stopped.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zalbezo.gp.floats.FloatWebLayout;
import com.zalbezo.gp.floats.NoDuplicateClickListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.OnCheckBindPhoneListener;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The role's services: activation, board, chat, phone binding, tracking, splash, screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest extends ScreensTestBase {
    /**
     * Listener calls in order; tests compare its text form or wait on its size.
     */
    private final List<String> events = new ArrayList<>();
    private final OnIMCallListener chatListener = new OnIMCallListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onLittle() {
            events.add("little");
        }

        @Override
        public void onClose() {
            events.add("close");
        }
    };

    /**
     * Polling until the switch is stored, instead of idling once, means services opened next see
     * the server's switches.
     */
    private EyouSDK start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EyouSDK sdk = EyouSDK.sdkInitialize(activity);
        // the SDK server's switches (float, board, contact all on for this game)
        waitFor(() -> "1".equals(PrefsUtil.get(activity, "isShowBBS", "0")));
        return sdk;
    }

    private static String uid() {
        return "u" + System.nanoTime();
    }

    /**
     * Calls a no-argument method of the page's "android" JavaScript interface, as the page's
     * script would, and then idles so the UI work it posted runs.
     */
    private static void bridge(WebView web, String method) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        java.lang.reflect.Method call = bridge.getClass().getDeclaredMethod(method);
        call.setAccessible(true);
        call.invoke(bridge);
        idle();
    }

    @Test
    public void activationShowsFloatAndBoardUntilClosedForToday() throws Exception {
        EyouSDK sdk = start();
        final boolean[] tv = new boolean[1];
        OnActiveListener listener = (fb, morePay, fbEffect, eval, showTv) -> tv[0] = showTv;
        sdk.initEyouServiceInfo(activity, "7", "42", uid(), listener);
        // The float is added before the server answers: no idle came in between.
        assertEquals(1, floats());
        click("eyou_close_today");
        // The close-for-today button stores a dayClosetime later than now.
        assertTrue((Long) PrefsUtil.get(activity, "dayClosetime", 0L) > System.currentTimeMillis());
        waitFor(() -> tv[0]);
        // Counted now: two more activations, one of them with an image name, must show no new
        // dialog and add no second float.
        int shown = ShadowDialog.getShownDialogs().size();
        sdk.initEyouServiceInfo(activity, "7", "42", uid(), listener);
        sdk.initEyouServiceInfo(activity, "7", "42", uid(), "pic.png", listener);
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, floats());
    }

    @Test
    public void tvWindowAnswersItsPageAndDrags() throws Exception {
        EyouSDK sdk = start();
        sdk.showTVDialog(activity, "7", "42", "u1", chatListener);
        sdk.showTVDialog(activity, "7", "42", "u1", chatListener);
        FloatWebLayout tv = FloatWebLayout.getInstance(activity, "7", "42", "u1", null);
        WebView web = (WebView) tv.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://chat.gamesdk.example/?secret="));
        long now = SystemClock.uptimeMillis();
        // A down at (10,10) and a move to (60,80) shift the window by the horizontal distance, 60
        // - 10 = 50.
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 80, 0));
        assertEquals(50, ((WindowManager.LayoutParams) tv.getLayoutParams()).x);
        final List<View> taps = new ArrayList<>();
        tv.setNoDuplicateClickListener(new NoDuplicateClickListener() {
            public void onSingleClick(View v) {
                taps.add(v);
            }
        });
        // On release the window goes back to the edge: after a second of looper time, x is 0
        // again.
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 80, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((WindowManager.LayoutParams) tv.getLayoutParams()).x);
        // A down and an up at the same point make the one tap counted; the drag's release did not
        // count.
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, taps.size());
        // zoom widens the window to MATCH_PARENT, little shrinks it to width 1, and closeJs
        // removes it from the window.
        bridge(web, "zoom");
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, tv.getLayoutParams().width);
        bridge(web, "little");
        assertEquals(1, tv.getLayoutParams().width);
        bridge(web, "closeJs");
        assertFalse(tv.isAttachedToWindow());

        // With no listener, showTVDialog shows a dialog rather than the floating window.
        sdk.showTVDialog(activity, "7", "42", "u1");
        assertTrue(dialog().isShowing());
        assertNotNull(view("web_molpay"));
        // One start despite two showTVDialog calls, then little and close from the bridge.
        assertEquals("[start, little, close]", events.toString());
    }

    @Test
    public void chatDialogLoadsTheRolesChatTakesKeysAndHidesUntilShownAgain() throws Exception {
        EyouSDK sdk = start();
        sdk.showTVDialog(activity, "7", "42", "u1");
        Dialog chat = dialog();
        WebView web = (WebView) view("web_molpay");
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith("https://chat.example/?secret="));
        final boolean[] located = {true};
        // The chrome client refuses location: the callback gets allow false.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://chat.example",
                (origin, allow, retain) -> located[0] = allow);
        assertFalse(located[0]);
        assertFalse(chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))); // left for the page
        // little hides the dialog without replacing it; the next call for the same role shows that
        // same Dialog, with its WebView visible.
        bridge(web, "little");
        assertFalse(chat.isShowing());
        sdk.showTVDialog(activity, "7", "42", "u1");
        assertTrue(chat.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());
        // Role 43 hides this dialog and loads a page other than role 42's.
        sdk.showTVDialog(activity, "7", "43", "u1");
        assertFalse(chat.isShowing());
        assertNotEquals(page, shadowOf((WebView) view("web_molpay")).getLastLoadedUrl());
    }

    @Test
    public void customerServiceOpensOnlyWhenTheGameShowsContact() throws Exception {
        EyouSDK sdk = start();
        // With isShowContact "0" nothing opens; with "1" the chat dialog opens, and its closeJs
        // reaches the listener.
        PrefsUtil.put(activity, "isShowContact", "0");
        sdk.openCustomerService("7", "42", "u1");
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        PrefsUtil.put(activity, "isShowContact", "1");
        sdk.openCustomerService("7", "42", uid(), chatListener);
        // dialog() stays null until one is shown, so both conditions are checked.
        waitFor(() -> dialog() != null && dialog().isShowing());
        bridge((WebView) view("web_molpay"), "closeJs");
        assertEquals("[close]", events.toString());
    }

    @Test
    public void boundPhoneIsFoundByTheNextCheck() throws Exception {
        EyouSDK sdk = start();
        String uid = uid();
        OnCheckBindPhoneListener check = new OnCheckBindPhoneListener() {
            public void unbind() {
                events.add("unbind");
            }

            public void bind() {
                events.add("bind");
            }

            public void error() {
                events.add("error");
            }
        };
        // A new uid has no bound phone, so the first check answers unbind.
        sdk.checkbindphone(activity, "7", "42", uid, check);
        waitFor(() -> events.size() == 1);
        sdk.showbindphone(activity, "7", "42", uid, new OnBindPhoneListener() {
            public void success(String phone) {
                events.add("bound " + phone);
            }

            public void faile(String phone, String code) {
                events.add("failed " + code);
            }
        });
        Dialog bind = dialog();
        // Empty input stops at the eyou_phone_empty toast and calls no listener, as the final list
        // shows.
        click("eyou_submit");
        assertEquals(activity.getString(MResource.getIdByName(activity, "string", "eyou_phone_empty")), ShadowToast.getTextOfLatestToast());
        // "12" is refused, and faile gets code 1004.
        type("eyou_phone", "12");
        click("eyou_submit");
        waitFor(() -> events.size() == 2);
        // 5550000000 plus nanoTime modulo 9999999 gives a number not bound before; for example, a
        // remainder of 1234 gives 5550001234.
        String phone = String.valueOf(5550000000L + System.nanoTime() % 9999999);
        type("eyou_phone", phone);
        click("eyou_submit");
        waitFor(() -> events.size() == 3);
        // Success closes the dialog, and the next check answers bind.
        assertFalse(bind.isShowing());
        sdk.checkbindphone(activity, "7", "42", uid, check);
        waitFor(() -> events.size() == 4);
        assertEquals("[unbind, failed 1004, bound " + phone + ", bind]", events.toString());
    }

    @Test
    public void levelAndTimeReachTheServersTrackCall() throws Exception {
        EyouSDK sdk = start();
        sdk.levelTrack(activity, "10", "500", "42", "7", "3");
        sdk.timeTrack(activity, "1", "2", "adv", "h", "tok");
        // Both calls finish asynchronously; the test counts EyouSDK log lines containing the level
        // or time event until there are exactly two.
        waitFor(() -> ShadowLog.getLogsForTag("EyouSDK").stream().filter(log -> log.msg.contains("\"event\":\"level\"")
                || log.msg.contains("\"event\":\"time\"")).count() == 2);
    }

    @Test
    public void splashCoversTheScreenForTwoSeconds() throws Exception {
        EyouSDK sdk = start();
        sdk.showSplash(activity);
        Dialog splash = dialog();
        assertTrue(splash.isShowing());
        // Advancing the main looper's clock by 2000 ms runs the delayed dismissal without any real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(splash.isShowing());
    }

    @Test
    public void screenshotIsAPngFile() throws Exception {
        String uri = start().screenshot(activity);
        byte[] png = Files.readAllBytes(new File(URI.create(uri)).toPath());
        // The first four bytes must be the PNG file signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
    }

    @Test
    public void pickedImageReachesTheChatPageAndACancelFreesIt() throws Exception {
        EyouSDK sdk = start();
        sdk.showTVDialog(activity, "7", "42", "u1");
        WebView web = (WebView) view("web_molpay");
        final List<Object> answers = new ArrayList<>();
        ValueCallback<Uri[]> chooser = value -> answers.add(value == null ? null : value[0]);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chooser, null);
        // The chooser starts an activity for result with request code 2, and onActivityResult with
        // that code answers the pending callback.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        // RESULT_OK with data delivers the picked Uri; the second chooser gets a cancel, answered
        // with null.
        sdk.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chooser, null);
        sdk.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals(java.util.Arrays.asList(picked, null), answers);
    }

    @Test
    public void destroyEndsTheServiceAndFloatAndTheInstance() throws Exception {
        EyouSDK sdk = start();
        sdk.initEyouServiceInfo(activity, "7", "42", uid(), (a, b, c, d, e) -> { });
        sdk.onDestroy();
        idle();
        assertEquals(0, floats());
        assertEquals(EYOUService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // onDestroy removed the float and stopped EYOUService, and getInstance no longer returns
        // this object.
        assertNotSame(sdk, EyouSDK.getInstance());
    }
}
