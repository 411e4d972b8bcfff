package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnUserInfoListener;
import com.zalbezo.gp.push.FcmPush;
import com.zalbezo.gp.utils.PrefsUtil;
import com.android.billingclient.api.BillingClient;
import com.valrovan.standin.StandInServer;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameInitTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void purchaseIsReportedAndConsumedOnlyWhenPaid() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FcmPush.context = activity.getApplicationContext();
        final GameInitTask[] ready = new GameInitTask[1];
        new GameInitTask(activity, task -> ready[0] = task);
        shadowOf(Looper.getMainLooper()).idle();
        GameInitTask billing = ready[0];

        final String[] result = new String[1];
        final boolean[] dialogClosed = new boolean[1];
        billing.setGooglePayListener(new OnGooglePayListener() {
            @Override
            public void onSuccess(String sku) {
                result[0] = "paid " + sku;
            }

            @Override
            public void onFailure(int code, String msg) {
                result[0] = "failed " + code;
            }
        });
        billing.setPayDialogCallback(() -> dialogClosed[0] = true);
        String uid = UUID.randomUUID().toString();

        billing.pay(activity, "7", "42", uid, "Gem", "4.99", "C1", "gem_1", "ext");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed " + BillingClient.BillingResponseCode.USER_CANCELED, result[0]);
        assertFalse(dialogClosed[0]);

        result[0] = null;
        BillingClient.approveNextPurchase();
        billing.pay(activity, "7", "42", uid, "Gem", "4.99", "C2", "gem_1", "ext");
        Await.until(() -> result[0] != null);
        assertEquals("paid gem_1", result[0]);
        assertTrue(dialogClosed[0]);

        // The SDK server holds the one payment of this user.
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
        Await.until(() -> user[0] != null);
        assertEquals("1 4.99", user[0]);
    }
}
