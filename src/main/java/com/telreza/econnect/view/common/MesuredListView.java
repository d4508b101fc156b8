/*
 * List view whose measured height is the sum of its rows' heights plus dividers, unless the parent
 * gives it an exact height.
 */
package com.telreza.econnect.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MesuredListView extends ListView {

    /**
     * Only this many rows are measured, so later rows add no height.
     */
    private static final int MAX_SIZE = 99;

    public MesuredListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int adjustedHeight = heightMeasureSpec;

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int maxHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With an exact height, the size from the standard measure is kept as it is.
        if (heightMode == MeasureSpec.EXACTLY) {
            adjustedHeight = this.getMeasuredHeight();
        } else {
            int computedMaxHeightSize = 0;

            final ListAdapter adapter = this.getAdapter();
            if (adapter != null && !adapter.isEmpty()) {
                final int maxCount = adapter.getCount();

                // Number of measured items, capped at MAX_SIZE
                int i = 0;
                for (; i < maxCount; i++) {

                    if (i >= MAX_SIZE) {
                        break;
                    }

                    // Each row view is built fresh, without a recycled view, only so it can be
                    // measured.
                    final View view = adapter.getView(i, null, this);

                    if (view instanceof ViewGroup) {
                        // List-style wrap-content params let each row report its natural size.
                        view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }

                    view.measure(widthMeasureSpec, heightMeasureSpec);
                    computedMaxHeightSize += view.getMeasuredHeight();
                }

                // One divider is counted per measured row, so 3 rows of 40 px with 2 px dividers
                // give 126 px.
                computedMaxHeightSize += this.getDividerHeight() * i;
            }

            // Under an AT_MOST limit the total is capped, so 126 px against a limit of 100 px
            // gives 100 px; an UNSPECIFIED mode keeps the full total.
            if (heightMode == MeasureSpec.AT_MOST
                    && computedMaxHeightSize > maxHeightSize) {
                adjustedHeight = maxHeightSize;
            } else {
                adjustedHeight = computedMaxHeightSize;
            }
        }

        this.setMeasuredDimension(this.getMeasuredWidth(), adjustedHeight);
    }
}
