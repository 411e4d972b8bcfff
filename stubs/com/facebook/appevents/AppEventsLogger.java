// Stand-in for the Facebook SDK (sign-in is not rebuilt here): nobody is signed in.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Empty here; the SDK's activateApp logs an app activation event.
     */
    public static void activateApp(Context context) {
    }
}
