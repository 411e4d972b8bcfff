/*
 * Success carries status, role id, amount and a package name; failure carries only a code.
 */
package com.zalbezo.gp.listener;

public interface OnUserInfoListener {
    /** The fourth value is the package of the companion app. */
    void onSuccess(String status, String roleid, String amount, String appPackage);

    void onFailure(String code);
}
