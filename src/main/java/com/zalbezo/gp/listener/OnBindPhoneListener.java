/*
 * Outcome of binding a phone; failure also hands back the phone and a code.
 */
package com.zalbezo.gp.listener;

public interface OnBindPhoneListener {
    void success(String phone);

    void faile(String phone, String code);
}
