/*
 * Stand-in for MPAndroidChart 2.x's y axis, which no registry serves here: the stand-in charts
 * draw no y axis, so the setting has no effect.
 */

package com.github.mikephil.charting.components;

public class YAxis {

    public void setEnabled(boolean enabled) {
    }
}
