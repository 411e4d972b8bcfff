/*
 * Checks a purchase signature in three steps. The configured key is Base64-decoded into an X.509
 * RSA public key, then the UTF-8 bytes of data are checked against the Base64-decoded signature.
 * Every exception is caught, logged and turned into false, so callers only ever see a yes or a no.
 * The key is read through SdkConfig and rebuilt on each call.
 */
package com.zalbezo.gp.onestore;

import android.content.Context;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.utils.Base64Codec;
import com.zalbezo.gp.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that ONE store signed a purchase: SHA512withRSA against the eyouonestorekey setting.
 */
public class OneStoreSecurity {

    public static String getPublicKey(Context context) {
        return SdkConfig.getInstance(context).oneStoreKey;
    }

    /** False on a wrong signature and on any error (no key, malformed key or signature). */
    public static boolean verifyPurchase(Context context, String data, String signature) {
        try {
            // X509EncodedKeySpec expects DER-encoded SubjectPublicKeyInfo, which is what the
            // Base64 key must decode to.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64Codec.decode(getPublicKey(context))));
            Signature verifier = Signature.getInstance("SHA512withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            // data must be the exact signed purchase string; any change, even in whitespace, makes
            // the check fail.
            return verifier.verify(Base64Codec.decode(signature));
        } catch (Exception e) {
            LogUtil.e("verifyPurchase " + e);
            return false;
        }
    }
}
