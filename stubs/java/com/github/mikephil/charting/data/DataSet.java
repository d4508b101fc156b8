/*
 * Stand-in for MPAndroidChart 2.x's data set base, which no registry serves here: keeps the
 * entries, the label and the colours.
 */

package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private List<T> yVals;
    private String label;
    private List<Integer> colors = new ArrayList<Integer>();
    boolean drawValues = true;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
        colors.add(Color.GRAY);
    }

    public List<T> getYVals() {
        return yVals;
    }

    /**
     * The value of the first entry at that x-index, NaN when there is none.
     */
    public float getYValForXIndex(int xIndex) {
        for (T entry : yVals) {
            if (entry.getXIndex() == xIndex) {
                return entry.getVal();
            }
        }
        return Float.NaN;
    }

    public void setColor(int color) {
        colors = new ArrayList<Integer>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Colours repeat when there are fewer colours than entries.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
