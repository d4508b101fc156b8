/*
 * Lists refill plans from sim.refills in a single fragment. On resume it shows the list already
 * held in sim when it is non-empty, then reloads login info and shows sim.refills again. A
 * completed payment sends the selected plan and token to sim.refill, records the purchase for
 * tracking on success and hands the token to the parent's paymentCompleted. A failed load logs the
 * user out and shows an error alert.
 */
package com.telreza.econnect.view.activity.main;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.common.StripeActivity;
import com.telreza.econnect.view.fragment.main.RefillFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RefillActivity extends StripeActivity {
    /**
     * Shared static flag; onRestart finishes this activity when it is set.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_refill);
        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SetDrawerMenu(toolbar, this, R.id.layout_refill);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(canShowPage()) {
            refresh(sim.refills);
        }
        load();
        Toolbar toolbar = findViewById(R.id.toolbar);
        SetDrawerMenu(toolbar, this, R.id.layout_refill);

    }

    private Boolean canShowPage(){
        // An empty refill list counts as nothing to show, so on resume the fragment keeps its
        // current contents until load() answers.
        if(sim.refills.size() == 0){
            return false;
        }else{
            return true;
        }
    }

    @Override
    protected void paymentCompleted(String token) {
        // The request is asynchronous; super.paymentCompleted below runs right after it is sent,
        // without waiting for this response.
        sim.refill(select_item.getId(), token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Tracking must read select_item before resetSelectItem clears it.
                    tracker.eCommerceTracking(select_item, response.getString(CurrentSIM.ORDER_NUMBER_KEY), CurrentSIM.PAYMENT_CATEGORY_REFILL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resetSelectItem();
            }
        });

        super.paymentCompleted(token);
    }

    public void load() {
        final String msisdn = user.getMSISDN();
        final String serial = user.getSerial();

        sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sim.setLoginData(response, msisdn, serial);
                sim_list.add(new SIMListItem(sim_list.getNewID(), msisdn, serial, sim.plan_name, sim.service_started_at));

                // Refreshes with sim.refills as it stands after setLoginData has run.
                refresh(sim.refills);
                refreshFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the user is logged out, and the refresh indicator is stopped.
                user.logout();
                AlertService.errorAlert(RefillActivity.this, error);
                refreshFinish();
            }
        });
    }

    private void refreshFinish() {
        // Stops the fragment's refresh indicator; both load listeners call this.
        RefillFragment fragment = (RefillFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_refill);
        fragment.finishRefresh();
    }

    private void refresh(ArrayList<AvailablePlan> plans) {
        RefillFragment fragment = (RefillFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_refill);
        // Passes the plan list straight to the fragment declared in the layout.
        fragment.setList(plans);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(activity_finish.getFlagState()){
            finish();
        }
    }
}
