/*
 * Covers EyouSDK's start-up paths, the permission screen, which login screen opens for each saved
 * mode, and logout. start builds a new activity and an EyouSDK for it, and points the base class's
 * activity at that activity. listener collects each login failure text so a test can count them.
 * The login mode comes from the PrefsUtil keys isEyouLogin and isFacebookLogin, which the test
 * writes before each login call.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.zalbezo.gp.floats.FloatManager;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** EyouSDK's start, the permission screen, login in each saved mode and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreensTestBase {
    private final List<String> failures = new ArrayList<>();
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void onLoginSuccessful(String uid) {
        }

        @Override
        public void onLoginFailed(String result) {
            failures.add(result);
        }
    };

    private EyouSDK start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return EyouSDK.sdkInitialize(activity);
    }

    private String string(String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }

    @Test
    public void pushNamingAPackageOpensItsStorePageAndFinishes() {
        // A push extra naming a package makes start-up open that package's store page and finish
        // the activity.
        Intent push = new Intent().putExtra("eTag", "sale").putExtra("ePackage", "com.example.other");
        activity = Robolectric.buildActivity(Activity.class, push).setup().get();
        EyouSDK sdk = EyouSDK.sdkInitialize(activity, Manifest.permission.CAMERA);
        // sdkInitialize returns the same object that getInstance gives afterwards.
        assertSame(sdk, EyouSDK.getInstance());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.example.other"));
    }

    @Test
    public void permissionScreenAsksThenRemembersTheGrant() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        final boolean[] granted = {false};
        // The callback has not run after continue is tapped; it fires only after the grant, on
        // resume.
        EyouPermission.init(activity, () -> granted[0] = true);
        click("eyou_continue");
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertFalse(granted[0]);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Pausing and resuming lets the screen recheck the permission it asked for.
        controller.pause().resume();
        assertTrue(granted[0]);
        // The grant is saved as PermissionFail false, so a later init calls back at once without
        // showing the screen.
        assertEquals(false, PrefsUtil.get(activity, "PermissionFail", true));
        final boolean[] again = {false};
        EyouPermission.init(Robolectric.buildActivity(Activity.class).setup().get(), () -> again[0] = true);
        assertTrue(again[0]);
    }

    @Test
    public void loginOpensTheScreenOfTheSavedMode() throws Exception {
        EyouSDK sdk = start();
        sdk.login(activity, listener);
        // Refusing privacy reports eyou_privacy_refused through onLoginFailed.
        click("eyou_refuse");
        assertEquals(string("eyou_privacy_refused"), failures.get(0));

        PrefsUtil.put(activity, "isEyouLogin", "1");
        sdk.login(activity, listener);
        // With isEyouLogin 1, login opens the account form, and submitting empty fields shows
        // eyou_fields_empty.
        click("eyou_submit");
        assertEquals(string("eyou_fields_empty"), ShadowToast.getTextOfLatestToast());
        click("eyou_back");
        click("login_google");
        // Google sign-in is started for result with request code 9001; a result carrying an empty
        // Intent shows link_error.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        sdk.onActivityResult(9001, Activity.RESULT_OK, new Intent());
        assertEquals(string("link_error"), ShadowToast.getTextOfLatestToast());

        PrefsUtil.put(activity, "isEyouLogin", "0");
        PrefsUtil.put(activity, "isFacebookLogin", "1");
        sdk.login(activity, listener);
        // With the facebook mode saved, a failed facebook login shows a toast and leaves the login
        // dialog open with its facebook option; the only listener failure is still the privacy
        // refusal.
        waitFor(() -> "facebook error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog().isShowing());
        assertNotNull(view("login_google_fb"));
        assertEquals(1, failures.size());
    }

    @Test
    public void logoutForgetsTheLoginModeAndHidesTheFloat() {
        EyouSDK sdk = start();
        PrefsUtil.put(activity, "isEyouLogin", "1");
        FloatManager.getInstance(activity).showWithoutInfo();
        assertEquals(1, floats());
        // Called with false, setAutoLoginStauts hides the float, resets isEyouLogin to 0 and sets
        // isLoginMainDialog to 1.
        sdk.setAutoLoginStauts(activity, false);
        idle();
        assertEquals(0, floats());
        assertEquals("0", PrefsUtil.get(activity, "isEyouLogin", ""));
        assertEquals("1", PrefsUtil.get(activity, "isLoginMainDialog", ""));
    }
}
