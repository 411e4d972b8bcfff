/*
 * Three notifications without arguments: onStart, onLittle and onClose.
 */
package com.zalbezo.gp.listener;

public interface OnIMCallListener {
    void onStart();

    void onLittle();

    void onClose();
}
