// Stand-in for the Facebook SDK (sign-in is not rebuilt here): nobody is signed in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty here; the SDK's sdkInitialize sets the SDK up for the app.
     */
    public static void sdkInitialize(Context context) {
    }
}
