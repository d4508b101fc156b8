/*
 * Stand-in for Google Analytics' e-commerce product action, whose collection service can't be had
 * here: keeps the action and the transaction fields for a hit.
 */

package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private Map<String, String> fields = new HashMap<String, String>();

    public ProductAction(String action) {
        fields.put("action", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        fields.put("transactionId", transactionId);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("revenue", String.valueOf(revenue));
        return this;
    }

    /**
     * The fields set so far, which HitBuilders puts into the hit.
     */
    public Map<String, String> getFields() {
        return fields;
    }
}
