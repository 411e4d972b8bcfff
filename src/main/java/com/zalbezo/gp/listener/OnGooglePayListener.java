/*
 * Payment outcome for the Play channel: a sku on success, or a numeric code with a message on
 * failure.
 */
package com.zalbezo.gp.listener;

public interface OnGooglePayListener {
    /** The purchase of this sku was reported to the SDK server and consumed. */
    void onSuccess(String sku);

    /** The purchase did not happen: the billing response code (or the server code) and its message. */
    void onFailure(int code, String msg);
}
