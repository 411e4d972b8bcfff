/*
 * Builds one process-wide settings object from the app's manifest meta-data, read once on the
 * first getInstance call. Later calls only swap in the newest application context. Every field but
 * the context is final, so changed meta-data is not seen until the process restarts. The channel
 * falls back to "egoogle" when unset, and setListener uses it to decide whether to start Play
 * billing setup through GameInitTask with the kept context.
 */
package com.zalbezo.gp.config;

import android.content.Context;

import com.zalbezo.gp.GameInitTask;
import com.zalbezo.gp.listener.OnGooglePayInitListener;
import com.zalbezo.gp.utils.ZalbeZoUtil;

/**
 * The SDK settings, read once from the manifest meta-data.
 */
public class SdkConfig {
    /**
     * Holds the single instance; the synchronized getInstance is the only place that creates it.
     */
    private static SdkConfig instance;

    private Context context;
    public final String gameId;
    public final String clientSecret;
    /** "onestore" selects ONE store; any other channel pays through Google Play. */
    public final String channel;
    public final String currencyCode;
    /** Base URL of the SDK server, ending in "/". */
    public final String apiUrl;
    /** Base64 RSA public key that ONE store purchases are signed for. */
    public final String oneStoreKey;

    private SdkConfig(Context context) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held past its life.
        this.context = context.getApplicationContext();
        gameId = ZalbeZoUtil.getDatainfo(context, "eyougameid");
        clientSecret = ZalbeZoUtil.getDatainfo(context, "eyouclientsecret");
        String channelSetting = ZalbeZoUtil.getDatainfo(context, "eyouchannel");
        channel = channelSetting == null ? "egoogle" : channelSetting;
        currencyCode = ZalbeZoUtil.getDatainfo(context, "eyoucurrency");
        apiUrl = ZalbeZoUtil.getDatainfo(context, "eyouapi");
        oneStoreKey = ZalbeZoUtil.getDatainfo(context, "eyouonestorekey");
    }

    /**
     * The first call must pass a non-null context, since the constructor dereferences it; later
     * calls may pass null and get the existing instance.
     */
    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig(context);
        } else if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Outside the ONE store channel, connects to Play billing; the connected client is handed to
     * the listener.
     */
    public void setListener(OnGooglePayInitListener listener) {
        // channel is never null here, because the constructor falls back to "egoogle".
        if (!channel.equals("onestore")) {
            new GameInitTask(context, listener);
        }
    }
}
