/*
 * Lets the user of a SIM awaiting activation either activate it now or register a scheduled
 * activation date, then logs in again and routes to the screen matching the SIM's new state.
 * registerActivateDate leads through registerCompleted to login, which fetches login info, stores
 * it, adds the SIM to the list and branches on the SIM's waiting and activation flags. The
 * activated branch loads the usage summary and then the history before calling home. activate
 * instead reads a session flag from the response and hands it to OverViewActivity through
 * moveHome.
 */
package com.telreza.econnect.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.model.helper.MyFormat;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.fragment.main.BlankSIMChangeActivateDateFragment;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankSIMChangeActivateDateActivity extends DefaultActivity {

    public static EndFlag activity_finish = new EndFlag();
    /**
     * Holds the value that moveHome sends to OverViewActivity; it stays false unless activate
     * stores the response's value through setReestablishSessionFlg.
     */
    private Boolean reestablish_session = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_blank_sim_change_activate_date);
        // Initializing Toolbar
        final Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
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
        refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press so the default finish is skipped; the user is
        // logged out before leaving.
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

    // Set reestablishing session flag to send to OverViewActivity
    public void setReestablishSessionFlg (Boolean value) {
        reestablish_session = value;
    }

    public void moveHome () {
        Intent intent = new Intent(this, OverViewActivity.class);
        // SINGLE_TOP reuses OverViewActivity when it is already on top, and REORDER_TO_FRONT
        // brings an existing instance forward instead of stacking another, so the extra reaches
        // that instance as a new intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(OverViewActivity.REESTABLISH_SESSION, reestablish_session);
        startActivity(intent);
    }

    public void activate() {
        startLoading();
        sim.activate(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Get flag of reestablishing session
                Boolean reestablish_session;
                // getBoolean throws JSONException when the key is missing or not a boolean, so a
                // response without the field counts as false.
                try {
                    reestablish_session = response.getBoolean("reestablish_session");
                } catch (JSONException e) {
                    reestablish_session = false;
                    e.printStackTrace();
                }
                setReestablishSessionFlg(reestablish_session);
                // The user is logged in again with the stored number and serial, and the flag set
                // just above is what moveHome forwards.
                user.login(user.getMSISDN(), user.getSerial());
                moveHome();
            }
        });
    }

    public void registerActivateDate(String date) {

        startLoading();
        // On success the flow continues to registerCompleted; on failure the loading indicator is
        // ended and the error is shown, leaving the user on this screen.
        sim.registerActivateSchedule(date, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                registerCompleted();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endLoading();
                AlertService.errorAlert(BlankSIMChangeActivateDateActivity.this, error);
            }
        });
    }

    public void registerCompleted() {
        // Uses the number and serial held by sim, not the ones held by user.
        login(sim.msisdn, sim.serial);
    }

    public void login(final String msisdn, final String serial) {

        // An empty number or serial skips the request entirely, so no callback runs and nothing
        // moves.
        if (!msisdn.isEmpty() && !serial.isEmpty()) {

            sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The session and SIM data are saved first so the branches below read freshly
                    // stored flags; the branches are tried in order and the first true flag wins,
                    // so a SIM flagged both as waiting for top-up and as activated goes to
                    // BlankSIMTopUpActivity.
                    user.login(msisdn, serial);
                    sim.setLoginData(response, msisdn, serial);
                    sim_list.add(new SIMListItem(sim_list.getNewID(), msisdn, serial, sim.plan_name, sim.service_started_at));
                    // Handle and Move to other activity
                    if (sim.is_wait_customer_info || sim.is_wait_topup || sim.is_wait_activate_plan) {
                        move(BlankSIMTopUpActivity.class);
                    } else if (sim.is_wait_activation) {
                        Toast.makeText(getApplicationContext(), BlankSIMChangeActivateDateActivity.this.getText(R.string.change_activate_date_text), Toast.LENGTH_LONG).show();
                        // A SIM still waiting for activation reopens this same screen, with a
                        // toast about changing the date.
                        move(BlankSIMChangeActivateDateActivity.class);
                    } else if (sim.is_activated) {
                        loadDataUsageSummary();
                    } else if (sim.is_auto_activation) {
                        move(ReadyToUseActivity.class);
                    } else {
                        // Any state not matched by the flags above falls through to
                        // ActivateSIMActivity.
                        move(ActivateSIMActivity.class);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // endLoading runs only on failure here; each success branch hands off to
                    // another screen.
                    endLoading();
                    AlertService.errorAlert(BlankSIMChangeActivateDateActivity.this, error);
                }
            });
        }
    }

    private void loadDataUsageSummary() {
        // Summary and history are fetched one after another, so home runs only after both
        // responses are stored.
        sim.fetchDataUsageSummary(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sim.setDataUsageSummary(response);
                loadDataUsageHistory();
            }
        });

    }

    private void loadDataUsageHistory() {
        sim.fetchDataUsageHistory(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sim.setDataUsageHistory(response);
                home();
            }
        });
    }

    private void refresh() {
        BlankSIMChangeActivateDateFragment fragment = (BlankSIMChangeActivateDateFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_change_activate_date);
        try {
            String current_activate_date = sim.getActivatePlanDate();
            // An unset date comes back as the notSet resource string; in that case the default
            // shown becomes tomorrow.
            if (current_activate_date.equals(getString(R.string.notSet))) {
                // Default to tomorrow when no date is set
                Calendar calendar = Calendar.getInstance();
                // Adding one day rolls month and year over as needed, so the last day of a year
                // gives the first of January in the next year.
                calendar.add(Calendar.DATE,1);
                // Calendar.MONTH is zero-based, hence the +1, and %02d pads to two digits: January
                // with day 5 gives month "01" and day "05" for MyFormat.formatDate.
                current_activate_date =
                        MyFormat.formatDate(
                                getString(R.string.dateFormat),
                                String.valueOf(calendar.get(Calendar.YEAR)),
                                String.format("%02d",(calendar.get(Calendar.MONTH) + 1)),
                                String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))
                        );
            }
            // The summary gets the stored date as is, placeholder included, while setView gets the
            // possibly defaulted date.
            fragment.setSummary(sim.plan_name, sim.getActivatePlanDate(), sim.msisdn, sim.serial);
            fragment.setView(sim.plan_name, sim.activate_expiry_date, current_activate_date, sim.getExpirationPlanDate());
        } catch (Exception e) {
            user.logout();
            move(MainActivity.class);
        }
    }

    @Override
    public void onRestart() {

        super.onRestart();

        // When the shared finish flag is set, the screen closes instead of coming back.
        if (activity_finish.getFlagState()) {
            finish();
        }

    }
}
