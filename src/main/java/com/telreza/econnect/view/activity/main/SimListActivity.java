/*
 * Shows the stored SIMs inside the drawer screen. onCreate installs the toolbar and drawer menu.
 * onResume builds the drawer again and pushes the current sim_list entries into the list fragment.
 * onRestart closes the screen when the shared finish flag is set.
 */
package com.telreza.econnect.view.activity.main;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.BaseSimListActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.fragment.main.SimListFragment;

public class SimListActivity extends BaseSimListActivity {


    /**
     * Static, so one flag is shared by every instance of this activity and can be read before the
     * screen returns to the front.
     */
    public static EndFlag activity_finish = new EndFlag();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.main_activity_sim_list);


        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        SetDrawerMenu(toolbar, this, R.id.layout_sim_list);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the fragment reflects SIMs added or removed
        // elsewhere.
        refresh();

        Toolbar toolbar = findViewById(R.id.toolbar);

        SetDrawerMenu(toolbar, this, R.id.layout_sim_list);
    }


    /**
     * SIMリスト更新
     */
    @Override
    protected void refresh() {

        SimListFragment simListFragment = (SimListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_sim);

        simListFragment.setList(sim_list.getList());

    }


    @Override
    public void onRestart(){
        super.onRestart();
        // Checked on restart, so a flagged screen closes instead of showing again.
        if(activity_finish.getFlagState()) finish();
    }


}
