/*
 * Keeps the SDK's key-value settings in one private preferences file. The runtime class of the
 * value, or of the default, picks the typed setter or getter. put and get agree on Boolean,
 * Integer and Long. Anything else, Float included, is stored through String.valueOf and read back
 * as a String. For example, 1.5f is stored as the text "1.5".
 */
package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences. A value is read back with the type of the default it is asked with.
 */
public class PrefsUtil {
    private static final String FILE = "eyou_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The default's class decides which getter runs. If a key was stored with another type, the
     * platform getter throws ClassCastException. For example, get(ctx, "autoLogin", "0") throws
     * after put(ctx, "autoLogin", true).
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk in the background. A get that follows at once still sees the new
        // value through the in-memory copy.
        editor.apply();
    }

    public static void save(Context context, String key, Object value) {
        put(context, key, value);
    }
}
