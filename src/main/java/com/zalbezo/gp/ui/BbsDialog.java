/*
 * Builds a dialog around a WebView, shows it at once and loads the board page whose address
 * pageUrl builds from the game id and the role's ids. pageUrl and load are package-level static
 * helpers that FloatPanel also uses for its own page. Both close buttons go through onClick. There
 * the "today" button first writes the next local midnight, in milliseconds, under dayClosetime,
 * and then either button dismisses the dialog.
 */
package com.zalbezo.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.utils.Encryptor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's board for the role, a web page opened with the role's encrypted ids (as GiftDialog2
 * does). "Hide for today" stores "dayClosetime" as the next midnight, before which
 * EyouSDK.initEyouServiceInfo does not open the board by itself.
 */
public class BbsDialog implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    public BbsDialog(Activity activity, String serverId, String roleId, String uid, String ctype, String ctext) {
        this.activity = activity;
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        // The animation style is written into the window attributes before show(), so the dialog
        // already opens with it.
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_bbs"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_close_today")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "eyou_close")).setOnClickListener(this);
        dialog.show();
        load((WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay")),
                pageUrl(activity, "https://bbs.example/", serverId, roleId, uid, ctype, ctext));
    }

    @Override
    public void onClick(View v) {
        // Both registered buttons land here. Only the "today" button stores a time; the other one
        // just dismisses.
        if (v.getId() == MResource.getIdByName(activity, "id", "eyou_close_today")) {
            // This goes to the start of today in the device's default time zone and then one day
            // on. At 15:30 on the 4th it gives 00:00:00.000 on the 5th, and Calendar carries over
            // month and year ends, so 31 December becomes 1 January.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            midnight.add(Calendar.DAY_OF_MONTH, 1);
            // The value is stored as epoch milliseconds, the unit of System.currentTimeMillis, so
            // a reader can compare the two directly.
            PrefsUtil.put(activity, "dayClosetime", midnight.getTimeInMillis());
        }
        dialog.dismiss();
    }

    /** The page's address: the role's ids as JSON, encrypted, in the "secret" parameter. */
    static String pageUrl(Activity activity, String page, String serverId, String roleId, String uid, String ctype, String ctext) {
        Map<String, String> params = new HashMap<>();
        params.put("gameid", SdkConfig.getInstance(activity).gameId);
        params.put("serverid", serverId);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("ctype", ctype);
        params.put("Ctext", ctext);
        params.put("OS", "1");
        // The secret stays empty if encryption throws, for example when the client secret is not a
        // valid AES key length. The page then still loads, with an empty secret parameter.
        String secret = "";
        try {
            secret = new Encryptor().encrypt(new JSONObject(params).toString()).trim();
        } catch (Exception e) {
            LogUtil.e("secret: " + e);
        }
        // URLEncoder turns Base64's "+", "/" and "=" into %2B, %2F and %3D, so they arrive as one
        // query value. Because "?" is appended here, page must not already carry a query string.
        return page + "?secret=" + URLEncoder.encode(secret);
    }

    @SuppressLint("SetJavaScriptEnabled")
    static void load(WebView webView, String url) {
        // JavaScript and DOM storage are switched on for the page's scripts. A plain WebViewClient
        // keeps link navigation inside this WebView instead of handing it to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
