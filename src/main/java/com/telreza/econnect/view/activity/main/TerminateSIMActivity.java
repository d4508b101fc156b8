/*
 * Screen for cancelling the current SIM. onResume shows the cached SIM summary right away when it
 * is complete, then reloads login info and shows the fresh summary. terminateAlert asks for
 * confirmation before terminate sends the request. A successful termination removes the SIM from
 * the list, logs out and returns to the start screen; a failed load logs out and shows the error.
 */
package com.telreza.econnect.view.activity.main;

import android.content.DialogInterface;
import android.os.Bundle;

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
import com.telreza.econnect.view.fragment.main.TerminateSIMFragment;

import org.json.JSONObject;

public class TerminateSIMActivity extends DefaultActivity {

    /**
     * Static, so one flag is shared by all instances and checked in onRestart.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.main_activity_terminate_sim);


        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        SetDrawerMenu(toolbar,this, R.id.layout_terminate_sim);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // The cached summary is shown only if complete; load() always runs afterwards and calls
        // refresh() again once the server answers.
        if(canShowPage()) refresh();
        load();

        Toolbar toolbar = findViewById(R.id.toolbar);

        SetDrawerMenu(toolbar,this, R.id.layout_terminate_sim);
    }


    /**
     * Returns true only when msisdn, serial and plan_name are all non-null, so the fragment never
     * gets a partial summary.
     */
    private Boolean canShowPage(){
        if(sim.msisdn != null && sim.serial != null && sim.plan_name != null) return true;
        return false;
    }

    /**
     * SIM情報取得
     */
    private void load(){

        // Both values are read once and captured as finals, so the success callback stores data
        // for the same SIM that was requested.
        final String msisdn = user.getMSISDN();
        final String serial = user.getSerial();

        sim.fetchLoginInfo(msisdn,serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                sim.setLoginData(response, msisdn, serial);

                // Records the SIM in the list with a fresh ID and the plan and start date just
                // stored by setLoginData.
                sim_list.add(new SIMListItem(sim_list.getNewID(),msisdn,serial,sim.plan_name,sim.service_started_at));

                refresh();

            }


        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed reload ends the login before the error dialog is shown.
                user.logout();
                AlertService.errorAlert(TerminateSIMActivity.this, error);
            }

        });

    }






    /**
     * 解約 確認ダイアログ
     */
    public void terminateAlert(){

        // Each step of the dialog flow sends its own tracking event: the button tap here, then
        // accept or cancel below.
        tracker.eventTracking("Terminate","Button Tap","Terminate");

        String title = getResources().getString(R.string.alert_title_terminate);
        String message = getResources().getString(R.string.alert_message_terminate);

        new AlertDialog.Builder(this,R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getText(R.string.optionTerminate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.eventTracking("Terminate","Alert Accept","Terminate");
                        // The request is sent only from the positive button; cancel just records
                        // the event.
                        terminate();

                    }
                })
                .setNegativeButton(getText(R.string.optionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.eventTracking("Terminate","Alert Cancel","Terminate");
                    }
                })
                .show();

    }


    /**
     * 実際に解約する
     */
    private void terminate() {

        // A failed termination keeps the SIM and the login, and tells the user why.
        sim.terminate(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The removal reads user.getMSISDN(), so it stays ahead of user.logout().
                sim_list.removeFromMSISDN(user.getMSISDN());
                user.logout();

                // Sends the user back to the start screen once the SIM is gone.
                move(MainActivity.class);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertService.errorAlert(TerminateSIMActivity.this, error);
            }
        });


    }


    /**
     * 最新状態更新
     */
    private void refresh(){

        // The fragment must be declared in main_activity_terminate_sim; otherwise the lookup gives
        // null and setSummary fails.
        TerminateSIMFragment terminateSIMFragment =  (TerminateSIMFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_terminate_sim);

        terminateSIMFragment.setSummary(sim.msisdn, sim.serial, sim.plan_name);

    }


    @Override
    public void onRestart(){
        super.onRestart();
        // Closes this screen on restart when the shared flag is set.
        if(activity_finish.getFlagState()) finish();
    }


}
