/*
 * Runs the SDK on the ONE store channel with the next billing check answering RESULT_NEED_LOGIN,
 * then checks that the SDK starts the store login with request code 1001 and hands screen results
 * for codes 1001 and 2001 to the store client's login and purchase handlers.
 */
package com.zalbezo.gp.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.onestore.iap.api.PurchaseClient;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.ScreensTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** ONE store's login-needed answer and its screens' results, on the ONE store channel. */
@RunWith(RobolectricTestRunner.class)
public class OneStoreScreensTest extends ScreensTestBase {

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void loginNeededStartsTheStoresLoginAndStoreResultsReachTheClient() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        setting("eyouchannel", "onestore");
        // Must come before sdkInitialize, because the next isBillingSupportedAsync call both reads
        // this flag and clears it.
        PurchaseClient.loginNeededNext();
        EyouSDK sdk = EyouSDK.sdkInitialize(activity);
        idle();
        assertEquals(1001, PurchaseClient.lastLoginRequestCode());
        sdk.onActivityResult(1001, Activity.RESULT_OK, null);
        sdk.onActivityResult(2001, Activity.RESULT_OK, null);
        // The stub's handlers always return false, so each expected message ends in false.
        assertTrue(logged("handleLoginData false") && logged("handlePurchaseData false"));
    }
}
