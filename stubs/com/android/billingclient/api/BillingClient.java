// Stand-in for the Google Play Billing library (a billing service; not rebuilt here).
// It connects and answers unpaid: a purchase flow ends in USER_CANCELED and nothing is owned.
// Only a test's own call, approveNextPurchase, makes the next purchase flow succeed; a purchase
// then stays owned until it is consumed. Each sku asked for is listed, its price not known here.
// Answers come on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    /** Purchase tokens owned and not yet consumed. */
    private static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());
    private static boolean approveNext;
    private static int purchaseCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests: the next purchase flow succeeds. */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Empty here; the library's endConnection closes the connection to the billing service and
     * frees its resources.
     */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku, ""));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            String sku = params.skuDetails.getSku();
            String token = approveNext ? "token-" + sku + "-" + (++purchaseCount) + "-" + System.nanoTime() : null;
            purchase = token == null ? null : new Purchase("GPA." + Integer.toHexString(token.hashCode()), sku, token,
                    "{\"packageName\":\"" + context.getPackageName() + "\",\"productId\":\"" + sku
                            + "\",\"purchaseToken\":\"" + token + "\"}");
            approveNext = false;
        }
        if (purchase != null) {
            owned.add(purchase.getPurchaseToken());
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean removed = owned.remove(params.purchaseToken);
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(
                        removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken);
            }
        });
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, since a flow here only succeeds or cancels; in the library this enables
         * the pending purchase state.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here, so a missing listener only fails when a flow answers; the library's
         * build throws IllegalArgumentException when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
