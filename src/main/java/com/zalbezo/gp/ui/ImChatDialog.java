/*
 * Keeps one chat web page alive in a Dialog that can be hidden and shown again without reloading.
 * getInstance() reuses the cached instance only while the activity and the server, role, user and
 * chat values match; otherwise it dismisses the old dialog and builds a new one. Hiding (the back
 * key or the page's little()) keeps the WebView, while closeJs() destroys it and clears the cache.
 * File chooser requests are parked in the static fileCallback, and an image picker is started with
 * request code 2. Nothing in this class answers fileCallback, so the picked image reaches the page
 * only when the activity's result handling passes it on.
 */
package com.zalbezo.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.utils.Encryptor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImChatDialog {
    /**
     * The single cached chat session. destroy() resets it to null so the next request builds a
     * fresh dialog.
     */
    private static ImChatDialog instance = null;
    private WebView webView;
    private Dialog dialog;
    private Activity activity;
    private String roleId, serverId, uid, gameId, chatText;

    /**
     * Static, so only the most recent chooser request is held; a new request replaces the previous
     * callback.
     */
    static ValueCallback<Uri[]> fileCallback;

    public static ImChatDialog getInstance(Activity activity, String serverId, String roleId, String uid, String chatText) {
        // Both sides are joined the same way with "&". A change in any of the four values, or a
        // different activity, therefore counts as a new session.
        if (instance != null && (instance.activity != activity || !(serverId + "&" + roleId + "&" + uid + "&" + chatText)
                .equals(instance.serverId + "&" + instance.roleId + "&" + instance.uid + "&" + instance.chatText))) {
            instance.dialog.dismiss();
            instance = null;
        }
        if (instance == null) {
            // The second check inside the lock stops two threads that both saw null from each
            // building a dialog.
            synchronized (ImChatDialog.class) {
                if (instance == null)
                    instance = new ImChatDialog(activity, serverId, roleId, uid, chatText);
            }
        }
        return instance;
    }

    public static void showChat(Activity activity, String serverId, String roleId, String uid, String chatText) {
        ImChatDialog.getInstance(activity, serverId, roleId, uid, chatText).show();
    }

    /**
     * Constructing directly bypasses the cache, so getInstance() and destroy() never see such an
     * instance.
     */
    public ImChatDialog(Activity activity, String serverId, String roleId, String uid, String chatText) {
        this.activity = activity;
        this.gameId = SdkConfig.getInstance(this.activity).gameId;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.chatText = chatText;
        setupDialog();
    }

    /**
     * May stay null; every use checks it. A reused instance keeps whatever callback was set
     * before.
     */
    private OnIMCallListener callback;

    public void setCallback(OnIMCallListener callback) {
        this.callback = callback;
    }

    @SuppressLint("JavascriptInterface")
    public void setupDialog() {
        dialog =
                new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations =
                MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_imtv"));
        // Touching outside cancels the dialog directly, without onClose. The instance stays cached
        // and show() can bring it back.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both DOWN and UP are consumed. On UP the listener is told onClose and the dialog
                // is only hidden, so the page keeps its state. Unlike the gift dialog, there is no
                // history navigation.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    LogUtil.d("KEYCODE_BACK");
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (callback != null) {
                            callback.onClose();
                        }
                        hide();
                    }
                    return true;
                }
                return false;
            }
        });
        webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
        // Remote debugging of the page is enabled only when the app is built debuggable.
        webView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebChromeClient(new ChatChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // With no cache, every load fetches from the network. Wide viewport plus overview mode
        // fits the page to the dialog width.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        // Page script sees window.android with closeJs and little.
        webView.addJavascriptInterface(new ChatJsBridge(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigation inside this WebView; returning true marks it as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("gameid", gameId);
        params.put("serverid", serverId);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("ctype", "1");
        params.put("Ctext", chatText);
        params.put("OS", "1");
        JSONObject json = new JSONObject(params);
        LogUtil.d("secret:" + json.toString().trim());
        LogUtil.d("secret:" + encrypt(json.toString()).trim());
        final String url = "https://chat.example/?secret=" + URLEncoder.encode(encrypt(json.toString()).trim());
        LogUtil.d(url);

        // The load is posted to the activity's UI thread. If the caller is already on that thread,
        // it runs immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    class ChatChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Geolocation is always denied, and retain=false keeps the answer from being
            // remembered for the origin.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells WebView the app will answer the callback later; the answer goes
            // through the stored fileCallback.
            ImChatDialog.fileCallback = filePathCallback;
            openImagePicker();
            return true;
        }
    }

    public void openImagePicker() {
        // Picks from the external image store. Request code 2 identifies this result in the
        // activity.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 2);
    }


    /**
     * Restores the visibility that hide() removed. Unlike hide() and destroy(), this runs on the
     * caller's thread.
     */
    public void show() {
        LogUtil.d("onshow");
        webView.setVisibility(View.VISIBLE);
        dialog.show();
    }

    /**
     * Posted to the UI thread: the WebView is emptied and destroyed, then the dialog is closed and
     * the cache is cleared. With a null activity nothing happens.
     */
    public void destroy() {
        LogUtil.d("onDisClose");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.removeAllViews();
                    webView.destroy();
                    dialog.hide();
                    dialog.dismiss();
                    instance = null;
                }
            });
        }
    }

    public void hide() {
        LogUtil.d("onDismiss");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE keeps the loaded page and its layout space, so the next show()
                    // needs no reload.
                    webView.setVisibility(View.INVISIBLE);
                    dialog.hide();
                }
            });
        }
    }

    final class ChatJsBridge {
        @JavascriptInterface
        public void closeJs() {
            LogUtil.d("closeJs");
            if (callback != null) {
                callback.onClose();
            }
            // After the listener is notified, everything is torn down, so a later showChat builds
            // and loads a new dialog.
            destroy();
        }

        /**
         * 缩放按钮回调
         */
        @JavascriptInterface
        public void little() {
            LogUtil.d("little");
            if (callback != null) {
                callback.onLittle();
            }
            // Hides rather than destroys, keeping the chat session for a later show().
            hide();
        }

    }

    /**
     * A new Encryptor is created on every call. Any exception is printed and an empty string is
     * returned.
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
