// Stand-in for the Facebook SDK (sign-in is not rebuilt here): nobody is signed in.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /**
     * Ignored here; the SDK sends these parameters, such as the fields asked for, with the
     * request.
     */
    public void setParameters(Bundle parameters) {
    }

    /** Without a signed-in user the profile request fails: the callback gets no user. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(null, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
