/*
 * Each screens test starts from the state of a newly started process. Before and after every test,
 * freshProcess starts StandInServer, lets pending calls settle, and resets by reflection every
 * static field listed in STATICS. Subclasses put their own activity into the activity field. They
 * change manifest metadata through setting or useOneStoreKey, poll for asynchronous answers with
 * waitFor or unity, and work the latest dialog by resource name with dialog, view, click and type.
 */
package com.zalbezo.gp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.valrovan.standin.StandInServer;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.utils.MResource;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collection;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the screens tests share: the stand-in server, SDK singletons, click guards and the billing stand-ins'
 * pending answers and owned purchases as a fresh install has them (and leaves them so for other tests), and
 * ways to wait for the server's answers and to work the latest dialog.
 */
public abstract class ScreensTestBase {
    /**
     * Pairs of class name and static field name; if a field is renamed or removed,
     * getDeclaredField throws, and every test fails in freshProcess.
     */
    private static final String[][] STATICS = {
            {"com.zalbezo.gp.EyouSDK", "instance"}, {"com.zalbezo.gp.EyouPermission", "instance"},
            {"com.zalbezo.gp.floats.FloatManager", "instance"}, {"com.zalbezo.gp.floats.FloatWebLayout", "instance"},
            {"com.zalbezo.gp.ui.ImChatDialog", "instance"}, {"com.zalbezo.gp.config.SdkConfig", "instance"},
            {"com.valrovan.sdk.open.ValroVanSdk", "instance"}, {"com.zalbezo.gp.utils.ClickGuard", "lastClickTime"},
            {"com.zalbezo.gp.utils.ClickGuard", "lastViewClickTime"}, {"com.zalbezo.gp.utils.ClickGuard", "lastViewId"},
            {"com.android.billingclient.api.BillingClient", "approveNext"}, {"com.android.billingclient.api.BillingClient", "owned"},
            {"com.onestore.iap.api.PurchaseClient", "owned"}, {"com.onestore.iap.api.PurchaseClient", "approvedWith"},
            {"com.onestore.iap.api.PurchaseClient", "loginNeeded"}, {"com.onestore.iap.api.PurchaseClient", "loginRequestCode"}};

    /** A ONE store key pair of the tests' own: the private half signs purchases, the public half checks them. */
    protected static final KeyPair ONE_STORE_KEYS = oneStoreKeys();

    /**
     * Each test sets this before calling any helper that needs a Context; freshProcess leaves it
     * untouched.
     */
    protected Activity activity;

    private static KeyPair oneStoreKeys() {
        try {
            // Generated once, when the class loads. RSA key pair generation is required on every
            // Java platform, so the catch only satisfies the checked exception.
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Running the same reset both before and after each test gives a clean start even after a
     * failed test, and leaves nothing behind for other classes.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
        StandInServer.start();
        // Settling before the reset keeps a late answer from the previous test from writing into
        // fields that have just been cleared.
        Await.settle();
        // Emptied so unity() finds only messages sent during this test.
        UnityPlayer.messages.clear();
        for (String[] member : STATICS) {
            Field field = Class.forName(member[0]).getDeclaredField(member[1]);
            field.setAccessible(true);
            // Collections are emptied in place, not nulled, so the field still holds a usable
            // object.
            if (field.get(null) instanceof Collection) {
                ((Collection<?>) field.get(null)).clear();
            } else { // the type's default: null, 0 or false
                // Array.newInstance of a primitive type gives an array holding that type's
                // default, and Array.get boxes it: a long field gets 0L, which field.set unboxes.
                field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
            }
        }
    }

    /** Changes a manifest setting, as another build of the game would have it. */
    protected void setting(String name, String value) throws Exception {
        // Edits the metaData bundle of the installed package info in place, so later reads of the
        // application's metadata see the new value.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(name, value);
        // Nulling the cached instance makes the next use build a config from the changed metadata.
        Field config = Class.forName("com.zalbezo.gp.config.SdkConfig").getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
    }

    /** Gives the eyouonestorekey setting the public half of ONE_STORE_KEYS, as a build with a store key has it. */
    protected void useOneStoreKey() throws Exception {
        // getEncoded gives the X.509 form of the RSA public key, stored as Base64 text.
        setting("eyouonestorekey", Base64.getEncoder().encodeToString(ONE_STORE_KEYS.getPublic().getEncoded()));
    }

    /** Lets the fast-click guard pass the next guarded call. */
    protected static void unguard() throws Exception {
        // Only lastClickTime is zeroed; lastViewClickTime and lastViewId are reset only by
        // freshProcess.
        Field field = Class.forName("com.zalbezo.gp.utils.ClickGuard").getDeclaredField("lastClickTime");
        field.setAccessible(true);
        field.set(null, 0L);
    }

    /** Runs the main looper until the condition holds (server answers come on okhttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idle, check and a 20 ms sleep, so roughly ten seconds before
        // failing; each round first runs callbacks posted from other threads since the last one.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The message Unity got for that method, once it came. */
    protected static String unity(final String method) throws Exception {
        // Keeps the last message that names the method as ".method(", so unity("Pay") matches
        // ".Pay(" but not ".googlePay(".
        final String[] found = new String[1];
        waitFor(() -> {
            // The list is locked while it is iterated, since other code may append to it.
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.contains("." + method + "(")) {
                        found[0] = message;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** How many floating buttons are in the window. */
    protected static int floats() {
        int count = 0;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only FloatLayout views count, not dialogs or the activity's own window.
            count += view instanceof FloatLayout ? 1 : 0;
        }
        return count;
    }

    protected Dialog dialog() {
        // The most recently shown dialog, even after it is dismissed; tests check isShowing
        // themselves.
        return ShadowDialog.getLatestDialog();
    }

    /** A view of the latest dialog, by its resource name. */
    protected View view(String id) {
        return dialog().findViewById(MResource.getIdByName(activity, "id", id));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(String id) {
        // Idles so that work the click posts to the main looper has run before the test checks.
        view(id).performClick();
        idle();
    }

    protected void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }
}
