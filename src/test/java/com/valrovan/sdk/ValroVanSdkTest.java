/*
 * Exercises ValroVanSdk's own refusals and its mobile-verification dialog through MainActivity,
 * the way the game calls them. Each test clears ValroVanSdk's static instance by reflection and
 * empties UnityPlayer.messages, the list the checks read the SDK's Unity replies from. tearDown
 * lets every in-flight HTTP answer run so none lands in the next test. Helpers look up strings and
 * view ids by resource name, so checks follow the app's own texts, and await polls while draining
 * the paused main looper.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;
import com.valrovan.game.MainActivity;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.standin.StandInServer;
import com.zalbezo.gp.Await;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The fusion SDK's own checks, reached as the game reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ValroVanSdkTest {

    /**
     * Prefix of every Unity message the SDK sends; a message reads as this prefix, the callback
     * name, then its argument in parentheses, e.g. OnLoginFailed(code;text).
     */
    private static final String SDK = "ValrovanSdkObj.";

    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // a fresh SDK for each test: nothing initialised yet
        Field instance = ValroVanSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes a null target.
        instance.set(null, null);
        // Without this, messages from an earlier test could satisfy the last() and isEmpty()
        // checks.
        UnityPlayer.messages.clear();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test step.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Waits until no okhttp call is queued or running and runs each posted answer, so a late
        // reply from this test cannot reach the next one.
        Await.settle();
    }

    private String text(String name) {
        // Resolves a string by its resource name, e.g. text("lnfusion_not_init") returns the app's
        // text for that key; getIdentifier gives 0 for an unknown name, and getString then throws.
        return main.getString(main.getResources().getIdentifier(name, "string", main.getPackageName()));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds 20 ms apart, about 5 seconds; each round idles the paused main looper,
        // because posted answers run only when it is idled.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static String last() {
        // Returns an empty string when nothing was sent, so an equality check fails with a
        // readable diff instead of an index error.
        return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private Dialog verification() {
        main.valroVanVerifiMobile();
        // Runs the posted show so that getLatestDialog returns the new dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String id) {
        // View ids are the ln4_mobile_verifi_ prefix plus the given suffix, e.g. code_btn.
        dialog.findViewById(main.getResources().getIdentifier("ln4_mobile_verifi_" + id, "id", main.getPackageName())).performClick();
    }

    private void type(Dialog dialog, String id, String value) {
        ((EditText) dialog.findViewById(main.getResources().getIdentifier("ln4_mobile_verifi_" + id, "id", main.getPackageName()))).setText(value);
    }

    @Test
    public void initRefusesAnEmptyAppIdOrSecret() {
        final List<String> results = new ArrayList<>();
        CallbackHandler.OnInitListener listener = new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                results.add(code + ";" + errorMsg);
            }
        };
        // The first pair has an empty app id and the second an empty secret, so results.get(0) and
        // get(1) hold their failures in that order; any success would add "success" and shift
        // both.
        for (String[] app : new String[][] {{"", "secret"}, {"1001", ""}}) {
            AppInfo info = new AppInfo();
            info.setAppId(app[0]);
            info.setAppSeceret(app[1]);
            ValroVanSdk.getInstance(main).valroVanInit(main, info, listener);
        }
        assertEquals(ValroVanSdk.CODE_NO_APPID + ";" + text("lnfusion_init_no_appid"), results.get(0));
        assertEquals(ValroVanSdk.CODE_NO_APPSECRET + ";" + text("lnfusion_init_no_appsecret"), results.get(1));
    }

    @Test
    public void loginBeforeInitFails() {
        main.login();
        shadowOf(Looper.getMainLooper()).idle();
        // Login with no init reaches Unity as OnLoginFailed carrying CODE_NOT_INIT and the
        // not-init text.
        assertEquals(SDK + "OnLoginFailed(" + ValroVanSdk.CODE_NOT_INIT + ";" + text("lnfusion_not_init") + ")", last());
    }

    @Test
    public void mobileVerificationShowsBadInputAndStaysOpen() {
        Dialog dialog = verification();
        // Each bad input only raises a toast: no number, then a number with letters, then a valid
        // number with no code.
        click(dialog, "code_btn");
        assertEquals(text("ln4_user_mobile_null"), ShadowToast.getTextOfLatestToast());
        type(dialog, "accout_edt", "138-abc");
        click(dialog, "submit_btn");
        assertEquals(text("ln4_user_mobile_invalid"), ShadowToast.getTextOfLatestToast());
        type(dialog, "accout_edt", "13800138000");
        click(dialog, "submit_btn");
        assertEquals(text("ln4_user_authcode_invalid"), ShadowToast.getTextOfLatestToast());
        // While input is refused, the dialog stays up and nothing is sent to Unity.
        assertTrue(dialog.isShowing());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void mobileVerificationRefusedCodeOrBackFails() throws Exception {
        Dialog dialog = verification();
        type(dialog, "accout_edt", "13800138000");
        click(dialog, "code_btn");
        // Asking for a code raises a toast naming the number once the answer is posted.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("13800138000"));
        type(dialog, "code_edt", "wrong");
        click(dialog, "submit_btn");
        await(() -> !UnityPlayer.messages.isEmpty());
        // The refused code reaches Unity with the code and text shown, and the dialog is
        // dismissed.
        assertEquals(SDK + "OnMobileVerifyFailed(1002;wrong verification code)", last());
        assertFalse(dialog.isShowing());

        Dialog again = verification();
        // The back button reports CODE_CANCEL with the fixed text cancel and closes the dialog.
        click(again, "back_ibtn");
        assertEquals(SDK + "OnMobileVerifyFailed(" + ValroVanSdk.CODE_CANCEL + ";cancel)", last());
        assertFalse(again.isShowing());
    }
}
