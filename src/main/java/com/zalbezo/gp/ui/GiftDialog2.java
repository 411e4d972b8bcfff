/*
 * Shows a web page in a Dialog as soon as it is constructed. The constructor copies the game id
 * from SdkConfig and the caller's server, role, user and chat values. setupDialog() then builds
 * and shows the dialog, configures the WebView, and loads a URL whose only query value is the
 * encrypted JSON of those values. The back key walks the WebView history before closing the
 * dialog. Page script can close it through the object exposed as "android".
 */
package com.zalbezo.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.utils.Encryptor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftDialog2 {
    private WebView webView;
    private Activity activity;
    private Dialog dialog;
    private WebSettings settings;
    private String gameId, serverId, uid, roleId, chatText;

    public GiftDialog2(Activity activity, String serverId, String roleId, String uid, String chatText) {
        this.activity = activity;
        this.gameId = SdkConfig.getInstance(this.activity).gameId;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.chatText = chatText;
        // setupDialog reads every field, so all of them must be assigned before this call.
        setupDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations =
                MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_mygift"));

        // 设置键盘监听
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 对按键消息进行处理
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (webView != null && webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            webView.goBack();
                        }
                        return true;
                    } else {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            LogUtil.d("postCountPayTask");
                            dismiss();
                        }
                        return false;
                    }
                }
                return false;
            }
        });
        dialog.show();
        webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
        // On KitKat and newer, images load at once. On older versions they are deferred until
        // onPageFinished turns loading back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.requestFocusFromTouch();
        settings = webView.getSettings();
        //设置支持JavaScript
        settings.setJavaScriptEnabled(true);
        // Page JavaScript sees this object as window.android. Only closeJs is callable, since it
        // alone carries @JavascriptInterface.
        webView.addJavascriptInterface(new GiftJsBridge(), "android");
        settings.setBuiltInZoomControls(true); //设置显示缩放按钮
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "loading_error"), Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This re-enables image loading that was turned off for pre-KitKat devices; on
                // newer devices it is already on and nothing changes.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

        });

        //设置此WebView的WebChromeClient。
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // ctype and OS are fixed at "1". The map becomes the JSON object, and its key order
        // follows the HashMap.
        Map<String, String> params = new HashMap<>();
        params.put("gameid", gameId);
        params.put("serverid", serverId);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("ctype", "1");
        params.put("Ctext", chatText);
        params.put("OS", "1");
        JSONObject json = new JSONObject(params);
        LogUtil.d("secret:" + json.toString());
        LogUtil.d("secret:" + encrypt(json.toString().trim()));
        // The encrypted text is trimmed and URL-encoded so it survives as a query value. If
        // encryption fails, encrypt() yields an empty string and the page receives an empty
        // secret.
        String url = "https://activity.example/center?secret=" + URLEncoder.encode(encrypt(json.toString()).trim());

        LogUtil.d(url);
        // A fixed desktop browser user-agent string replaces the WebView default before the page
        // loads.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
        webView.loadUrl(url);

    }

    /**
     * The constructor already shows the dialog. No reference is kept, so the dialog can afterwards
     * be closed only by the back key or the page.
     */
    public static void show(Activity activity, String serverId, String roleId, String uid, String chatText) {
        new GiftDialog2(activity, serverId, roleId, uid, chatText);
    }

    /**
     * Called from both the key listener and the JavaScript bridge. The null check covers a call
     * made before setupDialog has assigned the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * closeJs is invoked by page script on a WebView-owned thread rather than the main thread.
     */
    final class GiftJsBridge {

        @JavascriptInterface
        public void closeJs() {
            dismiss();
        }

    }

    /**
     * A new Encryptor is created on every call. Any exception is printed and the empty default is
     * returned, so callers always get a non-null string.
     */
    private String encrypt(String msg) {
        Encryptor encryptor;
        String encrypt = "";
        try {
            encryptor = new Encryptor();
            encrypt = encryptor.encrypt(msg).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

}
