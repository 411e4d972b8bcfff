package com.zalbezo.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.zalbezo.gp.utils.Base64Codec;
import com.zalbezo.gp.utils.DecodeException;
import com.zalbezo.gp.utils.PrefsUtil;
import com.zalbezo.gp.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void prefsGiveBackTheDefaultsType() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtil.put(context, "floatX", 120);
        PrefsUtil.save(context, "isnew", true);
        PrefsUtil.put(context, "istour", "1");
        assertEquals(120, PrefsUtil.get(context, "floatX", 1));
        assertEquals(Boolean.TRUE, PrefsUtil.get(context, "isnew", false));
        assertEquals("1", PrefsUtil.get(context, "istour", "0"));
        // Missing keys come back as the default, in its type (EyouSDK casts "dayClosetime" to long).
        assertEquals(0L, PrefsUtil.get(context, "dayClosetime", 0L));
        assertEquals(Boolean.TRUE, PrefsUtil.get(context, "PermissionFail", true));
    }

    @Test
    public void timeDiffIsWholeMinutes() {
        TimeUtil time = TimeUtil.getInstance();
        assertEquals("90", time.getTimeDiff("2024-01-31 23:00", "2024-02-01 00:30"));
        // EyouSDK's default lock time has a one-digit day and must still read.
        assertEquals("1446", time.getTimeDiff("2017-04-9 17:54", "2017-04-10 18:00"));
        assertEquals("-5", time.getTimeDiff("2024-01-01 10:05", "2024-01-01 10:00"));
        assertEquals("0", time.getTimeDiff("never", time.getCurrentTime()));
        assertEquals("0", time.getTimeDiff(time.getCurrentTime(), time.getCurrentTime()));
    }

    @Test
    public void base64RefusesWhatIsNotBase64() throws Exception {
        assertArrayEquals("7$42$9.99$A1".getBytes(), Base64Codec.decode(Base64Codec.encode("7$42$9.99$A1".getBytes())));
        assertThrows(DecodeException.class, () -> Base64Codec.decode("not*base64!"));
        assertThrows(DecodeException.class, () -> Base64Codec.decodeBytes("%%%%".getBytes()));
        assertThrows(DecodeException.class, () -> Base64Codec.decode(null));
    }
}
