// Stand-in for Google sign-in (Play services, not rebuilt here): nobody is signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** The sign-in screen's intent; its result never carries an account. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(activity.getPackageName());
    }

    public Task<Void> signOut() {
        return new Task<>();
    }
}
