/*
 * Builds date strings whose month part depends on the device language, read once at class load.
 * For Japanese the numeric month string passes through unchanged; for any other language a
 * two-digit month such as "04" is swapped for its English full or short name. String.format then
 * fills the pattern with year, month and day in that order. monthStringToInt goes the other way,
 * turning an English full month name back into its two-digit key.
 */
package com.telreza.econnect.model.helper;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyFormat {

    /**
     * Captured once when the class loads, so a language change while the process runs is not
     * picked up.
     */
    private static String language = Locale.getDefault().getLanguage();

    /**
     * Keys are zero-padded, so a month of "4" rather than "04" finds no entry.
     */
    private static HashMap<String, String> monthList = new HashMap<String, String>() {
        {
            put("01", "January");
            put("02", "February");
            put("03", "March");
            put("04", "April");
            put("05", "May");
            put("06", "June");
            put("07", "July");
            put("08", "August");
            put("09", "September");
            put("10", "October");
            put("11", "November");
            put("12", "December");
        }
    };

    private static HashMap<String, String> monthShortList = new HashMap<String, String>() {
        {
            put("01", "Jan.");
            put("02", "Feb.");
            put("03", "Mar.");
            put("04", "Apr.");
            put("05", "May");
            put("06", "June");
            put("07", "July");
            put("08", "Aug.");
            put("09", "Sept.");
            put("10", "Oct.");
            put("11", "Nov.");
            put("12", "Dec.");
        }
    };

    public static String formatDate(String fmt, String year, String month, String day) {
        String monthName = month;
        if (!language.equals("ja")) {
            // For example, fmt "%2$s %3$s" with month "04" and day "05" gives "April 05". A month
            // missing from the map becomes null, which String.format prints as "null".
            monthName = monthList.get(month);
        }
        return String.format(fmt,year, monthName, day);
    }

    public static String formatShortDate(String fmt, String year, String month, String day) {
        String monthName = month;
        if (!language.equals("ja")) {
            monthName = monthShortList.get(month);
        }
        return String.format(fmt,year, monthName, day);
    }

    /**
     * Matches full names only, so a short name like "Feb." returns null; under Japanese it returns
     * the value's string form unchanged. Each entry checked is written to the error log.
     */
    public static <E> String monthStringToInt(E value) {
        if (language.equals("ja")) {
            return String.valueOf(value);
        }
        for (Map.Entry<String, String> entry : monthList.entrySet()) {
            Log.e("entry.getValue()" , entry.getValue());
            Log.e("value" , String.valueOf(value));
            Log.e("value" , String.valueOf(entry.getValue().equals(value)));
            Log.e("entry.getKey()" , String.valueOf(entry.getKey()));
            if (entry.getValue().equals(value)) return entry.getKey();
        }
        // Reached when no full month name equals the value.
        return null;
    }
}
