/*
 * A plain mutable holder for one order's fields; checkParam lets a caller reject an incomplete
 * order before paying.
 */
package com.zalbezo.gp.model;

import android.text.TextUtils;

/**
 * One order for EyouSDK.eyouPay.
 */
public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String cpOrderId;
    public String googleSku;
    public String ctext;

    /**
     * The server, role, user, amount and the game's order id must all be present.
     */
    public boolean checkParam() {
        // product, googleSku and ctext are not checked, so they may be null or empty.
        // TextUtils.isEmpty treats null and "" alike, while a string of spaces passes.
        return !TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleid) && !TextUtils.isEmpty(sdkuid)
                && !TextUtils.isEmpty(amount) && !TextUtils.isEmpty(cpOrderId);
    }
}
