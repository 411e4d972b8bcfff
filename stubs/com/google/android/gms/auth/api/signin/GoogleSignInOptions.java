// Stand-in for Google sign-in (Play services, not rebuilt here): nobody is signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        /**
         * The id and email asked for are dropped here; the library's options carry them into
         * sign-in.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
