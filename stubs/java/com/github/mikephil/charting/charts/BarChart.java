/*
 * Stand-in for MPAndroidChart 2.x's bar chart view, which no registry serves here: draws a plain
 * rect per entry, scaled to the largest value, with the x labels below. Bar i fills slot i; the
 * view shows at most the visible range of slots from the lowest visible x.
 */

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private XAxis xAxis = new XAxis();
    /**
     * Both y axes are handed out, but onDraw never reads them, so y-axis settings change nothing
     * here. MPAndroidChart draws both y axes, with labels, by default.
     */
    private YAxis axisLeft = new YAxis();
    private YAxis axisRight = new YAxis();
    private float visibleXRange;
    private float lowestVisibleX;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // Grid, shadows, highlighting and zooming are not drawn or handled here, so these have no
    // effect.

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawHighlightArrow(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRange = maxXRange;
        invalidate();
    }

    /**
     * Moves the left edge to x, kept between 0 and the last full view.
     */
    public void moveViewToX(float x) {
        lowestVisibleX = Math.max(0f, Math.min(x, getSlotCount() - getVisibleSlots()));
        invalidate();
    }

    public int getLowestVisibleXIndex() {
        return (int) Math.ceil(lowestVisibleX);
    }

    private int getSlotCount() {
        return getData() == null ? 0 : getData().getXVals().size();
    }

    private float getVisibleSlots() {
        int count = getSlotCount();
        return (visibleXRange > 0 && visibleXRange < count) ? visibleXRange : count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null || getSlotCount() == 0) {
            return;
        }
        float max = 0;
        for (BarDataSet set : getData().getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        if (max <= 0) {
            max = 1;
        }

        float slot = getWidth() / getVisibleSlots();
        float textSize = 10 * getResources().getDisplayMetrics().scaledDensity;
        float bottom = xAxis.isDrawLabelsEnabled() ? getHeight() - textSize * 1.5f : getHeight();

        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : getData().getDataSets()) {
            List<BarEntry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float left = (entry.getXIndex() - lowestVisibleX) * slot + slot * 0.1f;
                // Negative values are drawn as zero-height bars here, whereas MPAndroidChart draws
                // them below the zero line.
                float top = bottom - bottom * Math.max(0f, entry.getVal()) / max;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, top, left + slot * 0.8f, bottom, paint);
            }
        }

        if (xAxis.isDrawLabelsEnabled()) {
            paint.setColor(0xff555555);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            List<String> labels = getData().getXVals();
            for (int i = 0; i < labels.size(); i++) {
                canvas.drawText(labels.get(i), (i - lowestVisibleX + 0.5f) * slot, getHeight() - textSize * 0.3f, paint);
            }
        }
    }
}
