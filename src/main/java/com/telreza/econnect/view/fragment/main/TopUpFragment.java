/*
 * Lists top-up plans for the current SIM in a pull-to-refresh RecyclerView hosted by
 * OverViewActivity, with a payment description above them. At view creation the adapter starts
 * empty and the fragment calls activity.refreshTopUp. The activity supplies plans through setList
 * and the description through setSummary, and ends the spinner through finishRefresh. Tapping a
 * plan first checks connectivity, then passes the matching entry of CurrentSIM.available_plans to
 * the activity and starts its buy flow.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.adapter.AvailablePlanAdapter;

import java.util.ArrayList;

public class TopUpFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /*
    Variables
     */

    private CurrentSIM sim = CurrentSIM.getInstance();
    /**
     * Captured in onAttach by casting the host, so any host other than OverViewActivity throws
     * ClassCastException there.
     */
    private OverViewActivity activity;


    /**
     * Kept so setSummary can find the description view after creation.
     */
    private View rootView;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView recyclerView;

    /**
     * One shared endRefresh instance lets removeCallbacks cancel a pending stop before the next is
     * posted.
     */
    private Handler refresh_handler = new Handler();
    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshWidget.setRefreshing(false);
        }
    };

    /*
    Android life-cycle
     */

    @Override
    public void onAttach(Activity activity) {
        this.activity = (OverViewActivity) activity;
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.main_fragment_top_up, container, false);

        recyclerView = rootView.findViewById(R.id.available_plans);

        ArrayList<AvailablePlan> list = new ArrayList<>();

        // The view tag, cast to int, indexes sim.available_plans rather than the adapter's list,
        // so both must list plans in the same order.
        AvailablePlanAdapter adapter = new AvailablePlanAdapter(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline taps show the activity's connection error and select nothing.
                if(!NetworkService.isConnected(activity)){
                    activity.alertConnectionError();
                    return;
                }

                activity.setSelectItem(sim.available_plans.get((int) view.getTag()));

                activity.onBuyPressed();
            }
        });
        adapter.setList(list);
        recyclerView.setAdapter(adapter);

        // Scrolling is left to the surrounding layout, and the list height may vary as plans are
        // set.
        recyclerView.setEnabled(false);
        recyclerView.setNestedScrollingEnabled(false); // Disable scrolling of recycle view.
        recyclerView.setHasFixedSize(false); // When Changing list, then section have variable size.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);



        //Setup Swipe refresh layout and the progress circle.
        mSwipeRefreshWidget = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pulls are routed to onRefresh here.
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.brand_color, R.color.ecj_green);

        //Call actions
        activity.refreshTopUp();

        // refreshTopUp is called only after recyclerView and mSwipeRefreshWidget are assigned, so
        // setList, setSummary or finishRefresh triggered from it find their views.
        return rootView;
    }


    /*
    Refresh list
     */
    @Override
    public void onRefresh() {

        // Offline, the spinner is stopped through the handler, and the 0 delay still defers the
        // stop until this call returns.
        if (!NetworkService.isConnected(activity)) {
            refresh_handler.removeCallbacks(endRefresh);
            refresh_handler.postDelayed(endRefresh, 0);

            activity.alertConnectionError();
        }

        // Called whether online or not. Stopping the spinner after a load is left to
        // finishRefresh.
        activity.load();
    }
    /**
     * Cancels any pending stop and posts one, so repeated calls end the spinner once.
     */
    public void finishRefresh(){
        refresh_handler.removeCallbacks(endRefresh);
        refresh_handler.postDelayed(endRefresh, 0);
    }

    /*
    Setter/Getter
     */

    public void setList(ArrayList<AvailablePlan> list) {
        // Replaces the adapter data and redraws all rows; recyclerView is null before
        // onCreateView.
        AvailablePlanAdapter adapter = (AvailablePlanAdapter) recyclerView.getAdapter();
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The resource text is used as a format pattern with the arguments amount, amount, period.
     * With amount 500 and period "month", a pattern using %1$d, %2$d and %3$s receives 500, 500
     * and month. A %d placed where period goes would throw IllegalFormatConversionException.
     */
    public void setSummary(int amount, String period) {
        ((TextView) rootView.findViewById(R.id.payment_description)).setText(String.format((String) activity.getResources().getText(R.string.top_up_description), amount, amount, period));
    }


}
