/*
 * Checks the refusals in EyouSDK.eyouPay that come before any store is asked:
 * PayParam.checkParam's required fields, and a pay lock kept in PrefsUtil. setUp builds a plain
 * activity and a new EyouSDK on it. tearDown settles in-flight HTTP calls before onDestroy, so
 * their answers run before the SDK is destroyed.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.valrovan.standin.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** EyouSDK.eyouPay's checks before any store is asked: the order's fields and the pay lock. */
@RunWith(RobolectricTestRunner.class)
public class EyouPayTest {
    private Activity activity;
    private EyouSDK sdk;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = EyouSDK.sdkInitialize(activity);
    }

    @After
    public void tearDown() {
        Await.settle();
        sdk.onDestroy();
    }

    private static PayParam order(String uid) {
        // A complete order; the tests blank one field at a time to see checkParam fail.
        PayParam param = new PayParam();
        param.serverId = "7";
        param.roleid = "42";
        param.sdkuid = uid;
        param.amount = "9.99";
        param.cpOrderId = "A1";
        return param;
    }

    @Test
    public void orderMissingARequiredFieldIsRefused() {
        assertTrue(order("u").checkParam());
        PayParam param = order("u");
        // cpOrderId is tested with an empty string; the other four fields are set to null by
        // reflection on their public fields.
        param.cpOrderId = "";
        assertFalse(param.checkParam());
        for (String field : new String[]{"serverId", "roleid", "sdkuid", "amount"}) {
            param = order("u");
            try {
                PayParam.class.getField(field).set(param, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // The field name is the assertion message, so a failing case names its field.
            assertFalse(field, param.checkParam());
        }
    }

    /** A locked user is refused while fewer than 6 whole minutes have passed since "locktime". */
    @Test
    public void lockedUserIsRefusedForSixMinutes() {
        final String uid = UUID.randomUUID().toString();
        // The lock is the uid key set to 1, plus a locktime string kept to the minute.
        PrefsUtil.put(activity, uid, "1");
        // Four minutes ago falls inside the lock, so eyouPay shows paydb_error.
        PrefsUtil.put(activity, "locktime", minutesAgo(4));
        sdk.eyouPay(activity, order(uid));
        assertEquals(activity.getString(MResource.getIdByName(activity, "string", "paydb_error")), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // At six minutes the order is no longer refused, and no toast appears.
        PrefsUtil.put(activity, "locktime", minutesAgo(6));
        sdk.eyouPay(activity, order(uid));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The payment went on: the SDK server recorded it and did not lock the user again.
        Await.until(() -> "0".equals(PrefsUtil.get(activity, uid, "")));
    }

    private static String minutesAgo(int minutes) {
        // Formats to the minute, e.g. minutesAgo(4) at 10:30 gives 10:26 on the same day; minutes
        // * 60000L uses long arithmetic, so large values do not overflow int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(new Date().getTime() - minutes * 60000L));
    }
}
