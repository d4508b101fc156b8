/*
 * Stand-in for MPAndroidChart 2.x's bar data set, which no registry serves here: the bars'
 * entries and colour.
 */

package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
