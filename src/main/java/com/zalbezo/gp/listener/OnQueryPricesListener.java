/*
 * Receives all the queried prices in one map, in a single call.
 */
package com.zalbezo.gp.listener;

import java.util.Map;

public interface OnQueryPricesListener {
    /** sku to its formatted price, for the skus the store knows. */
    void onQueryPrices(Map<String, String> prices);
}
