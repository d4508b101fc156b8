/*
 * Stand-in for MPAndroidChart 2.x's pie chart view, which no registry serves here: draws one plain
 * arc per entry of the first data set in its colour, as a ring when the hole is on (the hole is
 * always transparent).
 */

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean drawHole = true;
    private float holeRadius = 50f;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /**
     * Percent of the chart's radius.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColorTransparent(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawSliceText(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null) {
            return;
        }
        PieDataSet set = getData().getDataSetByIndex(0);
        List<Entry> entries = set.getYVals();
        float sum = 0;
        for (Entry entry : entries) {
            sum += Math.abs(entry.getVal());
        }
        if (sum <= 0) {
            return;
        }

        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float inset = 0;
        if (drawHole) {
            float ring = radius * (100f - holeRadius) / 100f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            inset = ring / 2f;
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        RectF oval = new RectF(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);

        // Slices go clockwise from the top.
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.abs(entries.get(i).getVal()) / sum;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, !drawHole, paint);
            angle += sweep;
        }
    }
}
