// Stand-in for the ONE store in-app purchase library (a billing service; not rebuilt here).
// It connects and answers unpaid: nothing is owned, the login and purchase flows end in a cancel.
// Only a test's own call, approveNextPurchase, makes the next purchase flow succeed; a purchase
// then stays owned until it is consumed. Another, loginNeededNext, makes the next billing check
// answer that the user must log in. Answers come on the main thread, as the store's do.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
    /** Purchases owned and not yet consumed, kept across clients as the store keeps them. */
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static PrivateKey approvedWith;
    private static boolean loginNeeded;
    private static int loginRequestCode;
    private static int purchaseCount;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, String base64PublicKey) {
        this.context = context;
    }

    /**
     * For tests: the next purchase flow succeeds, its data signed with this key as the store
     * signs with its own.
     */
    public static synchronized void approveNextPurchase(PrivateKey storeKey) {
        approvedWith = storeKey;
    }

    /** For tests: the next billing-support check answers RESULT_NEED_LOGIN. */
    public static synchronized void loginNeededNext() {
        loginNeeded = true;
    }

    /** The request code of the last login flow started (0 if none). */
    public static synchronized int lastLoginRequestCode() {
        return loginRequestCode;
    }

    public void connect(final ServiceConnectionListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        final boolean needLogin;
        synchronized (PurchaseClient.class) {
            needLogin = loginNeeded;
            loginNeeded = false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (needLogin) {
                    listener.onError(IapResult.RESULT_NEED_LOGIN);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * Ignores productType and lists every purchase owned, as a copy taken at the call; the library
     * answers with the owned purchases of the type asked for.
     */
    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> list;
        synchronized (PurchaseClient.class) {
            list = new ArrayList<>(owned);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(list, productType);
            }
        });
    }

    /**
     * Opens no screen here and only records requestCode for lastLoginRequestCode; the library
     * opens the store's login screen for a result with that code, which the app passes to
     * handleLoginData.
     */
    public boolean launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, final LoginFlowListener listener) {
        synchronized (PurchaseClient.class) {
            loginRequestCode = requestCode;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(IapResult.RESULT_USER_CANCELED);
            }
        });
        return true;
    }

    /**
     * Empty here; the library opens the screen to install or update the ONE store service.
     */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    /**
     * Opens no screen and ignores productName, productType, gameUserId and promotionApplicable
     * here; the library opens the store's purchase screen, whose result the app passes to
     * handlePurchaseData.
     */
    public boolean launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                           String productName, String productType, String developerPayload,
                                           String gameUserId, boolean promotionApplicable,
                                           final PurchaseFlowListener listener) {
        final PurchaseData purchase;
        synchronized (PurchaseClient.class) {
            purchase = approvedWith == null ? null : sign(productId, developerPayload, approvedWith);
            approvedWith = null;
            if (purchase != null) {
                owned.add(purchase);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onError(IapResult.RESULT_USER_CANCELED);
                } else {
                    listener.onSuccess(purchase);
                }
            }
        });
        return true;
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        final boolean removed;
        synchronized (PurchaseClient.class) {
            removed = owned.remove(purchaseData);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (removed) {
                    listener.onSuccess(purchaseData);
                } else {
                    listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
                }
            }
        });
    }

    /** The flows answer their listeners directly, so no store screen result is ever handed back. */
    public boolean handleLoginData(Intent data) {
        return false;
    }

    /**
     * Always false here as well; in the library both handlers read the store screen's result
     * intent and answer the flow's listener from it.
     */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    private PurchaseData sign(String productId, String developerPayload, PrivateKey key) {
        try {
            int n = ++purchaseCount;
            String orderId = "ONE-" + System.nanoTime() + "-" + n;
            String purchaseId = "P" + Integer.toHexString((orderId + productId).hashCode());
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseId", purchaseId)
                    .put("developerPayload", developerPayload);
            Signature signature = Signature.getInstance("SHA512withRSA");
            signature.initSign(key);
            signature.update(json.toString().getBytes("UTF-8"));
            return new PurchaseData(orderId, context.getPackageName(), productId, purchaseId, developerPayload,
                    json.toString(), Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface IapErrors {
        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends IapErrors {
        void onSuccess();

        void onError(IapResult result);
    }

    public interface QueryPurchaseListener extends IapErrors {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);
    }

    public interface LoginFlowListener extends IapErrors {
        void onSuccess();

        void onError(IapResult result);
    }

    public interface QueryProductsListener extends IapErrors {
        void onSuccess(List<ProductDetail> productDetailList);

        void onError(IapResult result);
    }

    public interface PurchaseFlowListener extends IapErrors {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    public interface ConsumeListener extends IapErrors {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }
}
