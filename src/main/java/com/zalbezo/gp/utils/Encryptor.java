/*
 * The constructor reads the client secret from SdkConfig through FcmPush.context, so that context
 * must be set before any Encryptor is created. encrypt then runs one AES pass over the text's
 * UTF-8 bytes and Base64-encodes the result.
 */
package com.zalbezo.gp.utils;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.push.FcmPush;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the parameters the SDK's web pages and server take: AES with the game's client secret
 * (the eyouclientsecret setting, 16 characters) as key, as Base64 text.
 */
public class Encryptor {
    private final SecretKeySpec key;

    public Encryptor() {
        String secret = SdkConfig.getInstance(FcmPush.context).clientSecret;
        // The key is the secret's UTF-8 bytes as they are. AES accepts only 16, 24 or 32 bytes, so
        // any other length makes cipher.init throw.
        key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64Codec.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
