package com.telreza.econnect.application;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.telreza.econnect.R;
import com.telreza.econnect.model.item.AvailablePlan;

/**
 * Sends screen views, events and purchases to the analytics tracker.
 */
public class GoogleAnalyticsService {

    private Tracker tracker;

    /**
     * Must run first: the screen name is the activity's class name.
     */
    public void setTracker(Activity activity) {
        tracker = GoogleAnalytics.getInstance(activity).newTracker(activity.getString(R.string.ga_tracking_id));
        tracker.setScreenName(activity.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void eventTracking(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder(category, action)
                .setLabel(label)
                .build());
    }

    /**
     * One plan bought: the order number is the transaction and the plan's price its revenue.
     */
    public void eCommerceTracking(AvailablePlan plan, String orderNumber, String category) {
        Product product = new Product()
                .setId(plan.getSku())
                .setName(plan.getName())
                .setCategory(category)
                .setPrice(plan.getPrice())
                .setQuantity(1);
        ProductAction action = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(orderNumber)
                .setTransactionRevenue(plan.getPrice());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(action)
                .build());
    }
}
