/*
 * Builds and fills a data-usage screen inside an OverViewActivity: a doughnut chart of total
 * versus remaining, rows for refill, today, total and remaining, a scrollable bar chart of past
 * usage, a history list and a notification card. onCreateView sets up every view, hides the card,
 * then calls activity.refreshDataUsage(). The public setters (setDataUsageSummary, setBarChart,
 * setList, showNotifications) write results into those views, so they rely on rootView already
 * existing. Swipe-to-refresh calls activity.load(), and the spinner is stopped through a handler
 * post, either at once with no network or when finishRefresh is called.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.model.item.DataUsage;
import com.telreza.econnect.model.item.DataUsageComparator;
import com.telreza.econnect.model.item.DataUsageSummary;
import com.telreza.econnect.model.item.NotificationData;
import com.telreza.econnect.view.activity.main.ContactUsActivity;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.RefillActivity;
import com.telreza.econnect.view.adapter.DataUsageHistoryAdapter;
import com.telreza.econnect.view.adapter.helper.MyRecyclerListener;
import com.telreza.econnect.view.common.CustomChartValueFormat;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataUsageFragment extends Fragment implements MyRecyclerListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept so the setters can find child views later; any setter called before onCreateView
     * dereferences null.
     */
    private View rootView;
    /**
     * Index of the single pie data set, read back by setPieChart to compare old and new values.
     */
    public static final int PIE_CHART_TOTAL_INDEX = 0;
    /**
     * At most seven bars fit in view; older bars are reached through the prev and next buttons.
     */
    public static final int BAR_CHART_SHOW_COUNT = 7;
    private static final int CHART_ANIMATION_DURATION = 1000;
    private BarChart bar_chart;
    private PieChart pie_chart;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private OverViewActivity activity;
    private RecyclerView recyclerView;
    private Handler refresh_handler = new Handler();
    /**
     * Stops the spinner; posting it rather than calling setRefreshing directly defers the stop to
     * a later pass of the handler's message queue.
     */
    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshWidget.setRefreshing(false);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity, since later code calls
        // OverViewActivity methods on it.
        this.activity = (OverViewActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment_data_usage, container, false);

        CardView notification_card = rootView.findViewById(R.id.speed_limit_card);
        // Stays hidden until showNotifications receives a non-empty list.
        notification_card.setVisibility(View.GONE);


        pie_chart = rootView.findViewById(R.id.pie_chart);
        pie_chart.setDrawHoleEnabled(true);
        pie_chart.setHoleRadius(60f);
        pie_chart.setHoleColorTransparent(true);
        pie_chart.setRotationEnabled(false);
        pie_chart.setDescription("");
        pie_chart.setDrawSliceText(false);
        pie_chart.setTouchEnabled(false);

        // Each info row is an included layout whose children share the ids parameter_label and
        // parameter_value, so the row container is looked up first to reach the right child.
        TextView refillLabel = rootView.findViewById(R.id.info_refill).findViewById(R.id.parameter_label);
        refillLabel.setText(getText(R.string.labelRefill));
        TextView refillValue = rootView.findViewById(R.id.info_refill).findViewById(R.id.parameter_value);
        refillValue.setText(getText(R.string.statusInUsage));
        refillLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecj_green));
        refillValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecj_green));

        TextView todayLabel = rootView.findViewById(R.id.info_today).findViewById(R.id.parameter_label);
        todayLabel.setText(getText(R.string.labelToday));
        TextView todayValue = rootView.findViewById(R.id.info_today).findViewById(R.id.parameter_value);
        // Blank until setDataUsageSummary writes the figures.
        todayValue.setText("");
        TextView totalLabel = rootView.findViewById(R.id.info_total).findViewById(R.id.parameter_label);
        totalLabel.setText(getText(R.string.labelTotal));
        TextView totalValue = rootView.findViewById(R.id.info_total).findViewById(R.id.parameter_value);
        totalValue.setText("");
        TextView remainingLabel = rootView.findViewById(R.id.info_remaining).findViewById(R.id.parameter_label);
        remainingLabel.setText(getText(R.string.labelRemaining));
        TextView remainingValue = rootView.findViewById(R.id.info_remaining).findViewById(R.id.parameter_value);
        remainingValue.setText("");

        bar_chart = rootView.findViewById(R.id.bar_chart);
        bar_chart.setDescription("");
        bar_chart.getAxisRight().setEnabled(false);
        bar_chart.getAxisLeft().setEnabled(true);
        bar_chart.setDrawGridBackground(false);
        bar_chart.setDrawBarShadow(false);
        bar_chart.setEnabled(true);
        // Touch, zoom and tap highlight are all off, so the chart moves only through moveBarChart
        // from the two buttons.
        bar_chart.setTouchEnabled(false);
        bar_chart.setPinchZoom(false);
        bar_chart.setDoubleTapToZoomEnabled(false);
        bar_chart.setDrawHighlightArrow(false);
        bar_chart.setScaleEnabled(false);
        bar_chart.setHighlightPerTapEnabled(false);


        XAxis xAxis = bar_chart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setSpaceBetweenLabels(0);

        recyclerView = rootView.findViewById(R.id.data_usage_history);
        // The adapter starts with an empty list so the view can bind before setList supplies data.
        ArrayList<DataUsage> tempList = new ArrayList<DataUsage>();
        DataUsageHistoryAdapter adapter = new DataUsageHistoryAdapter(activity);
        adapter.setList(tempList);
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        // With nested scrolling off, the list does not scroll on its own inside its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Button next_button = rootView.findViewById(R.id.next_button);
        Button prev_button = rootView.findViewById(R.id.prev_button);

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shift is taken from the lowest visible index: with index 7 visible first,
                // next moves the view to 13.5 and prev to -0.5.
                moveBarChart(6.5f);
            }
        });
        prev_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveBarChart(-7.5f);
            }
        });

        mSwipeRefreshWidget = rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.brand_color, R.color.ecj_green);
        // Asks the host to load data; results arrive through the public setters below.
        activity.refreshDataUsage();
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped and an error shown, yet load() below still runs
        // in either case.
        if(!NetworkService.isConnected(activity)){
            // Removing any pending stop first keeps at most one endRefresh queued.
            refresh_handler.removeCallbacks(endRefresh);
            refresh_handler.postDelayed(endRefresh, 0);
            activity.alertConnectionError();
        }
        activity.load();
    }

    /**
     * Stops the swipe spinner by the same queued endRefresh used in onRefresh, for callers outside
     * this class once loading ends.
     */
    public void finishRefresh(){
        refresh_handler.removeCallbacks(endRefresh);
        refresh_handler.postDelayed(endRefresh, 0);
    }

    /**
     * Unboxes all three Booleans, so a null flag throws NullPointerException. The pie chart shows
     * only when isData and not isUsedUp. The refill row shows only when isInRefill. The remaining
     * row and total border show only when isData.
     */
    public void setDataUsageSummary(DataUsageSummary dataUsageSummary, Boolean isData, Boolean isInRefill, Boolean isUsedUp) {
        View refillContainer = rootView.findViewById(R.id.info_refill);
        View refillBorder = rootView.findViewById(R.id.info_refill_border);
        TextView todayValue = rootView.findViewById(R.id.info_today).findViewById(R.id.parameter_value);
        TextView totalValue = rootView.findViewById(R.id.info_total).findViewById(R.id.parameter_value);
        View remainingContainer = rootView.findViewById(R.id.info_remaining);
        View totalBorder = rootView.findViewById(R.id.info_total_border);
        TextView remainingValue = rootView.findViewById(R.id.info_remaining).findViewById(R.id.parameter_value);

        if (isData && !isUsedUp) {
            pie_chart.setVisibility(View.VISIBLE);
            setPieChart(dataUsageSummary);
        } else {
            pie_chart.setVisibility(View.GONE);
        }

        if (isInRefill) {
            refillContainer.setVisibility(View.VISIBLE);
            refillBorder.setVisibility(View.VISIBLE);
        } else {
            refillContainer.setVisibility(View.GONE);
            refillBorder.setVisibility(View.GONE);
        }
        // All three values are written even when their rows are hidden, so the text is current
        // when a row becomes visible again; each value is formatted with the usageMB string.
        todayValue.setText(String.format(getString(R.string.usageMB), dataUsageSummary.getToday()));
        totalValue.setText(String.format(getString(R.string.usageMB), dataUsageSummary.getTotal()));
        remainingValue.setText(String.format(getString(R.string.usageMB), dataUsageSummary.getRemaining()));

        if (isData) {
            totalBorder.setVisibility(View.VISIBLE);
            remainingContainer.setVisibility(View.VISIBLE);
        } else {
            totalBorder.setVisibility(View.GONE);
            remainingContainer.setVisibility(View.GONE);
        }
    }

    private void setPieChart(DataUsageSummary dataUsageSummary) {
        // This skips the redraw and animation when the total and the remaining value are both
        // unchanged. Entries 0 and 1 must stay the total and the remaining value for this check to
        // work. A non-numeric value throws NumberFormatException.
        if(pie_chart.getData() != null && pie_chart.getData().getDataSetByIndex(PIE_CHART_TOTAL_INDEX).getYValForXIndex(0) == Float.parseFloat(dataUsageSummary.getTotal())
                && pie_chart.getData().getDataSetByIndex(PIE_CHART_TOTAL_INDEX).getYValForXIndex(1) == Float.parseFloat(dataUsageSummary.getRemaining())){
            return;
        }
        // Entry 0 is the total and entry 1 the remaining value, the order the check above reads
        // them back in.
        pie_chart.setData(createPieChartData(Float.parseFloat(dataUsageSummary.getTotal()), Float.parseFloat(dataUsageSummary.getRemaining())));
        pie_chart.invalidate();
        pie_chart.animateXY(CHART_ANIMATION_DURATION, CHART_ANIMATION_DURATION);
        pie_chart.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first notification is shown. Its button goes to top-up when forData is true,
     * otherwise to RefillActivity when forDaily is true, otherwise to ContactUsActivity; forData
     * wins if both are true. An empty list hides the card.
     */
    public void showNotifications(ArrayList<NotificationData> notifications) {
        final CardView notification_card = rootView.findViewById(R.id.speed_limit_card);

        if (notifications.size() > 0) {
            final NotificationData notification = notifications.get(0);
            notification_card.setVisibility(View.VISIBLE);
            TextView notification_message = rootView.findViewById(R.id.notification_message);
            notification_message.setText(notification.getMessage());
            Button button = rootView.findViewById(R.id.notification_button);
            button.setText(notification.getButtonLabel());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (notification.forData()) {
                        activity.toTopUp();
                    } else if (notification.forDaily()) {
                        activity.move(RefillActivity.class);
                    } else {
                        activity.move(ContactUsActivity.class);
                    }
                }
            });
        } else {
            notification_card.setVisibility(View.GONE);
        }
    }


    /**
     * Bars come from createBarChartData in ascending comparator order, so moving to x = size puts
     * the last bars in view: with 30 entries the view moves to 30 and shows the final seven. The
     * range limit is set after setData so it acts on the new data.
     */
    public void setBarChart(ArrayList<DataUsage> dataUsage){
        bar_chart.setData(createBarChartData(dataUsage));
        bar_chart.animateY(CHART_ANIMATION_DURATION, Easing.EasingOption.EaseInSine);
        bar_chart.setVisibleXRangeMaximum(BAR_CHART_SHOW_COUNT);
        bar_chart.moveViewToX(dataUsage.size());
        bar_chart.invalidate();
    }

    /**
     * Shifts relative to the lowest visible bar index rather than to an absolute position.
     */
    public void moveBarChart(float amount){
        int min = bar_chart.getLowestVisibleXIndex();
        bar_chart.moveViewToX(min + amount);
    }


    /**
     * Sorts a copy, leaving the caller's list in its order, then reverses it, so the list runs
     * opposite to the bar chart, which uses the same comparator unreversed. isDaily picks the
     * title and is unboxed, so null throws NullPointerException.
     */
    public void setList(ArrayList<DataUsage> dataUsageProfile, Boolean isDaily) {
        DataUsageHistoryAdapter adapter = (DataUsageHistoryAdapter) recyclerView.getAdapter();
        TextView titleLabel = rootView.findViewById(R.id.daily_data_title);
        titleLabel.setText( (isDaily) ? R.string.header_data_usage_gte_history : R.string.header_data_usage_history);

        ArrayList<DataUsage> listCopy = new ArrayList<DataUsage>(dataUsageProfile);
        Collections.sort(listCopy, new DataUsageComparator());
        Collections.reverse(listCopy);

        adapter.setList(listCopy);
        adapter.notifyDataSetChanged();
    }

    /**
     * Required by MyRecyclerListener; the body is empty, so a row click has no effect here.
     */
    @Override
    public void onRecyclerClicked(View view, int position) {

    }

    /**
     * Also required by MyRecyclerListener; a long press has no effect either.
     */
    @Override
    public void onRecyclerLongPressed(View view, int position) {

    }


    /**
     * Labels, entries and colours line up by position: index 0 is total usage and index 1 is
     * remaining. The data-level setDrawValues(false) runs after the data set's setDrawValues(true)
     * and applies to every set, so no values are drawn on the slices.
     */
    private PieData createPieChartData(float total, float remaining) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        xVals.add(getString(R.string.labelTotalUsage));
        xVals.add(getString(R.string.labelRemaining));


        yVals.add(new Entry(total, 0));
        yVals.add(new Entry(remaining, 1));

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(1f);

        colors.add(ContextCompat.getColor(getActivity(), R.color.total_color));
        colors.add(ContextCompat.getColor(getActivity(), R.color.remaining_color));

        dataSet.setColors(colors);
        dataSet.setDrawValues(true);

        PieData pieData = new PieData(xVals, dataSet);
        pieData.setValueFormatter(new CustomChartValueFormat());
        pieData.setDrawValues(false);

        return pieData;
    }


    /**
     * Sorts a copy with DataUsageComparator and gives each entry its position as x index, so three
     * records become bars 0, 1 and 2 with date labels at the same indexes. Each amount goes
     * through Float.parseFloat, so a non-numeric amount throws NumberFormatException.
     */
    private BarData createBarChartData(ArrayList<DataUsage> dataUsage){

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();

        List<DataUsage> listCopy = new ArrayList<DataUsage>(dataUsage);
        Collections.sort(listCopy, new DataUsageComparator());

        int count = 0;
        for(DataUsage usage: listCopy){
            labels.add(usage.getUsageSimpleDate(activity));
            barEntries.add(new BarEntry(Float.parseFloat(usage.getAmount()), count));
            count++;
        }

        BarDataSet dataSet = new BarDataSet(barEntries, getString(R.string.labelUsage));
        dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.daily_usage_color));
        dataSets.add(dataSet);
        return new BarData(labels, dataSets);
    }
}
