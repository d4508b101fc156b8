/*
 * Fills the "My SIM Info" tab of OverViewActivity with the SIM summary, a data-usage card with an
 * optional pie chart, expiry and top-up deadline rows, a notification card, an APN alert and a
 * usage history list. onCreateView inflates the layout, labels each row, blanks its values and
 * then asks the activity to refresh, so the activity fills the page afterwards through the public
 * setters. Every setter finds its views through rootView, which is only assigned in onCreateView,
 * so none of them may run before the view exists. A pull-to-refresh goes through onRefresh to
 * activity.load(). The spinner is stopped by posting endRefresh, either at once when offline or
 * when finishRefresh is called.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.telreza.econnect.model.item.DataUsageSummary;
import com.telreza.econnect.model.item.History;
import com.telreza.econnect.model.item.NotificationData;
import com.telreza.econnect.view.activity.main.ContactUsActivity;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.RefillActivity;
import com.telreza.econnect.view.activity.start.SetTheAPNActivity;
import com.telreza.econnect.view.adapter.HistoryAdapter;
import com.telreza.econnect.view.common.CustomChartValueFormat;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

/**
 * Fragment on the Main Page ("My SIM Info" tab)
 */
public class MySIMInfoFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Length in milliseconds of the pie chart animation, used for both the X and Y axes in
     * setPieChart.
     */
    private static final int CHART_ANIMATION_DURATION = 1000;
    /**
     * Index of the data set that setPieChart reads back; createPieChartData builds chart data
     * holding a single data set, so 0 is the only index that exists.
     */
    public static final int PIE_CHART_TOTAL_INDEX = 0;

    /**
     * Assigned in onCreateView and used by every setter to look up its views.
     */
    private View rootView;
    /**
     * Host activity, cast in onAttach; it receives the refresh, navigation and top-up calls this
     * fragment makes.
     */
    private OverViewActivity activity;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the fragment;
     * it only ever runs endRefresh.
     */
    private Handler refresh_handler = new Handler();
    private RecyclerView recyclerView;
    /**
     * Its current data is compared in setPieChart so that unchanged values are not redrawn.
     */
    private PieChart pie_chart;

    /**
     * Called when an activity attaches a fragment
     *
     * @param activity  activity that the fragment attaches
     */
    public void onAttach(Activity activity){
        // Throws ClassCastException under any other activity, since the fragment calls
        // OverViewActivity methods throughout.
        this.activity = (OverViewActivity)activity;
        super.onAttach(activity);
    }

    /**
     * Called to have the fragment instantiate its user interface view
     *
     * @param inflater   LayoutInflater object that is used to inflate views
     * @param container  Container where the fragment is inserted in
     * @param savedInstanceState Bundle with the data
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.main_fragment_my_sim_info, container, false);

        // The notification card stays hidden until showNotifications receives at least one entry.
        CardView speed_limit_card = rootView.findViewById(R.id.speed_limit_card);
        speed_limit_card.setVisibility(View.GONE);

        // Summary Content
        TextView info_msisdn_label = rootView.findViewById(R.id.info_msisdn)
                .findViewById(R.id.parameter_label);
        // Each row layout contains the same parameter_label / parameter_value pair, so the row is
        // found first and the child lookup is scoped to that row.
        info_msisdn_label.setText(getText(R.string.labelMSISDN));

        TextView info_serial_label = rootView.findViewById(R.id.info_serial)
                .findViewById(R.id.parameter_label);
        info_serial_label.setText(getText(R.string.labelSerial));

        TextView info_plan_label = rootView.findViewById(R.id.info_plan)
                .findViewById(R.id.parameter_label);
        info_plan_label.setText(getText(R.string.labelPlan));

        // Blanks the three summary values until the activity supplies real ones.
        setSummary("", "", "");

        // DataUsageSummary
        pie_chart = rootView.findViewById(R.id.pie_chart);
        pie_chart.setDrawHoleEnabled(true);
        // The hole radius is a percentage of the chart radius, so the slices form a ring 40
        // percent of the radius thick.
        pie_chart.setHoleRadius(60f);
        pie_chart.setHoleColorTransparent(true);
        pie_chart.setRotationEnabled(false);
        pie_chart.setDescription("");
        // Slice labels are hidden and touch is disabled below, so the chart only displays and
        // cannot be highlighted.
        pie_chart.setDrawSliceText(false);
        pie_chart.setTouchEnabled(false);

        TextView info_refill_label = rootView.findViewById(R.id.info_refill)
                .findViewById(R.id.parameter_label);
        info_refill_label.setText(getText(R.string.labelRefill));
        TextView info_refill_value = rootView.findViewById(R.id.info_refill)
                .findViewById(R.id.parameter_value);
        // The refill row keeps this fixed status text in green; setDataUsageSummary only toggles
        // its visibility.
        info_refill_value.setText(getText(R.string.statusInUsage));
        info_refill_label.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecj_green));
        info_refill_value.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecj_green));

        TextView info_today_label = rootView.findViewById(R.id.info_today)
                .findViewById(R.id.parameter_label);
        info_today_label.setText(getText(R.string.labelToday));
        TextView info_today_value = rootView.findViewById(R.id.info_today)
                .findViewById(R.id.parameter_value);
        // Today, total, remaining, expiry and deadline values start empty and are filled later by
        // setDataUsageSummary and setExpiryDate.
        info_today_value.setText("");

        TextView info_total_label = rootView.findViewById(R.id.info_total)
                .findViewById(R.id.parameter_label);
        info_total_label.setText(getText(R.string.labelTotal));
        TextView info_total_value = rootView.findViewById(R.id.info_total)
                .findViewById(R.id.parameter_value);
        info_total_value.setText("");

        TextView info_remaining_label = rootView.findViewById(R.id.info_remaining)
                .findViewById(R.id.parameter_label);
        info_remaining_label.setText(getText(R.string.labelRemaining));
        TextView info_remaining_value = rootView.findViewById(R.id.info_remaining)
                .findViewById(R.id.parameter_value);
        info_remaining_value.setText("");

        TextView info_expire_label = rootView.findViewById(R.id.info_expiry_date)
                .findViewById(R.id.parameter_label);
        info_expire_label.setText(getText(R.string.labelPlanExpirationDate));
        TextView info_expire_value = rootView.findViewById(R.id.info_expiry_date)
                .findViewById(R.id.parameter_value);
        info_expire_value.setText("");

        TextView info_deadline_label = rootView.findViewById(R.id.info_deadline)
                .findViewById(R.id.parameter_label);
        info_deadline_label.setText(getText(R.string.labelTopUpDeadline));
        TextView info_deadline_value = rootView.findViewById(R.id.info_deadline)
                .findViewById(R.id.parameter_value);
        info_deadline_value.setText("");

        // History List
        recyclerView = rootView.findViewById(R.id.history_list);
        // The adapter starts with an empty list; setList later hands the real history to this same
        // adapter.
        ArrayList<History> historyList = new ArrayList<History>();
        HistoryAdapter historyAdapter = new HistoryAdapter(activity);
        historyAdapter.setList(historyList);
        recyclerView.setAdapter(historyAdapter);

        recyclerView.setEnabled(false);
        // The list takes no part in nested scrolling, and setHasFixedSize(false) lets its size
        // follow the number of rows.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // Refresh Controller
        mSwipeRefreshWidget = rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // The refresh spinner cycles through these two colours.
        mSwipeRefreshWidget.setColorSchemeResources(R.color.brand_color, R.color.ecj_green);

        // APN
        Button install_btn = rootView.findViewById(R.id.alert_apn).findViewById(R.id.install_apn);
        // Opens the APN setup screen through the activity.
        install_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("e", "APN Button");
                try {
                    activity.move(SetTheAPNActivity.class);
                }catch(Exception e){
                }
            }
        });

        // Refresh List
        activity.refreshMySIMInfo();

        // refreshMySIMInfo above runs only after rootView, pie_chart, recyclerView and
        // mSwipeRefreshWidget are assigned, so any setter it leads to can already find its views.
        return rootView;
    }

    /**
     * When user pulls down the list to refresh
     */
    public void onRefresh(){
        // When offline the spinner is stopped and a connection error is shown; activity.load()
        // below still runs in both cases.
        if( !NetworkService.isConnected(activity) ){
            // If offline, just finish the refresh controller
            refresh_handler.removeCallbacks(endRefresh);
            // Removing first keeps at most one endRefresh pending; a delay of 0 still defers the
            // stop until the current message has finished.
            refresh_handler.postDelayed(endRefresh, 0);

            // alert showing the error
            activity.alertConnectionError();
        }

        // Refresh list
        activity.load();
    }

    /**
     * Finish refresh controller
     */
    public void finishRefresh(){
        // Same remove-then-post pattern as the offline path of onRefresh, so repeated calls queue
        // a single stop.
        refresh_handler.removeCallbacks(endRefresh);
        refresh_handler.postDelayed(endRefresh, 0);
    }

    /**
     * Makes APN alert visible / clickable
     */
    public void setApnAlertVisibility(boolean isVisible){
        // GONE also removes the alert from the layout, so the content below moves up.
        rootView.findViewById(R.id.alert_apn).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Executed when finishing refreshing
     */
    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            // mSwipeRefreshWidget is assigned in onCreateView, so this must not be posted before
            // the view exists.
            mSwipeRefreshWidget.setRefreshing(false);
        }
    };

    /**
     * Set data to the top container in the page
     *
     * @param msisdn  MSISDN
     * @param serial Serial Number
     * @param planName Plan Name
     */
    public void setSummary(String msisdn, String serial, String planName){
        // Values go into the parameter_value child of the same rows that onCreateView labelled;
        // empty strings clear them.
        TextView info_msisdn_value = rootView.findViewById(R.id.info_msisdn)
                .findViewById(R.id.parameter_value);
        info_msisdn_value.setText(msisdn);

        TextView info_serial_value = rootView.findViewById(R.id.info_serial)
                .findViewById(R.id.parameter_value);
        info_serial_value.setText(serial);

        TextView info_plan_value = rootView.findViewById(R.id.info_plan)
                .findViewById(R.id.parameter_value);
        info_plan_value.setText(planName);
    }

    /**
     * Set the contents of the card containing today / total / remaining usage
     *
     * @param dataUsageSummary  Summary of usage data
     * @param showPieChart Should the pie chart displayed
     * @param showRefill Should the refill visible
     * @param isUnlimited Flag that hides the pie chart even if it should be displayed
     */
    public void setDataUsageSummary(DataUsageSummary dataUsageSummary, Boolean showPieChart, Boolean showRefill, Boolean isUnlimited){
        View info_refill;
        View info_refill_border;
        TextView info_today_value;
        TextView info_total_value;
        View info_remaining;
        View info_total_border;
        TextView info_remaining_value;

        info_refill = rootView.findViewById(R.id.info_refill);
        info_refill_border = rootView.findViewById(R.id.info_refill_border);
        info_today_value = rootView.findViewById(R.id.info_today)
                .findViewById(R.id.parameter_value);
        info_total_value = rootView.findViewById(R.id.info_total)
                .findViewById(R.id.parameter_value);
        info_remaining = rootView.findViewById(R.id.info_remaining);
        info_total_border = rootView.findViewById(R.id.info_total_border);
        info_remaining_value = rootView.findViewById(R.id.info_remaining)
                .findViewById(R.id.parameter_value);

        // The chart needs showPieChart true and isUnlimited false; for example showPieChart true
        // with isUnlimited true hides the chart, while the total border and remaining row further
        // down stay shown because they depend on showPieChart alone. The Boolean arguments are
        // unboxed, so null throws NullPointerException.
        if(showPieChart && !isUnlimited){
            pie_chart.setVisibility(View.VISIBLE);
            // setPieChart runs before the text rows are filled, so if it throws on unparsable
            // total or remaining text, the today, total and remaining texts keep their old values.
            setPieChart(dataUsageSummary);
        }else{
            pie_chart.setVisibility(View.GONE);
        }

        if(showRefill) {
            info_refill.setVisibility(View.VISIBLE);
            info_refill_border.setVisibility(View.VISIBLE);
        }else{
            info_refill.setVisibility(View.GONE);
            info_refill_border.setVisibility(View.GONE);
        }

        // The summary values go into the usageMB format as they are; only setPieChart parses total
        // and remaining.
        info_today_value.setText(String.format(getString(R.string.usageMB), dataUsageSummary.getToday()));
        info_total_value.setText(String.format(getString(R.string.usageMB), dataUsageSummary.getTotal()));
        info_remaining_value.setText(String.format(getString(R.string.usageMB), dataUsageSummary.getRemaining()));

        if(showPieChart) {
            info_total_border.setVisibility(View.VISIBLE);
            info_remaining.setVisibility(View.VISIBLE);
        }else{
            info_total_border.setVisibility(View.GONE);
            info_remaining.setVisibility(View.GONE);
        }
    }

    /**
     * Set usages to a chart
     *
     * @param dataUsageSummary  Summary of usage data
     */
    private void setPieChart(DataUsageSummary dataUsageSummary) {
        // Skips rebuilding and animating when the stored total and remaining value equal the new
        // ones. Float.parseFloat throws on null or non-numeric text.
        if(pie_chart.getData() != null
           && pie_chart.getData().getDataSetByIndex(PIE_CHART_TOTAL_INDEX).getYValForXIndex(0) == Float.parseFloat(dataUsageSummary.getTotal())
           && pie_chart.getData().getDataSetByIndex(PIE_CHART_TOTAL_INDEX).getYValForXIndex(1) == Float.parseFloat(dataUsageSummary.getRemaining())){
            // don't animate if the data isn't updated
            return;
        }

        // generate data for a chart
        PieData pieChartData = createPieChartData( 
                Float.parseFloat(dataUsageSummary.getTotal()),
                Float.parseFloat(dataUsageSummary.getRemaining()));

        // Apply Data to the Pie chart
        pie_chart.setData(pieChartData);
        // invalidate redraws with the new data, then animateXY replays both axes over
        // CHART_ANIMATION_DURATION.
        pie_chart.invalidate();

        // make an animation
        pie_chart.animateXY(CHART_ANIMATION_DURATION, CHART_ANIMATION_DURATION);
        // Leaves the chart shown once new data has been applied.
        pie_chart.setVisibility(View.VISIBLE);
    }

    /**
     * Set expiry date and deadline for topup
     *
     * @param expiryDateString    Plan expiry date
     * @param deadlineString      Deadline for top-up
     * @param isPassed Flag that indicates if the deadline is passed
     * @param isUnlimited Flag that indicates if the plan is unlimited or not
     * @param deadline Days for deadline
     * @param deadlineDateString Formatted date for top-up deadline
     */
    public void setExpiryDate(String expiryDateString, String deadlineString, Boolean isPassed, Boolean isUnlimited, int deadline, String deadlineDateString){
        TextView info_expire_date = rootView.findViewById(R.id.info_expiry_date)
                .findViewById(R.id.parameter_value);
        // The expiry text is always set as given; only the deadline row depends on the flags.
        info_expire_date.setText(expiryDateString);
        // With isPassed and isUnlimited both false, the computed deadline text is shown; if either
        // is true, deadlineString is shown as is under the alternative label. deadline and
        // deadlineDateString are read only in the first branch, deadlineString only in the second.
        if(!isPassed && !isUnlimited) {
            TextView info_deadline_label = rootView.findViewById(R.id.info_deadline)
                    .findViewById(R.id.parameter_label);
            // The label is set again here because the other branch may have replaced it on an
            // earlier call.
            info_deadline_label.setText(getText(R.string.labelTopUpDeadline));
            TextView info_deadline = rootView.findViewById(R.id.info_deadline)
                    .findViewById(R.id.parameter_value);
            String deadlineFormat = (String) activity.getResources().getText(R.string.top_up_deadline);
            // The format receives deadline twice followed by deadlineDateString, so its
            // placeholders consume arguments in that order.
            info_deadline.setText(String.format(deadlineFormat,deadline,deadline,deadlineDateString));
        }else{
            TextView info_deadline_label = rootView.findViewById(R.id.info_deadline)
                    .findViewById(R.id.parameter_label);
            info_deadline_label.setText(getText(R.string.labelTopUpDeadlineWithFormat));
            TextView info_deadline = rootView.findViewById(R.id.info_deadline)
                    .findViewById(R.id.parameter_value);
            info_deadline.setText(deadlineString);
        }
    }

    /**
     * Show notification card
     *
     * @param notifications    List of notification texts
     */
    public void showNotifications(ArrayList<NotificationData> notifications){
        CardView speed_limit_card = rootView.findViewById(R.id.speed_limit_card);
        // Only the first notification is shown; an empty list hides the card.
        if(notifications.size() > 0){
            // Declared final so the click listener can capture it; each call installs a new
            // listener that replaces the previous one.
            final NotificationData notification = notifications.get(0);
            speed_limit_card.setVisibility(View.VISIBLE);
            TextView notification_message = rootView.findViewById(R.id.notification_message);
            notification_message.setText(notification.getMessage());
            Button notification_button = rootView.findViewById(R.id.notification_button);
            notification_button.setText(notification.getButtonLabel());
            notification_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order, so a notification with forData true opens top-up even
                    // if forDaily is also true; one matching neither opens the contact screen.
                    if(notification.forData()){
                        activity.toTopUp();
                    }else if(notification.forDaily()){
                        activity.move(RefillActivity.class);
                    }else{
                        activity.move(ContactUsActivity.class);
                    }
                }
            });
        }else{
            speed_limit_card.setVisibility(View.GONE);
        }
    }

    /**
     * Set usage history to the list
     *
     * @param historyList    List of history data
     */
    public void setList(ArrayList<History> historyList){
        // The adapter was installed in onCreateView, so the cast holds; notifyDataSetChanged
        // rebinds every row.
        HistoryAdapter adapter = (HistoryAdapter)recyclerView.getAdapter();
        adapter.setList(historyList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one data set with two entries, total at x index 0 and remaining at x index 1, the
     * indexes setPieChart compares against. Slice sizes follow the ratio of the two values; for
     * example total 150 and remaining 50 give slices of 75 and 25 percent of the ring.
     */
    private PieData createPieChartData(float totalValue,float remainingValue) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Labels, entries and colours are added in the same order, so position 0 is total and
        // position 1 is remaining in all three lists.
        xVals.add(getString(R.string.labelTotalUsage));
        xVals.add(getString(R.string.labelRemaining));

        yVals.add(new Entry(totalValue, 0));
        yVals.add(new Entry(remainingValue, 1));

        PieDataSet dataSet = new PieDataSet(yVals, "");

        // Sets a small gap between slices and a small highlight shift.
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(1f);

        colors.add(ContextCompat.getColor(getActivity(), R.color.total_color));
        colors.add(ContextCompat.getColor(getActivity(), R.color.remaining_color));
        dataSet.setColors(colors);

        dataSet.setDrawValues(true);

        PieData pieChartData = new PieData(xVals, dataSet);
        pieChartData.setValueFormatter(new CustomChartValueFormat());
        // Applies to every data set in the chart data, so slice values are not drawn despite the
        // data set setting above; the formatter only matters once drawing is turned on.
        pieChartData.setDrawValues(false);

        return  pieChartData;
    }
}
