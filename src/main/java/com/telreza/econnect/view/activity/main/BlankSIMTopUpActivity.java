/*
 * Runs the blank-SIM setup screen. On every resume it reloads login info for the stored MSISDN and
 * serial and fills the fragment with plans and dates. The fragment calls registerActivateDate. A
 * scheduled action first registers its date, and then the customer is registered. If
 * sim.is_wait_topup is set, the chosen plan goes through the Stripe checkout inherited from
 * StripeActivity; otherwise topUp runs at once. After topUp, an immediate action calls activate,
 * while a scheduled one logs in again and routes by SIM state. Moving home needs both
 * success_confirmed and activate_completed, since payment confirmation and activation can finish
 * in either order.
 */
package com.telreza.econnect.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.common.StripeActivity;
import com.telreza.econnect.view.fragment.main.BlankSIMTopUpFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankSIMTopUpActivity extends StripeActivity {

    /**
     * Static, so other screens can set it; onRestart finishes this activity when its flag state is
     * set.
     */
    public static EndFlag activity_finish = new EndFlag();

    /**
     * Set when payment is confirmed, or when no top-up payment was needed; half of the canMoveHome
     * check.
     */
    private Boolean success_confirmed = false;
    /**
     * Set only in activate's response; the other half of the canMoveHome check.
     */
    private Boolean activate_completed = false;
    /**
     * Taken from the activate response and passed to OverViewActivity in moveHome.
     */
    private Boolean reestablish_session = false;

    /**
     * Stored by setPostData before any request, so checkout and topUp can read them from later
     * callbacks.
     */
    private int plan_id;
    private String activate_date;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_blank_sim_top_up);

        View appBarLayout = findViewById(R.id.app_bar_layout);
        Toolbar toolbar = appBarLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pre_activate, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the fragment is refilled after returning from payment or the
        // contact screen.
        load();
    }

    // Back key press event //
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back logs the user out and goes to the start screen instead of returning to the previous
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            user.logout();
            move(MainActivity.class);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves the same as the back key.
            case android.R.id.home:
            {
                user.logout();
                move(MainActivity.class);
                return true;
            }

            case R.id.action_contact:
            {
                move(ContactPreActivateActivity.class);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void load() {

        String msisdn = user.getMSISDN();
        String serial = user.getSerial();

        sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Login data is stored before refresh, so the fragment reads the updated sim
                // fields.
                sim.setLoginData(response, msisdn, serial);
                refresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertService.errorAlert(BlankSIMTopUpActivity.this, error);
            }
        });
    }

    /**
     * Shows loading until an error, a finished checkout step or a later screen takes over. Any
     * action other than the rightNow string counts as scheduled and registers activate_date first.
     * setPostData runs before branching because the async callbacks read those fields.
     */
    public void registerActivateDate(final String customer_name, final String customer_email, final int plan_id, final String activate_date, final String action) {
        startLoading();
        setPostData(plan_id, activate_date, action);

        if(action.equals(getString(R.string.rightNow))) {
            registerCustomer(customer_name, customer_email);
        }
        else {
            sim.registerActivateSchedule(activate_date, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    registerCustomer(customer_name, customer_email);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    endLoading();
                    AlertService.errorAlert(BlankSIMTopUpActivity.this, error);
                }
            });
        }
    }

    public void registerCustomer(String customer_name, String customer_email) {

        sim.registerCustomer(customer_name ,customer_email, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When a top-up is pending, payment is needed first. Otherwise the confirmation is
                // marked done at once, and topUp runs with the literal "Top Up" as the stripe id.
                if(sim.is_wait_topup) {
                    checkout();
                }
                else {
                    setSuccessConfirmed(true);
                    topUp("Top Up");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endLoading();
                AlertService.errorAlert(BlankSIMTopUpActivity.this, error);
            }
        });
    }

    /**
     * Finds the chosen plan by plan_id and hands it to StripeActivity's purchase flow. If no plan
     * matches, loading just ends.
     */
    public void checkout(){
        for( AvailablePlan plan : sim.available_plans ){
            if( plan.getId() == plan_id){
                super.setSelectItem(plan);
                super.onBuyPressed();
                return;
            }
        }

        endLoading();
    }

    private void setPostData(int plan_id, String activate_date, String action) {
        this.plan_id = plan_id;
        this.activate_date = activate_date;
        this.action = action;
    }

    @Override
    protected void successConfirmed(String paymentId) {
        // Moves home only if activation has also completed; otherwise activate's callback does it
        // when it finishes.
        setSuccessConfirmed(true);

        if(canMoveHome()) {
            user.login(user.getMSISDN(), user.getSerial());
            moveHome();
        }
    }

    @Override
    protected void paymentCompleted(String paymentId) {
        // Starts the top-up with the payment id first, then runs the base class handling and
        // clears the selected plan.
        startLoading();
        topUp(paymentId);
        super.paymentCompleted(paymentId);
        super.resetSelectItem();
    }

    public void topUp(String stripe_id){

        String scheduled_date;
        // For example, rightNow sends an empty scheduled date, while a scheduled action sends
        // activate_date.
        if(action.equals(getString(R.string.rightNow))) {
            scheduled_date = "";
        }
        else {
            scheduled_date = activate_date;
        }

        sim.topUp(plan_id, stripe_id, scheduled_date, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The success toast shows only when sim.is_wait_activate_plan is true when the
                // response arrives.
                if(sim.is_wait_activate_plan) {
                    Toast.makeText(getApplicationContext(), getText(R.string.blank_sim_top_up_success), Toast.LENGTH_LONG).show();
                }

                // An immediate action activates now; a scheduled one skips activation and logs in
                // again to route by the new SIM state.
                if(action.equals(getString(R.string.rightNow))) {
                    activate();
                }
                else {
                    registerCompleted();
                }
            }
        });
    }

    public Boolean canMoveHome() {
        return success_confirmed && activate_completed;
    }

    public void setReestablishSessionFlg(Boolean flg) {
        this.reestablish_session = flg;
    }

    public void setSuccessConfirmed(Boolean success_confirmed) {
        this.success_confirmed = success_confirmed;
    }

    public void setActivateCompleted(Boolean activate_completed) {
        this.activate_completed = activate_completed;
    }

    public void moveHome() {
        Intent intent = new Intent(this, OverViewActivity.class);
        // REORDER_TO_FRONT brings an existing OverViewActivity forward instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(OverViewActivity.REESTABLISH_SESSION, reestablish_session);
        startActivity(intent);
    }

    public void activate(){

        sim.activate(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean reestablish_flg = false;
                try {
                    // If the key is missing or not a boolean, getBoolean throws, and the flag
                    // stays false.
                    reestablish_flg = response.getBoolean("reestablish_session");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setReestablishSessionFlg(reestablish_flg);

                // If payment confirmation is not yet recorded, successConfirmed will move home
                // later.
                setActivateCompleted(true);
                if(canMoveHome()) {
                    user.login(user.getMSISDN(), user.getSerial());
                    moveHome();
                }
            }
        });
    }

    public void registerCompleted() {
        login(sim.msisdn, sim.serial);
    }

    public void login(final String msisdn, final String serial) {

        // An empty MSISDN or serial returns without a request.
        if ( msisdn.isEmpty() || serial.isEmpty() ) return;

        sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                user.login(msisdn, serial);

                sim.setLoginData(response, msisdn, serial);
                // Adds the SIM to the list under a freshly issued id, using the plan data just
                // stored by setLoginData.
                sim_list.add(new SIMListItem(sim_list.getNewID(), msisdn, serial, sim.plan_name, sim.service_started_at));

                // Checks run in order, so any waiting state wins. For example, is_wait_topup
                // returns to this screen even if is_activated is also true.
                if (sim.is_wait_customer_info || sim.is_wait_topup || sim.is_wait_activate_plan) {
                    move(BlankSIMTopUpActivity.class);
                }
                else if (sim.is_wait_activation){
                    move(BlankSIMChangeActivateDateActivity.class);
                }
                else if (sim.is_activated){
                    // An activated SIM loads the usage summary, then the history, then goes home.
                    loadDataUsageSummary();
                }
                else if (sim.is_auto_activation){
                    move(ReadyToUseActivity.class);
                }
                else {
                    move(ActivateSIMActivity.class);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endLoading();
                AlertService.errorAlert(BlankSIMTopUpActivity.this, error);
            }
        });
    }

    private void loadDataUsageSummary() {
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

        // A null fragment or any failure in setView is caught below, logging out and returning to
        // the start screen.
        BlankSIMTopUpFragment fragment = (BlankSIMTopUpFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_register_customer);
        try {
            fragment.setView(sim.available_list, sim.available_plans, sim.activate_expiry_date, sim.getActivatePlanDate(), sim.getExpirationPlanDate(), sim.is_wait_topup);
        }
        catch(Exception e) {
            user.logout();
            move(MainActivity.class);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The static flag lets other screens close this one when it comes back into view.
        if (activity_finish.getFlagState()){
            finish();
        }
    }
}
