// Stand-in for the Facebook SDK (sign-in is not rebuilt here): nobody is signed in.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No Facebook screen was started, so no result is Facebook's.
                    return false;
                }
            };
        }
    }
}
