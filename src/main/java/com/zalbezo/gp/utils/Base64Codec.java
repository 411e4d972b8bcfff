/*
 * Wraps android.util.Base64 with NO_WRAP in both directions. Decoding first matches the whole text
 * against a regular expression, and every failure is turned into the checked DecodeException.
 */
package com.zalbezo.gp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 without line breaks. Decoding refuses any other character (android.util.Base64
 * alone would skip them).
 */
public class Base64Codec {
    /**
     * The pattern allows letters, digits, "+" and "/", then at most two "=". An empty string
     * matches and decodes to no bytes.
     */
    private static final String ALPHABET = "[A-Za-z0-9+/]*={0,2}";

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws DecodeException {
        if (text == null) {
            throw new DecodeException("no text", null);
        }
        return decodeBytes(text.getBytes());
    }

    public static byte[] decodeBytes(byte[] data) throws DecodeException {
        try {
            // Length is not checked here. A length that Base64.decode rejects, such as five
            // characters, throws IllegalArgumentException, which is mapped below like a null
            // array.
            if (!new String(data, StandardCharsets.US_ASCII).matches(ALPHABET)) {
                throw new IllegalArgumentException("not in the Base64 alphabet");
            }
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new DecodeException("not Base64", e);
        }
    }
}
