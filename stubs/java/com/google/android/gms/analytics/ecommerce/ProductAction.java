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
     * The fields as hit entries, each key starting with the prefix.
     */
    public Map<String, String> build(String prefix) {
        Map<String, String> hit = new HashMap<String, String>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            hit.put(prefix + field.getKey(), field.getValue());
        }
        return hit;
    }
}
