/*
 * Stand-in for Google Analytics' hit builders, whose collection service can't be had here: each
 * builds a hit as a map of readable keys ("hitType", "category", "action", "label", "product1.id"
 * ..., "productAction.action" ...).
 */

package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hits here are plain maps with readable keys such as "hitType" and "product1.id", unlike the
 * library, whose builders produce Measurement Protocol parameter keys.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private Map<String, String> fields = new HashMap<String, String>();
        private List<Product> products = new ArrayList<Product>();
        private ProductAction productAction;

        protected void set(String key, String value) {
            fields.put(key, value);
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            products.add(product);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            productAction = action;
            return (T) this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>(fields);
            for (int i = 0; i < products.size(); i++) {
                putPrefixed(hit, "product" + (i + 1) + ".", products.get(i).getFields());
            }
            if (productAction != null) {
                putPrefixed(hit, "productAction.", productAction.getFields());
            }
            return hit;
        }

        private static void putPrefixed(Map<String, String> hit, String prefix, Map<String, String> fields) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                hit.put(prefix + field.getKey(), field.getValue());
            }
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("hitType", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder(String category, String action) {
            set("hitType", "event");
            set("category", category);
            set("action", action);
        }

        public EventBuilder setLabel(String label) {
            set("label", label);
            return this;
        }
    }
}
