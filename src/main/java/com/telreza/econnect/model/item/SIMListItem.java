/*
 * Holds one SIM's number, serial, plan name and service start date with getters and setters; id is
 * set only by the constructor. StorageService stores lists of these through Gson, which uses the
 * field names as JSON keys.
 */
package com.telreza.econnect.model.item;

import android.content.Context;

import com.telreza.econnect.R;
import com.telreza.econnect.model.helper.MyFormat;

/**
 * One stored SIM. Kept as JSON through Gson, so the fields stay plain.
 */
public class SIMListItem {
    private long id;
    private String msisdn;
    private String serial;
    /**
     * Renaming a field changes its JSON key, so lists saved before the rename lose that value when
     * read back.
     */
    private String plan_name;
    private String service_start_date;

    public SIMListItem(long id, String msisdn, String serial, String planName, String serviceStartDate) {
        this.id = id;
        this.msisdn = msisdn;
        this.serial = serial;
        this.plan_name = planName;
        this.service_start_date = serviceStartDate;
    }

    public long getId() {
        return id;
    }

    public String getMSISDN() {
        return msisdn;
    }

    public String getSerial() {
        return serial;
    }

    public String getPlanName() {
        return plan_name;
    }

    public String getServiceStartDate() {
        return service_start_date;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the app's date format. Anything else is returned as it is.
     */
    public String getFormatServiceStartDate(Context context) {
        if (service_start_date == null) {
            return "";
        }
        // Only the part before the first space is split on dashes, so any time after the date is
        // ignored.
        String[] dates = service_start_date.split(" ")[0].split("-");
        // Example: an empty string or a value without two dashes gives fewer than three parts and
        // is returned unchanged.
        if (dates.length != 3) {
            return service_start_date;
        }
        return MyFormat.formatDate(context.getString(R.string.dateFormat), dates[0], dates[1], dates[2]);
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setPlanName(String planName) {
        this.plan_name = planName;
    }

    public void setServiceStartDate(String serviceStartDate) {
        this.service_start_date = serviceStartDate;
    }
}
