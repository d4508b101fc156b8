/*
 * Shows a single-fragment summary of the logged-in SIM: number, serial, plan name and plan
 * expiration date. On resume it fills the fragment from data already held in sim, if present, then
 * reloads login info and fills it again. Failure to load logs the user out and shows an error
 * alert. The back key and the toolbar home button both log out and return to MainActivity. The
 * contact menu item opens ContactPreActivateActivity.
 */
package com.telreza.econnect.view.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.fragment.main.ReadyToUseFragment;

import org.json.JSONObject;

public class ReadyToUseActivity extends DefaultActivity {
    /**
     * Shared static flag; onRestart finishes this activity when it is set.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_ready_to_use);

        // The toolbar is looked up inside app_bar_layout, so the layout must nest it there.
        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pre_activate, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows cached SIM data at once when all three fields are present, before the fresh login
        // data arrives.
        if(canShowPage()) {
            refresh();
        }
        load();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, returning true, after logout, so it never simply pops this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            user.logout();
            move(MainActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                user.logout();
                move(MainActivity.class);
                return true;
            case R.id.action_contact:
                move(ContactPreActivateActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private Boolean canShowPage(){
        // Needs only number, serial and plan name; the expiration date is not checked.
        if(sim.msisdn == null ||
                sim.serial == null ||
                sim.plan_name == null){
            return false;
        }else {
            return true;
        }
    }

    private void load() {
        final String msisdn = user.getMSISDN();
        final String serial = user.getSerial();
        sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sim.setLoginData(response, msisdn, serial);
                sim_list.add(new SIMListItem(sim_list.getNewID(), msisdn, serial, sim.plan_name, sim.service_started_at));

                refresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logout happens before the alert, so the session is gone even if the alert is
                // never shown.
                user.logout();
                AlertService.errorAlert(ReadyToUseActivity.this, error);
            }
        });
    }

    private void refresh() {
        // Looks up the fragment declared in the layout under this id and passes it the four
        // summary values.
        ReadyToUseFragment fragment = (ReadyToUseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_ready_to_use);
        fragment.setSummary(sim.msisdn, sim.serial, sim.plan_name, sim.getExpirationPlanDate());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(activity_finish.getFlagState()){
            finish();
        }
    }
}
