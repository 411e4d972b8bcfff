/*
 * A lazily created singleton, with a static context that init sets for calls that pass no context.
 * save parses a login answer and writes three preferences. Every tracking method goes through the
 * private track, which adds the event name and the saved uid to the given key/value pairs. track
 * then sends them as LoginService's "track" request.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;

import com.zalbezo.gp.config.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the login record, and sends tracked events (push clicks, levels, times, payments) to the
 * SDK server's track call.
 */
public class LoginRecord {
    private static LoginRecord instance;
    /**
     * This is the application context, so holding it statically keeps no activity alive. It is
     * null until init runs.
     */
    private static Context context;

    public static synchronized LoginRecord getInstance() {
        if (instance == null) {
            instance = new LoginRecord();
        }
        return instance;
    }

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
        getInstance();
    }

    /** Keeps the uid and guest flag of a login answer, and how the user logged in. */
    public void save(Context context, String json, String loginType) {
        try {
            JSONObject login = new JSONObject(json);
            // optString gives an empty string when uid is missing, and istour defaults to "0". A
            // body that is not JSON is only logged, and the old values stay in place.
            PrefsUtil.put(context, "uid", login.optString("uid"));
            PrefsUtil.put(context, "istour", login.optString("istour", "0"));
            PrefsUtil.put(context, "loginType", loginType);
        } catch (JSONException e) {
            LogUtil.e("login record " + e);
        }
    }

    private void track(Context context, String event, String... keyValues) {
        // A passed context wins; null falls back to the one that init stored.
        Context target = context != null ? context : LoginRecord.context;
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        // The uid comes from the preferences that save wrote, or is an empty string before any
        // login.
        params.put("uid", "" + PrefsUtil.get(target, "uid", ""));
        // keyValues are read as name/value pairs, and an odd last element is ignored. For example,
        // ("a", "1", "b") sends only a=1. A pair named event or uid overwrites those fields.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        LoginService.getInstance().send(target, "track", params);
    }

    /** A payment step (type) of the order key ("role_server_uid"). */
    public void recordPayment(Context context, String key, String amount, String type) {
        track(context, type, "order", key, "amount", amount);
    }

    public void trackPushClick(Activity activity) {
        // The tag is null when the launching intent has no eTag extra.
        track(activity, "pushclick", "tag", activity.getIntent().getStringExtra("eTag"));
    }

    public void trackLevel(Context context, String level, String money, String playerId, String serverId, String playCount) {
        track(context, "level", "level", level, "money", money, "roleid", playerId, "serverid", serverId, "playcount", playCount);
    }

    public void trackTime(Context context, String firebaseTime, String googleSetTime, String advertiser, String hashedTime, String purchaseToken) {
        track(context, "time", "firebasetime", firebaseTime, "googlesettime", googleSetTime, "advertiser", advertiser,
                "hashedtime", hashedTime, "purchasetoken", purchaseToken);
    }

    public void trackPay(Activity activity, String amount) {
        track(activity, "pay", "amount", amount);
    }
}
