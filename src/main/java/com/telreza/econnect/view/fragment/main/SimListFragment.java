/*
 * Shows the registered SIMs in a RecyclerView and passes user actions to the host SimListActivity.
 * A tap logs in with the SIM at that position, and a long press asks to remove it. Three floating
 * buttons start registration by camera, from the inserted SIM card, or by hand. The first data
 * comes from activity.sim_list when the view is created, and later changes arrive through setList.
 * The fragment serves as the adapter's MyRecyclerListener, so row events come back through
 * onRecyclerClicked and onRecyclerLongPressed.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telreza.econnect.R;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.main.SimListActivity;
import com.telreza.econnect.view.adapter.SIMListAdapter;
import com.telreza.econnect.view.adapter.helper.MyRecyclerListener;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

public class SimListFragment extends Fragment implements MyRecyclerListener {


    /*
        Variables
        */

    private SimListActivity activity;

    /**
     * Stored so setList can read the adapter back from it after creation.
     */
    private RecyclerView recyclerView;


    /*
    Android life-cycle
     */

    @Override
    public void onAttach(Activity activity) {
        this.activity = (SimListActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.start_fragment_select_sim, container, false);

        /* Setup the list */
        recyclerView = rootView.findViewById(R.id.selectSIMList);
        // Passing this makes the fragment's two listener methods the adapter's row callbacks.
        SIMListAdapter adapter = new SIMListAdapter(activity, this);
        // Depends on onAttach having already stored the activity, which the fragment lifecycle
        // ensures before onCreateView.
        adapter.setList(activity.sim_list.getList());
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        recyclerView.setNestedScrollingEnabled(false); // Disable scrolling of recycle view.
        recyclerView.setHasFixedSize(false); // When Changing list, then section have variable size.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        /* Setup the dynamic animations*/
        // The default animator is referred to the DefaultItemAnimator
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Animates row inserts and removals when the list changes.
        recyclerView.setItemAnimator(animator);


        /* Initialize floating action buttons */
        FloatingActionButton add_by_camera = rootView.findViewById(R.id.register_by_camera);
        FloatingActionButton add_by_sim_card = rootView.findViewById(R.id.register_by_sim_card);
        FloatingActionButton add_manually = rootView.findViewById(R.id.register_manually);


        // Each floating button only forwards to one activity method; the registration flow itself
        // lives in the activity.
        add_by_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openBarcodeReader();
            }
        });
        add_by_sim_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.fetchNumber();
            }
        });
        add_manually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showLoginDialog();
            }
        });



        return rootView;
    }


    /*
    Interface listener
     */
    @Override
    public void onRecyclerClicked(View view, int position) {

        // The position is the adapter row. The activity resolves it against its own list, so the
        // list passed to setList must match the activity's order.
        activity.login(position);

    }

    @Override
    public void onRecyclerLongPressed(View view, int position) {
        // The removal is not done here; the activity shows a confirmation dialog for that
        // position.
        activity.showRemoveSIMDialog(position);
    }




    /**
     * Replaces the rows and redraws them all. recyclerView is null before onCreateView, so this
     * must follow view creation.
     */
    public void setList(ArrayList<SIMListItem> list) {
        SIMListAdapter adapter = (SIMListAdapter) recyclerView.getAdapter();
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }
}
