/*
 * Declares no methods, so implementers have nothing to provide.
 */
package com.zalbezo.gp.listener;

public interface OnAliPayListener {
}
