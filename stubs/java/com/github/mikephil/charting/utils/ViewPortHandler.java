/*
 * Stand-in for MPAndroidChart 2.x's view port handler, which no registry serves here: only the
 * type that value formatters receive; it holds nothing.
 */

package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
