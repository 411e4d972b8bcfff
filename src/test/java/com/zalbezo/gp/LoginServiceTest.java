/*
 * Checks that LoginService.init stores the server's switches in preferences: StandInServer starts
 * once for the class, init runs with a recording callback, and once it answers, isShowContact must
 * read "1".
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.utils.PrefsUtil;
import com.valrovan.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void initKeepsTheServersSwitches() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda record the answer so Await.until can poll for it.
        final String[] init = new String[1];
        LoginService.getInstance().init(context, s -> init[0] = s);
        Await.until(() -> init[0] != null);
        // The default "0" makes a missing key fail just like a wrong value.
        assertEquals("1", PrefsUtil.get(context, "isShowContact", "0"));
    }
}
