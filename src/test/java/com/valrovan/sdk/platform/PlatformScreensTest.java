/*
 * Drives the game's Unity-facing methods on MainActivity end to end: init, the consent and account
 * screens of the first login, logout, role info, Google Play purchases, the quit dialog and each
 * feature reached through valroVanInvokeMethod. ScreensTestBase supplies click, type, view,
 * dialog, unity, waitFor, idle and unguard, which act on the activity field that startGame sets.
 * Most tests log in first because role info and several features need a logged-in user, and pay
 * also needs a role. Results are read back from UnityPlayer.messages and from the platform object
 * the SDK holds.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;
import com.valrovan.game.MainActivity;
import com.valrovan.sdk.open.ValroVanSdk;
import com.zalbezo.gp.ScreensTestBase;
import com.zalbezo.gp.floats.FloatWebLayout;

import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game bridge's SDK calls through MainActivity, the fusion SDK and this platform. */
@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest extends ScreensTestBase {
    /**
     * Role info as the game sends it; roleReachesThePlatform expects serverId s_1_2 back as s12
     * and roleId 70001 unchanged.
     */
    private static final String ROLE = "{\"balance\":\"100\",\"channel\":\"google\",\"level\":\"12\",\"mountName\":\"horse\","
            + "\"guildName\":\"dawn\",\"roleId\":\"70001\",\"roleName\":\"Arlen\",\"serverId\":\"s_1_2\",\"sex\":\"1\","
            + "\"sword\":\"blade\",\"type\":\"levelUp\",\"vip\":\"3\",\"timeStamp\":\"1718000000\",\"serverName\":\"Dawn 1\","
            + "\"extension\":\"none\"}";
    /**
     * Order template whose %s fills the order id, so each pay call can use a new id from
     * System.nanoTime().
     */
    private static final String ORDER = "{\"orderId\":\"cp-%s\",\"goodsName\":\"60 gems\",\"amount\":600,\"serverId\":\"s_1_2\","
            + "\"roleName\":\"Arlen\",\"roleLevel\":\"12\",\"isFixed\":true,\"extension\":\"gems_60\"}";
    private MainActivity game;
    /**
     * Built from nanoTime, so each test instance signs in with an address no earlier test used.
     */
    private final String email = "p" + System.nanoTime() + "@mail.example";

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The base class's helpers work on activity, so it must point at the game.
        activity = game;
    }

    /** The first login: consent, main dialog, account dialog, then the fusion login. */
    private String login() throws Exception {
        // init has to come before login. The taps then pass the consent screen, choose the native
        // account screen and submit the form, and unity waits for OnLoginSuccess and returns that
        // message.
        game.init();
        game.login();
        click("eyou_agree");
        click("login_native");
        type("eyou_email", email);
        type("eyou_password", "secret1");
        click("eyou_submit");
        return unity("OnLoginSuccess");
    }

    private EyouSdkPlatform platform() throws Exception {
        // Reads ValroVanSdk's private platform field so the test can check what the role call
        // stored.
        Field platform = ValroVanSdk.class.getDeclaredField("platform");
        platform.setAccessible(true);
        return (EyouSdkPlatform) platform.get(ValroVanSdk.getInstance(game));
    }

    /** Unity's answer to one invoked method. */
    private String invoke(String name) throws Exception {
        // Clears old messages so that unity returns this call's OnInvokeMethodBack rather than an
        // earlier one.
        UnityPlayer.messages.clear();
        unguard();
        game.valroVanInvokeMethod(name, "");
        return unity("OnInvokeMethodBack");
    }

    private String loadedPage() {
        return shadowOf((WebView) view("web_molpay")).getLastLoadedUrl();
    }

    @Test
    public void initReportsSuccess() throws Exception {
        game.init();
        assertEquals("ValrovanSdkObj.OnInitSuccess(success)", unity("OnInitSuccess"));
    }

    /** The account and uid of an OnLoginSuccess message. */
    private static String account(String message) throws Exception {
        // Parses the JSON between the first ( and the last ); for OnLoginSuccess({...}) it returns
        // that object's account and uid joined by a space.
        JSONObject login = new JSONObject(message.substring(message.indexOf('(') + 1, message.lastIndexOf(')')));
        return login.getString("account") + " " + login.getString("uid");
    }

    @Test
    public void accountLoginKeepsItsAccountThenAWrongPasswordFails() throws Exception {
        String first = login();
        assertTrue(first.contains("\"account\":\"vv_"));
        UnityPlayer.messages.clear();
        // A second login goes straight to the account form, with no consent or main-dialog taps.
        game.login();
        type("eyou_email", email);
        type("eyou_password", "secret1");
        click("eyou_submit");
        // The same email and password give back the same account and uid as the first login.
        assertEquals(account(first), account(unity("OnLoginSuccess")));
        game.login();
        type("eyou_email", email);
        type("eyou_password", "wrong");
        click("eyou_submit");
        // A wrong password reaches Unity as OnLoginFailed with exactly the code and text shown.
        assertEquals("ValrovanSdkObj.OnLoginFailed(-202;1003)", unity("OnLoginFailed"));
    }

    @Test
    public void logoutAfterLoginReportsSuccess() throws Exception {
        login();
        game.logout();
        assertEquals("ValrovanSdkObj.OnLogout(success)", unity("OnLogout"));
    }

    @Test
    public void roleReachesThePlatform() throws Exception {
        login();
        game.setRoleInfo(ROLE);
        assertEquals("ValrovanSdkObj.OnSetRoleInfo(setRoleInfo)", unity("OnSetRoleInfo"));
        // The platform keeps the server id without its underscores, so s_1_2 becomes s12, and
        // keeps the role id unchanged.
        assertEquals("s12", platform().mServerId);
        assertEquals("70001", platform().mRoleid);
    }

    @Test
    public void payBuysTheOrdersSkuOnGooglePlayOnceTheRoleIsSet() throws Exception {
        login();
        // With no role set, pay is refused with the payParam is null toast; it is polled because
        // the toast may be posted later.
        game.pay(String.format(ORDER, 1));
        waitFor(() -> "payParam is null".equals(ShadowToast.getTextOfLatestToast()));
        game.setRoleInfo(ROLE);
        game.pay(String.format(ORDER, System.nanoTime()));
        // With a role set but no approved purchase, pay reports OnPayFailed with code 1. After
        // approveNextPurchase, the next new order succeeds.
        assertTrue(unity("OnPayFailed").startsWith("ValrovanSdkObj.OnPayFailed(1;"));
        BillingClient.approveNextPurchase();
        unguard();
        game.pay(String.format(ORDER, System.nanoTime()));
        assertEquals("ValrovanSdkObj.OnPaySuccess(success)", unity("OnPaySuccess"));
    }

    @Test
    public void escapeAsksAndConfirmFinishes() {
        game.escape();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(game.getResources().getIdentifier("quit_title", "string", game.getPackageName())),
                shadowOf(quit).getTitle().toString());
        // Confirming the quit dialog finishes the activity once the main looper runs the click's
        // effects.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aFeatureInvokedBeforeLoginOpensAndTheGiftPageGoesBackOnePage() throws Exception {
        game.init();
        // startForGift works after init alone, with no login, and loads the activity center page
        // in a WebView.
        game.valroVanInvokeMethod("startForGift", "");
        WebView gift = (WebView) view("web_molpay");
        assertTrue(shadowOf(gift).getLastLoadedUrl().startsWith("https://activity.example/center?secret="));
        // Three history entries give the page something to go back to.
        shadowOf(gift).pushEntryToHistory("a");
        shadowOf(gift).pushEntryToHistory("b");
        shadowOf(gift).pushEntryToHistory("c");
        // Back is sent to the dialog as a down and up pair, and the page goes back exactly once.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(gift).getGoBackInvocations());
    }

    @Test
    public void everyInvokedMethodReachesItsFeature() throws Exception {
        login();
        game.setRoleInfo(ROLE);
        game.valroVanInvokeMethod("startForGift", "");
        assertTrue(loadedPage().startsWith("https://activity.example/center?secret="));
        // Counts the shown dialogs, so that morePay and showKRGift can each be seen to open one
        // more.
        int shown = ShadowDialog.getShownDialogs().size();
        unguard();
        game.valroVanInvokeMethod("morePay", "");
        unguard();
        game.valroVanInvokeMethod("showKRGift", "");
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        assertTrue(loadedPage().startsWith("https://activity.example/"));
        // goGooglePlay starts an activity whose data ends with the game's package name.
        game.valroVanInvokeMethod("goGooglePlay", "");
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith(game.getPackageName()));
        // Answers come back as JSON inside the Unity message with escaped quotes, which is why
        // these checks contain backslashes.
        assertTrue(invoke("getFacebookQuantity").contains("facebook\\\":2"));
        assertTrue(invoke("isTWDCurrency").contains("istwd\\\":0"));
        assertTrue(invoke("checkBindPhone").contains("isBind\\\":0"));
        unguard();
        game.valroVanInvokeMethod("getEyouService", "");
        // Waits for the service page: a shown dialog whose WebView has loaded something other than
        // the activity center.
        waitFor(() -> dialog().isShowing() && view("web_molpay") != null && !loadedPage().startsWith("https://activity"));
        game.valroVanInvokeMethod("eyouBindPhone", "");
        // The phone number is a base plus nanoTime modulo 9999999, so each run binds a different
        // number.
        type("eyou_phone", String.valueOf(5550000000L + System.nanoTime() % 9999999));
        UnityPlayer.messages.clear();
        click("eyou_submit");
        assertTrue(unity("OnInvokeMethodBack").contains("success\\\":1"));
        // After the bind succeeds, checkBindPhone reports isBind 1 where it reported 0 before.
        assertTrue(invoke("checkBindPhone").contains("isBind\\\":1"));
        assertTrue(invoke("showTvDialog").contains("onStart\\\":1"));
        // Closes the FloatWebLayout singleton before the last check.
        FloatWebLayout.getInstance(game, null, null, null, null).close();
        UnityPlayer.messages.clear();
        // An unknown method name sends nothing to Unity, even after the looper has run.
        game.valroVanInvokeMethod("noSuchMethod", "");
        idle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
