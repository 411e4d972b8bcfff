/*
 * Packs the role ids and picture into a form map and passes it to LoginService.send under "role".
 * reportWithPic is a shortcut that builds a throwaway reporter for a single call.
 */
package com.zalbezo.gp.service;

import android.content.Context;

import com.zalbezo.gp.config.LoginService;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a role's info (and its picture) to the SDK server.
 */
public class InfoReporter {
    private final Context context;

    public InfoReporter(Context context) {
        this.context = context;
    }

    public void report(String roleId, String uid, String serverId, String pic) {
        // A HashMap gives the parameters no fixed order, and null arguments go in as null values.
        Map<String, String> params = new HashMap<>();
        params.put("roleid", roleId);
        params.put("uid", uid);
        params.put("serverid", serverId);
        params.put("pic", pic);
        LoginService.getInstance().send(context, "role", params);
    }

    public static void reportWithPic(Context context, String serverId, String roleId, String uid, String pic) {
        new InfoReporter(context).report(roleId, uid, serverId, pic);
    }
}
