package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalbezo.gp.config.LoginService;
import com.zalbezo.gp.listener.OnAuthResultListener;
import com.zalbezo.gp.utils.PrefsUtil;
import com.valrovan.standin.StandInServer;

import java.util.UUID;

import org.json.JSONObject;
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

    /** Records the last answer as "ok isBindRequired authJson" or "failed code msg". */
    private static final class Auth implements OnAuthResultListener {
        String answer;

        @Override
        public void onAuthSuccess(String authJson, String isBindRequired) {
            answer = "ok " + isBindRequired + " " + authJson;
        }

        @Override
        public void onAuthFailed(String errorCode, String errorMsg) {
            answer = "failed " + errorCode + " " + errorMsg;
        }
    }

    @Test
    public void serverRefusalReachesTheListenerWithTheServersCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final String[] init = new String[1];
        LoginService.getInstance().init(context, s -> init[0] = s);
        Await.until(() -> init[0] != null);
        assertEquals("1", PrefsUtil.get(context, "isShowContact", "0"));

        String email = UUID.randomUUID() + "@example.com";
        Auth auth = new Auth();
        LoginService.getInstance().loginAccount(context, email, "secret-1", auth);
        Await.until(() -> auth.answer != null);
        assertEquals("ok 0 ", auth.answer.substring(0, 5));
        assertEquals(email, new JSONObject(auth.answer.substring(5)).getString("email"));

        auth.answer = null;
        LoginService.getInstance().loginAccount(context, email, "secret-2", auth);
        Await.until(() -> auth.answer != null);
        assertEquals("failed 1003 wrong password", auth.answer);
    }
}
