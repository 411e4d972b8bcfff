/*
 * Exercises ONE store purchase checks and OneStorePayment's flows against PurchaseClient and the
 * key installed by useOneStoreKey. Signatures are made with the private half of ONE_STORE_KEYS and
 * must verify only for the exact same data under the matching public key. The payment tests prime
 * PurchaseClient to approve one purchase, call startPay, and then read the outcome from toasts and
 * from what PurchaseClient still lists as owned. Where the order of queued answers matters, they
 * step the main looper by hand.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalbezo.gp.onestore.OneStorePayment;
import com.zalbezo.gp.onestore.OneStoreSecurity;
import com.zalbezo.gp.utils.Base64Codec;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ONE store: signatures against the eyouonestorekey setting, and OneStorePayment's purchase flows. */
@RunWith(RobolectricTestRunner.class)
public class OneStoreTest extends ScreensTestBase {

    /**
     * JUnit runs the base class's freshProcess first, so the activity is built after singletons
     * and store state are cleared.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gives Base64 text over the UTF-8 bytes, the form verifyPurchase accepts in the first test.
     */
    private static String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA512withRSA");
        signer.initSign(ONE_STORE_KEYS.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void onlyTheStoresSignatureOfTheSameDataVerifies() throws Exception {
        String data = "{\"productId\":\"gem_1\",\"purchaseId\":\"P1\"}";
        String signature = sign(data);
        // The shipped manifest holds no store key: every signature is refused.
        assertFalse(OneStoreSecurity.verifyPurchase(activity, data, signature));
        // setting also clears SdkConfig's cached instance, so the very next check picks up the new
        // key.
        useOneStoreKey();
        assertTrue(OneStoreSecurity.verifyPurchase(activity, data, signature));
        // Flipping one bit of a single signature byte must fail; the right signature over changed
        // data must fail; and text that is not Base64 must give false rather than throw.
        byte[] tampered = Base64.getDecoder().decode(signature);
        tampered[10] ^= 1;
        assertFalse(OneStoreSecurity.verifyPurchase(activity, data, Base64.getEncoder().encodeToString(tampered)));
        assertFalse(OneStoreSecurity.verifyPurchase(activity, data.replace("gem_1", "gem_9"), signature));
        assertFalse(OneStoreSecurity.verifyPurchase(activity, data, "not a signature"));
    }

    /** A purchase is reported (Status 1); still owned, the next startPay consumes it and reports it again, refused. */
    @Test
    public void purchaseIsReportedThenRecoveredByConsumingAndReporting() throws Exception {
        useOneStoreKey();
        OneStorePayment payment = new OneStorePayment(activity);
        // The approved purchase is signed with the private half, so it verifies against the key
        // installed above.
        PurchaseClient.approveNextPurchase(ONE_STORE_KEYS.getPrivate());
        payment.startPay(activity, "7", "42", "u-one", "Gem", "9.99", "B1", "gem_2", "ext");
        // The report's answer arrives asynchronously; the test waits for any toast, then compares
        // its text, so a failure toast cannot pass.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(recharged(), ShadowToast.getTextOfLatestToast());

        // Cleared so the next wait sees only the second startPay's toast.
        ShadowToast.reset();
        payment.startPay(activity, "7", "42", "u-one", "Gem", "9.99", "B1", "gem_2", "ext");
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Status other than 1: the server's Code is shown (1007: already credited).
        assertEquals("1007", ShadowToast.getTextOfLatestToast());
        assertTrue(owned().isEmpty());
    }

    /** The payload carries the order; a purchase whose payload is not the current order's is kept, not reported. */
    @Test
    public void purchaseOfAnotherPayloadIsNotReported() throws Exception {
        useOneStoreKey();
        OneStorePayment payment = new OneStorePayment(activity);
        PurchaseClient.approveNextPurchase(ONE_STORE_KEYS.getPrivate());
        payment.startPay(activity, "7", "42", "u-two", "Gem", "9.99", "A1", "gem_3", "ext");
        // buildPayload is Base64 of serverId$roleid$amount$order id, here "7$42$9.99$A1".
        String firstPayload = payment.buildPayload();
        assertEquals("7$42$9.99$A1", new String(Base64Codec.decode(firstPayload)));
        // Owned purchases: none, so the purchase of A1 starts; its answer stays queued.
        runTasksPostedBefore();
        payment.startPay(activity, "7", "42", "u-two", "Gem", "19.99", "A2", "gem_3", "ext");
        // The purchase of A1 arrives while A2 is the order: kept, not reported. A2's query finds it
        // owned: consumed and reported once, with its own payload.
        Await.until(Await::noCallInFlight);
        shadowOf(Looper.getMainLooper()).idle();
        // The kept purchase's payload is stored under the product id plus "payload"
        // (gem_3payload), and it is A1's, not A2's.
        assertEquals(firstPayload, PrefsUtil.get(activity, "gem_3payload", ""));
        // Only one toast: A1's answer reported nothing, and only A2's recovery did.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(recharged(), ShadowToast.getTextOfLatestToast());
        assertTrue(owned().isEmpty());
    }

    /** Runs the main looper's queued tasks one by one, up to a marker posted now; what they post stays queued. */
    private static void runTasksPostedBefore() {
        // idle() would also run tasks posted meanwhile; the marker, posted behind everything
        // queued now, shows where to stop, and the cap of 1000 turns a marker that never runs into
        // a failed assertion.
        final boolean[] reached = new boolean[1];
        new Handler(Looper.getMainLooper()).post(() -> reached[0] = true);
        for (int i = 0; !reached[0]; i++) {
            assertTrue("marker not reached", i < 1000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private String recharged() {
        return activity.getString(MResource.getIdByName(activity, "string", "successful_recharge"));
    }

    private List<PurchaseData> owned() {
        final List<PurchaseData> owned = new ArrayList<>();
        // Collects owned inapp purchases; every error callback leaves the list empty.
        new PurchaseClient(activity, "").queryPurchasesAsync(5, "inapp", new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> list, String productType) {
                owned.addAll(list);
            }

            @Override
            public void onError(IapResult result) {
            }

            @Override
            public void onErrorRemoteException() {
            }

            @Override
            public void onErrorSecurityException() {
            }

            @Override
            public void onErrorNeedUpdateException() {
            }
        });
        // The listener's answer is awaited by idling the main looper before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return owned;
    }
}
