/*
 * Holds today's, total and remaining usage as doubles and returns each as text via String.valueOf,
 * e.g. 1.5 gives "1.5" and 2 gives "2.0".
 */
package com.telreza.econnect.model.item;

public class DataUsageSummary {
    private double today;
    private double total;
    private double remaining;

    public DataUsageSummary(double today, double total, double remaining) {
        this.today = today;
        this.total = total;
        this.remaining = remaining;
    }

    public String getToday() {
        return String.valueOf(today);
    }

    public String getTotal() {
        return String.valueOf(total);
    }

    public String getRemaining() {
        return String.valueOf(remaining);
    }
}
