/*
 * Lists refill plans in a RecyclerView inside a pull-to-refresh layout hosted by RefillActivity.
 * The adapter starts with an empty list. The activity later fills it through setList and stops the
 * spinner through finishRefresh. Tapping a plan first checks connectivity, then hands the matching
 * entry of the shared CurrentSIM refills list to the activity and starts its buy flow. A pull
 * calls activity.load.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.view.activity.main.RefillActivity;
import com.telreza.econnect.view.adapter.AvailablePlanAdapter;

import java.util.ArrayList;

public class RefillFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /*
    Variables
     */

    private CurrentSIM sim = CurrentSIM.getInstance();
    /**
     * Captured in onAttach by casting the host, so attaching this fragment to any other activity
     * throws ClassCastException there.
     */
    private RefillActivity activity;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView recyclerView;

    /**
     * endRefresh is a single shared instance, so removeCallbacks can cancel a pending stop before
     * a new one is posted. The handler uses the looper of the thread that creates the fragment.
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
        this.activity = (RefillActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.main_fragment_refill, container, false);

        recyclerView = rootView.findViewById(R.id.available_plans);

        ArrayList<AvailablePlan> list = new ArrayList<>();

        // The click handler casts the row view's tag to int and uses it as an index into
        // sim.refills, not into the adapter's own list, so that list and the rows shown must stay
        // in the same order.
        AvailablePlanAdapter adapter = new AvailablePlanAdapter(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selection is only made while online; otherwise the activity shows its
                // connection error and nothing is selected.
                if(!NetworkService.isConnected(activity)) {
                    activity.alertConnectionError();
                    return;
                }

                activity.setSelectItem(sim.refills.get((int) view.getTag()));

                activity.onBuyPressed();

            }
        });
        adapter.setList(list);
        recyclerView.setAdapter(adapter);

        // The list does not scroll by itself and may change height as plans arrive, so it is laid
        // out as a plain vertical list inside the refresh layout.
        recyclerView.setEnabled(false);
        recyclerView.setNestedScrollingEnabled(false); // Disable scrolling of recycle view.
        recyclerView.setHasFixedSize(false); // When Changing list, then section have variable size.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);



        //Setup Swipe refresh layout and the progress circle.
        mSwipeRefreshWidget = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pulls are delivered to onRefresh on this fragment.
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.brand_color, R.color.ecj_green);



        return rootView;
    }


    /*
    Refresh list
     */
    @Override
    public void onRefresh() {

        // Offline, the spinner is stopped through the handler. A delay of 0 still defers the stop
        // until after the current call returns instead of running it inline.
        if (!NetworkService.isConnected(activity)) {
            refresh_handler.removeCallbacks(endRefresh);
            refresh_handler.postDelayed(endRefresh, 0);

            activity.alertConnectionError();
        }

        // Reached both online and offline. Nothing here stops the spinner after a load, so that is
        // left to a call to finishRefresh.
        activity.load();
    }
    /**
     * Cancels any pending stop before posting a new one, so several quick calls end the spinner
     * once.
     */
    public void finishRefresh(){
        refresh_handler.removeCallbacks(endRefresh);
        refresh_handler.postDelayed(endRefresh, 0);
    }

    /**
     * Replaces the adapter's data and redraws every row. recyclerView is only assigned in
     * onCreateView, so an earlier call throws NullPointerException.
     */
    public void setList(ArrayList<AvailablePlan> list) {
        AvailablePlanAdapter adapter = (AvailablePlanAdapter) recyclerView.getAdapter();
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }


}
