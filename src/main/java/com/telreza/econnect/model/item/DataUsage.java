package com.telreza.econnect.model.item;

import android.content.Context;

import com.telreza.econnect.R;
import com.telreza.econnect.model.helper.MyFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One day's data usage. The date is the API's "yyyy-MM-dd" key and the consumption is in MB.
 */
public class DataUsage {
    private long id;
    private String date;
    private double consumption;

    public DataUsage(long id, String date, double consumption) {
        this.id = id;
        this.date = date;
        this.consumption = consumption;
    }

    /**
     * The day's start in UTC as UNIX seconds; 0 when the date can't be read.
     */
    public int getUsageUNIX() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) (format.parse(date).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getUsageDate(Context context) {
        String[] dates = date.split("-");
        return MyFormat.formatDate(context.getString(R.string.dateFormat), dates[0], dates[1], dates[2]);
    }

    /**
     * The short form used for chart labels.
     */
    public String getUsageSimpleDate(Context context) {
        String[] dates = date.split("-");
        return MyFormat.formatShortDate(context.getString(R.string.dateFormatShort), dates[0], dates[1], dates[2]);
    }

    /**
     * Two decimals with a dot, e.g. "12.50", so Float.parseFloat can read it back.
     */
    public String getAmount() {
        return String.format(Locale.US, "%.2f", consumption);
    }
}
