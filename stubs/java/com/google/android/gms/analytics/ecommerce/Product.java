/*
 * Stand-in for Google Analytics' e-commerce product, whose collection service can't be had here:
 * keeps the fields for a hit.
 */

package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    private Map<String, String> fields = new HashMap<String, String>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("name", name);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("category", category);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("price", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("quantity", String.valueOf(quantity));
        return this;
    }

    /**
     * The fields set so far, which HitBuilders puts into the hit.
     */
    public Map<String, String> getFields() {
        return fields;
    }
}
