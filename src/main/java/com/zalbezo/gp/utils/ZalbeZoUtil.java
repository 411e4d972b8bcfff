/*
 * Gathers helpers the SDK calls. They read manifest meta-data, open store pages through a deep
 * link with a web fallback, and launch another app or send the user to its store page. They also
 * read SDK switches from PrefsUtil and SdkConfig. The instance methods keep no state, so the
 * lazily made singleton only gives callers one shared object. After clean drops it, the next
 * getInstance builds a fresh one.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalbezo.gp.config.SdkConfig;

public class ZalbeZoUtil {
    private static ZalbeZoUtil instance;

    public static synchronized ZalbeZoUtil getInstance() {
        if (instance == null) {
            instance = new ZalbeZoUtil();
        }
        return instance;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The application's manifest meta-data value of that name, as text; null when absent. */
    public static String getDatainfo(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. A numeric entry
            // such as 42 comes back as the text "42".
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's Play store page, in the store app when there is one, else on the web. */
    public void goGooglePlay(Context context, String packageName) {
        open(context, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public void goOnestore(Context context) {
        String packageName = context.getPackageName();
        open(context, "onestore://common/product/" + packageName, "https://onesto.re/" + packageName);
    }

    private void open(Context context, String storeUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri));
        // resolveActivity gives null when no installed app handles the store scheme. In that case
        // the https page is opened instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        // A context that is not an Activity must add FLAG_ACTIVITY_NEW_TASK, or the platform
        // refuses to start the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setAutoLoginStauts(Context context, boolean autoLogin) {
        PrefsUtil.put(context, "autoLogin", autoLogin);
    }

    /** The "more pay" switch of the last activation. */
    public Boolean isOpenMorePay(Context context) {
        // The String default makes get use getString, so this switch must be stored as text. Only
        // "1" turns it on. An absent key reads as "0", which is off.
        return "1".equals(PrefsUtil.get(context, "isMorePay", "0"));
    }

    public Boolean isTWDCurrency(Context context) {
        // The match ignores case, so "twd" also counts. A null currencyCode gives false.
        return "TWD".equalsIgnoreCase(SdkConfig.getInstance(context).currencyCode);
    }

    /** Starts the app when it is installed, else opens its store page. */
    public boolean isAppInstalled(Activity activity, String packageName) {
        // getLaunchIntentForPackage is null both when the package is missing and when it has no
        // launcher entry. So false means the app was not started, not always that it is absent.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
            return true;
        }
        goGooglePlay(activity, packageName);
        return false;
    }

    public void clean() {
        // Only the shared reference is dropped. Callers that still hold the old instance keep
        // using it.
        instance = null;
    }
}
