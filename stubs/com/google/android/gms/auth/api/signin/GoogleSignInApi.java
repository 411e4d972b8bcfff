// Stand-in for Google sign-in (Play services, not rebuilt here): nobody is signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    /** No account ever comes back from the sign-in screen. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null);
    }
}
