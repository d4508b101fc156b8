/*
 * Shows the SIMs held by the host SimListActivity and sends every user action back to it. A tap on
 * a row calls login with its position, and a long press asks the host to confirm removal. Three
 * floating buttons offer registration by camera, by SIM card or manually. The host calls menuOpen
 * and setList later to open the floating menu or refresh the rows. Both rely on the fields set in
 * onCreateView, so calling them before the view exists throws NullPointerException.
 */
package com.telreza.econnect.view.fragment.start;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telreza.econnect.R;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.start.SimListActivity;
import com.telreza.econnect.view.adapter.SIMListAdapter;
import com.telreza.econnect.view.adapter.helper.MyRecyclerListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

public class SimListFragment extends Fragment implements MyRecyclerListener {

    private SimListActivity activity;
    /**
     * Assigned in onCreateView; setList reads its adapter, so it stays null until the view is
     * created.
     */
    private RecyclerView recyclerView;
    private FloatingActionMenu menu;

    @Override
    public void onAttach(Activity activity) {

        this.activity = (SimListActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public void onRecyclerClicked(View view, int position) {

        // Position is the adapter index, so it must match the host's list order.
        activity.login(position);

    }

    @Override
    public void onRecyclerLongPressed(View view, int position) {

        activity.showRemoveSIMDialog(position);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.start_fragment_select_sim, container, false);

        recyclerView = v.findViewById(R.id.selectSIMList);
        SIMListAdapter simListAdapter = new SIMListAdapter(activity, this);

        // The first rows come straight from the host's sim_list, so that list must be ready before
        // this view is created.
        simListAdapter.setList(activity.sim_list.getList());
        recyclerView.setAdapter(simListAdapter);
        // Disabling the list widget does not remove the adapter's click routing, which still
        // reaches the callbacks above.
        recyclerView.setEnabled(false);
        // Keeps the list out of nested scrolling, so it does not scroll against any scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        // False because the number of rows changes as SIMs are added or removed.
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(llm);

        FloatingActionButton register_by_camera = v.findViewById(R.id.register_by_camera);
        FloatingActionButton register_by_sim_card = v.findViewById(R.id.register_by_sim_card);
        FloatingActionButton register_manually = v.findViewById(R.id.register_manually);

        register_by_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.openBarcodeReader();

            }
        });

        register_by_sim_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.fetchNumber();

            }
        });

        register_manually.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                activity.showLoginDialog();
            }
        });

        // Looked up last, but menuOpen only needs it to be set once this method returns.
        menu = v.findViewById(R.id.menu_register_sim);

        return v;

    }

    public void menuOpen() {

        // True animates the opening.
        menu.open(true);

    }

    /**
     * Replaces the rows wholesale. notifyDataSetChanged redraws every row, since no item-level
     * change is reported.
     */
    public void setList(ArrayList<SIMListItem> list) {

        SIMListAdapter adapter = (SIMListAdapter)recyclerView.getAdapter();

        adapter.setList(list);
        adapter.notifyDataSetChanged();

    }

}
