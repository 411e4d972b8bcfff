/*
 * Has only a success signal; a refusal gets no callback here.
 */
package com.zalbezo.gp.listener;

public interface OnPermissionListener {
    void onSuccess();
}
