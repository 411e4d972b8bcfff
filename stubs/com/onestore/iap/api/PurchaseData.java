// Stand-in for the ONE store in-app purchase library (a billing service; not rebuilt here).
package com.onestore.iap.api;

/**
 * One purchase: purchaseData is the signed JSON text, signature its Base64 SHA512withRSA signature.
 */
public class PurchaseData {
    private final String orderId, packageName, productId, purchaseId, developerPayload, purchaseData, signature;

    public PurchaseData(String orderId, String packageName, String productId, String purchaseId,
                        String developerPayload, String purchaseData, String signature) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseId = purchaseId;
        this.developerPayload = developerPayload;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}
