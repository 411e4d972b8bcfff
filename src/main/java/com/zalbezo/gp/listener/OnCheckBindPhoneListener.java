/*
 * Three-way result of a binding check: unbound, bound, or the check failed.
 */
package com.zalbezo.gp.listener;

public interface OnCheckBindPhoneListener {
    void unbind();

    void bind();

    void error();
}
