/*
 * Records one plan history entry with an id, plan name, start date and status label, plus checks
 * against the fixed labels below.
 */
package com.telreza.econnect.model.item;

public class History {

    /**
     * Exact, case-sensitive strings compared by isInUsage and isUsedUp; PENDING_STATUS has no
     * matching check in this class.
     */
    public static final String IN_USAGE_STATUS = "In Usage";
    public static final String PENDING_STATUS = "Pending";
    public static final String USED_UP_STATUS = "Used Up";

    private int id;
    private String plan_name;
    private String start_date;
    private String status_name;

    public History(int id, String planName, String startDate,String status_name) {
        this.id = id;
        this.plan_name = planName;
        this.start_date = startDate;
        this.status_name = status_name;
    }

    /**
     * The int id is widened to long on return.
     */
    public long getId() {
        return id;
    }

    public String getPlanName() {
        return plan_name;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getStatusName() {
        return this.status_name;
    }

    public Boolean isInUsage() {
        // Throws NullPointerException when the entry was built with a null status.
        return this.status_name.equals( IN_USAGE_STATUS);
    }

    public Boolean isUsedUp() {
        return this.status_name.equals( USED_UP_STATUS);
    }
}
