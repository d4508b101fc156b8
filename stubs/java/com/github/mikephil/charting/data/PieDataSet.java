/*
 * Stand-in for MPAndroidChart 2.x's pie data set, which no registry serves here: the slices'
 * entries and colours.
 */

package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * No effect: the stand-in draws slices without gaps.
     */
    public void setSliceSpace(float degrees) {
    }

    /**
     * No effect: slices can't be selected here.
     */
    public void setSelectionShift(float shift) {
    }
}
