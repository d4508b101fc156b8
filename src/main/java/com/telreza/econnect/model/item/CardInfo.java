/*
 * Holds the first four and last four digits of a payment card plus a customer ID, with a check
 * that all three are present.
 */
package com.telreza.econnect.model.item;

public class CardInfo {
    private String first4;
    private String last4;
    private String customerID;

    public CardInfo(String first4, String last4, String customerID) {
        this.first4 = first4;
        this.last4 = last4;
        this.customerID = customerID;
    }

    /**
     * Only null counts as missing; empty strings pass, so a card built with "" in every field
     * still reports valid.
     */
    public boolean isValid() {
        if (this.first4 == null) {
            return false;
        }
        if (this.last4 == null) {
            return false;
        }
        if (this.customerID == null) {
            return false;
        }
        return true;
    }

    public String getFirst4() {
        return first4;
    }

    public String getLast4() {
        return last4;
    }

    public String getCustomerID() {
        return customerID;
    }
}
