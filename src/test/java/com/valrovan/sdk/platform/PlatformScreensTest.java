package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrovan.game.MainActivity;
import com.zalbezo.gp.ScreensTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game bridge's SDK calls (jobs 2 to 8) through MainActivity, the fusion SDK and this platform. */
@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest extends ScreensTestBase {
    private MainActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity = game;
    }

    @Test
    public void initReportsSuccess() throws Exception {
        game.init();
        assertEquals("ValrovanSdkObj.OnInitSuccess(success)", unity("OnInitSuccess"));
    }

    @Test
    public void loginGoesThroughConsentMainAndAccountDialogs() throws Exception {
        game.init();
        game.login();
        click("eyou_agree");
        click("login_native");
        type("eyou_email", "player@mail.example");
        type("eyou_password", "secret1");
        click("eyou_submit");
        String success = unity("OnLoginSuccess");
        assertTrue(success, success.contains("\"account\":\"vv_"));
    }
}
