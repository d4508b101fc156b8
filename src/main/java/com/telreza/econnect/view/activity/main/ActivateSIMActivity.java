/*
 * Shows the summary of a SIM that still needs activation and lets the user start activation after
 * a confirmation. On each resume the screen first fills the fragment from SIM data already held.
 * It then fetches login info for the stored number and serial, stores it, records the SIM in the
 * list and fills the fragment again. The back key and the Up button both log the user out and go
 * to MainActivity. Confirming in alertActivate calls activate, which moves to OverViewActivity
 * once the server responds.
 */
package com.telreza.econnect.view.activity.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.fragment.main.ActivateSIMFragment;

import org.json.JSONObject;

public class ActivateSIMActivity extends DefaultActivity {

    /**
     * Shared static flag checked in onRestart; when it is set, the restarted screen finishes at
     * once.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_activate_sim);
        // Initializing Toolbar
        final Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the Up arrow is only enabled when a bar exists.
        if (supportActionBar != null) {
            // Show back button
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pre_activate, menu);
        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The early refresh runs only when number, serial and plan name are all present, so a
        // first visit with none of them loaded waits for load to supply them.
        if (canShowPage()) {
            refresh();
        }
        load();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and returns true so the default finish does not run; the user is
        // logged out and sent to MainActivity instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            user.logout();
            move(MainActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_contact:
                move(ContactPreActivateActivity.class);
                return true;

            case android.R.id.home:
                user.logout();
                move(MainActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Boolean canShowPage() {
        // Returns false as soon as any of the three fields is null, so a set plan name with a null
        // serial still gives false.
        if ( (sim.msisdn == null) || (sim.serial == null) || (sim.plan_name == null) )  {
            return false;
        } else {
            return true;
        }
    }

    private void load() {

        final String msisdn = user.getMSISDN();
        final String serial = user.getSerial();

        // Both values are read before the request and captured as finals, so the response is
        // stored against the exact pair that was sent.
        sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sim.setLoginData(response,msisdn,serial);
                // Each successful fetch appends a list entry with a fresh ID from getNewID, then
                // the fragment is redrawn from the stored data.
                sim_list.add(new SIMListItem(sim_list.getNewID(),msisdn,serial,sim.plan_name,sim.service_started_at));
                refresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the session is dropped before the error alert is shown.
                user.logout();
                AlertService.errorAlert(ActivateSIMActivity.this, error);
            }
        });
    }

    public void alertActivate() {
        // Activation starts only from the positive button; Cancel has an empty listener, so the
        // dialog just closes.
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle("")
                .setMessage(this.getString(R.string.alert_message_activate))
                .setPositiveButton(this.getString(R.string.optionActivate),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK押下時処理
                                activate();
                            }
                        })
                .setNegativeButton(this.getString(R.string.optionCancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    private void activate() {

        // Only a success listener is passed, so this screen adds no handling of its own for a
        // failed request.
        sim.activate(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                move(OverViewActivity.class);
            }
        });
    }

    private void refresh() {
        // The cast and call assume the layout holds an ActivateSIMFragment under this id.
        ActivateSIMFragment fragment = (ActivateSIMFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_activate_sim);
        fragment.setSummary(sim.msisdn, sim.serial, sim.plan_name, sim.getExpirationPlanDate());
    }

    @Override
    public void onRestart() {

        super.onRestart();

        if (activity_finish.getFlagState()) {
            finish();
        }
    }

}
