/*
 * Formats chart values as megabytes with digit grouping and one decimal place, so 1234.56 becomes
 * "1,234.6 MB" in an English locale and 0.04 becomes "0.0 MB".
 */
package com.telreza.econnect.view.common;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class CustomChartValueFormat implements ValueFormatter {

    private DecimalFormat mFormat;

    public CustomChartValueFormat() {
        mFormat = new DecimalFormat("###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

        return mFormat.format(value) + " MB";
    }
}
