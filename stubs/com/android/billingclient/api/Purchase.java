// Stand-in for the Google Play Billing library (a billing service; not rebuilt here).
package com.android.billingclient.api;

public class Purchase {
    private final String orderId, sku, purchaseToken, originalJson;

    Purchase(String orderId, String sku, String purchaseToken, String originalJson) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** The stand-in store has no signing key, so its purchases carry no signature. */
    public String getSignature() {
        return "";
    }
}
