/*
 * Drives EyouSDK payments end to end against StandInServer, BillingClient and PurchaseClient. Each
 * test builds an activity, initialises the SDK, and starts a payment or page. It then polls the
 * main looper until listener calls, toasts, dialogs or started activities show the result. The
 * uids and order ids are made from System.nanoTime, so server-side records left by other tests or
 * runs never match them.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.onestore.iap.api.PurchaseClient;
import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnUserInfoListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Payment on each channel, the pay dialog, the gift pages and the store page. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest extends ScreensTestBase {
    /**
     * Holds each paid sku, or "failed <code>", in the order payListener got them; tests wait on
     * its size.
     */
    private final List<String> paid = new ArrayList<>();

    private EyouSDK start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EyouSDK sdk = EyouSDK.sdkInitialize(activity);
        // Runs whatever sdkInitialize queued on the main looper before the test goes on.
        idle();
        return sdk;
    }

    private static PayParam order(String sku) {
        PayParam param = new PayParam();
        param.serverId = "7";
        param.roleid = "42";
        // nanoTime makes the uid and the order id new on every call.
        param.sdkuid = "u-" + System.nanoTime();
        param.product = "Gem";
        param.amount = "9.99";
        param.cpOrderId = "C" + System.nanoTime();
        param.googleSku = sku;
        param.ctext = "ext";
        return param;
    }

    private final OnGooglePayListener payListener = new OnGooglePayListener() {
        @Override
        public void onSuccess(String sku) {
            paid.add(sku);
        }

        @Override
        public void onFailure(int code, String msg) {
            paid.add("failed " + code);
        }
    };

    @Test
    public void googlePlayPaysTellsBothListenersAndKnowsPrices() throws Exception {
        EyouSDK sdk = start();
        final Map<?, ?>[] prices = new Map<?, ?>[1];
        // The price answer comes through a callback and is checked only after the first payment
        // has finished.
        sdk.getGooglePrice(new ArrayList<>(Arrays.asList("gem_1")), p -> prices[0] = p);
        sdk.setOnGooglePayListener(payListener);
        final boolean[] closed = {false};
        sdk.setOnPayDialogListener(() -> closed[0] = true);
        String uid = "u-" + System.nanoTime();
        // No purchase was approved yet, so this payment ends in onFailure with code 1.
        sdk.googlePay(activity, "7", "42", uid, "Gem", "9.99", "C1", "gem_1", "ext");
        waitFor(() -> paid.size() == 1);
        assertEquals("failed 1", paid.get(0));
        assertTrue(prices[0].containsKey("gem_1"));

        // The previous googlePay set the click guard; clearing lastClickTime lets the second call
        // through at once.
        unguard();
        BillingClient.approveNextPurchase();
        sdk.googlePay(activity, "7", "42", uid, "Gem", "9.99", "C2", "gem_1", "ext");
        // The pay-dialog listener fires last; by then onSuccess has added gem_1 as the second
        // entry.
        waitFor(() -> closed[0]);
        assertEquals("gem_1", paid.get(1));
        // the SDK server credited this user with the one payment
        PrefsUtil.put(activity, "uid", uid);
        final String[] user = new String[1];
        LoginService.getInstance().requestUserInfo(activity, new OnUserInfoListener() {
            @Override
            public void onSuccess(String status, String roleid, String amount, String appPackage) {
                user[0] = status + " " + amount;
            }

            @Override
            public void onFailure(String code) {
                user[0] = code;
            }
        });
        waitFor(() -> user[0] != null);
        // Status, then amount: "1 9.99" means only the single approved 9.99 payment was counted,
        // not the failed attempt.
        assertEquals("1 9.99", user[0]);
    }

    @Test
    public void oneStoreChannelPaysThroughOneStore() throws Exception {
        // setting works on the activity's package manager, so an activity must exist first;
        // start() then builds the one the SDK uses.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        setting("eyouchannel", "onestore");
        EyouSDK sdk = start();
        useOneStoreKey();
        PurchaseClient.approveNextPurchase(ONE_STORE_KEYS.getPrivate());
        PayParam order = order("gem_5");
        sdk.eyouPay(activity, order);
        String recharged = activity.getString(MResource.getIdByName(activity, "string", "successful_recharge"));
        // Waits for the exact recharge text, since any other toast would not mean success.
        waitFor(() -> recharged.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payDialogsGoogleButtonPaysAndCloses() throws Exception {
        EyouSDK sdk = start();
        BillingClient.approveNextPurchase();
        sdk.eyouCNPay(activity, order("gem_2"));
        // Captured before the click so the wait checks this same dialog.
        final Dialog payDialog = dialog();
        click("tv_googlepay");
        waitFor(() -> !payDialog.isShowing());
    }

    @Test
    public void giftCallsOpenTheGiftPageWithTheRolesSecret() throws Exception {
        EyouSDK sdk = start();
        sdk.startForGift(activity, "7", "42", "u1");
        String first = shadowOf((WebView) view("web_molpay")).getLastLoadedUrl();
        // The gift page loads in the dialog's web_molpay WebView, with the role's secret in its
        // query.
        assertTrue(first, first.startsWith("https://activity.example/center?secret="));
        // Clears the guard set by startForGift, so morePay is not held back.
        unguard();
        sdk.morePay(activity, "7", "43", "u1", "");
        // Role 43 must load a URL other than role 42's.
        assertFalse(first.equals(shadowOf((WebView) view("web_molpay")).getLastLoadedUrl()));
    }

    @Test
    public void storePageFollowsTheChannel() throws Exception {
        EyouSDK sdk = start();
        sdk.goGooglePlay(activity, "com.example.game");
        // On the default channel the started intent's data ends with id=<package>; after
        // eyouchannel is set to onestore, the next intent points to ONE store.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.example.game"));
        setting("eyouchannel", "onestore");
        sdk.goGooglePlay(activity, "com.example.game");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("onesto"));
    }

    @Test
    public void morePayAndCurrencyFollowActivationAndSetting() throws Exception {
        EyouSDK sdk = start();
        sdk.setOnGooglePayListener(payListener);
        String uid = "u-" + System.nanoTime();
        BillingClient.approveNextPurchase();
        sdk.googlePay(activity, "7", "42", uid, "Gem", "9.99", "C1", "gem_1", "ext");
        waitFor(() -> paid.size() == 1);
        // A paid purchase alone neither opens more pay nor sets the currency flag.
        assertFalse(sdk.isOpenMorePay(activity));
        assertFalse(sdk.isCurrency(activity));
        // activation: the server opens more pay to a user who has paid
        sdk.initEyouServiceInfo(activity, "7", "42", uid, (fb, morePay, fbEffect, eval, showTv) -> { });
        setting("eyoucurrency", "TWD");
        // Activation is answered later, so isOpenMorePay is polled; isCurrency turns true from the
        // TWD setting.
        waitFor(() -> sdk.isOpenMorePay(activity));
        assertTrue(sdk.isCurrency(activity));
    }
}
