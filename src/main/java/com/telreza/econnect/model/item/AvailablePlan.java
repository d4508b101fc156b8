/*
 * Describes a purchasable plan: id, capacity, name, period, price in whole units and a product
 * SKU, with a helper that formats the price for display.
 */
package com.telreza.econnect.model.item;

import java.text.NumberFormat;

public class AvailablePlan {
    int id;
    int capacity;
    String name;
    int period;
    int price;
    String sku;


    public AvailablePlan(int id, int capacity, String name, int period, int price, String sku) {
        this.id = id;
        this.capacity = capacity;
        this.name = name;
        this.period = period;
        this.price = price;
        this.sku = sku;
    }

    public int getId() {
        return id;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getPeriod() {
        return period;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Groups digits by the device's default locale, e.g. 1500 gives "¥ 1,500" under an English
     * locale; the yen sign and the space stay fixed whatever the locale.
     */
    public String getFormatPrice() {
        return String.format("¥ %s", NumberFormat.getInstance().format(price));
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

}
