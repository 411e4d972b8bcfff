/*
 * One static, mutable field with no initialiser; it stays null until something assigns it.
 */
package com.zalbezo.gp.push;

import android.content.Context;

/**
 * Push messaging holds the application context, set when the SDK initialises; code without a
 * context of its own reads the preferences and settings through it.
 */
public class FcmPush {
    public static Context context;
}
