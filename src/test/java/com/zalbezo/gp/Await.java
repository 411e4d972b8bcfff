/*
 * Keeps okhttp answers from leaking between Robolectric tests. settle waits until both clients,
 * HttpUtil's static client and ValroVanSdk's static HTTP, hold no queued or running call. It then
 * runs the main looper to deliver what they posted, and repeats in case an answer started another
 * call.
 */
package com.zalbezo.gp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrovan.sdk.open.ValroVanSdk;
import com.zalbezo.gp.utils.HttpUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Waits for the servers' answers, which okhttp's threads post to the paused main looper. */
public final class Await {
    private Await() {
    }

    /**
     * Lets every server call in flight answer and its answer run, so that no answer reaches the
     * next test.
     */
    public static void settle() {
        do {
            until(Await::noCallInFlight);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!noCallInFlight());
    }

    /** True once okhttp holds no call to either server, so every answer has been posted. */
    static boolean noCallInFlight() {
        return idle(HttpUtil.class, "client") && idle(ValroVanSdk.class, "HTTP");
    }

    private static boolean idle(Class<?> owner, String clientField) {
        try {
            Field client = owner.getDeclaredField(clientField);
            client.setAccessible(true);
            // Both fields are static, so get takes null; a missing or renamed field fails the test
            // as an AssertionError.
            Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
            return calls.queuedCallsCount() == 0 && calls.runningCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void until(BooleanSupplier done) {
        // Each round idles the looper first, so any answer posted since the last round runs before
        // done is checked.
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Gives up after about 1000 rounds with a 10 ms sleep each, roughly 10 seconds plus
            // idle time.
            if (round > 1000) {
                fail("no answer in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
