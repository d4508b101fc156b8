/*
 * Shows a fixed layout with the drawer menu, rebuilt on each resume, and finishes itself on
 * restart when the shared activity_finish flag is set.
 */
package com.telreza.econnect.view.activity.main;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;

public class SetTheAPNActivity extends DefaultActivity {
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_set_the_apn);
        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The drawer menu is set up here and again in onResume, so it is rebuilt whenever the
        // screen returns to the front.
        SetDrawerMenu(toolbar, this, R.id.layout_main_set_the_apn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = findViewById(R.id.toolbar);
        SetDrawerMenu(toolbar, this, R.id.layout_main_set_the_apn);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(activity_finish.getFlagState()){
            finish();
        }
    }
}
