/*
 * Entry screen. With a saved login it signs in again using the stored MSISDN and serial; otherwise
 * it shows the first common notification as a banner. login checks connectivity, fetches login
 * info, records the user and SIM, then opens the screen that matches the SIM's state. For an
 * activated SIM it first loads the usage summary, then the usage history, and only then calls
 * home(). Any login failure logs out, stops the loading indicator and shows the error.
 */
package com.telreza.econnect.view.activity.start;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.model.item.NotificationData;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.main.ActivateSIMActivity;
import com.telreza.econnect.view.activity.main.BlankSIMChangeActivateDateActivity;
import com.telreza.econnect.view.activity.main.BlankSIMTopUpActivity;
import com.telreza.econnect.view.activity.main.ReadyToUseActivity;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.tapadoo.alerter.Alerter;

import org.json.JSONObject;

public class MainActivity extends DefaultActivity {


    /**
     * Static, so one flag is shared by all instances and checked in onRestart.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_activity_main);

        // Only one of the two paths runs: an automatic login, or the notification banner for users
        // who are not logged in.
        if(user.isLogin()){

            login(user.getMSISDN(),user.getSerial());

        }else{

            loadNotifications();

        }

    }


    /**
     * ログイン
     * @param msisdn MSISDN
     * @param serial SIM Serial
     */
    public void login(final String msisdn, final String serial){

        // Started before the offline check, so both the offline dialog and the error handler must
        // call endLoading.
        startLoading();


        // オフラインの場合
        if(!NetworkService.isConnected(this)){

            // When offline, no request is sent; pressing OK clears the login and stops the loading
            // indicator.
            new AlertDialog.Builder(this,R.style.MyAlertDialogStyle)
                    .setTitle("")
                    .setMessage(getString(R.string.errorOffline))
                    .setPositiveButton(getText(R.string.optionOk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            user.logout();

                            endLoading();

                        }
                    })
                    .show();

            return;

        }


        sim.fetchLoginInfo(msisdn,serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The user is marked as logged in only after the server has accepted the MSISDN
                // and serial.
                user.login(msisdn,serial);

                sim.setLoginData(response, msisdn, serial);

                sim_list.add(new SIMListItem(sim_list.getNewID(),msisdn,serial,sim.plan_name,sim.service_started_at));

                // The order of the checks decides the screen. For example, a SIM with both
                // is_wait_topup and is_activated set goes to BlankSIMTopUpActivity, because the
                // first match wins.
                if(sim.is_wait_customer_info || sim.is_wait_topup){

                    move(BlankSIMTopUpActivity.class);

                }else
                if(sim.is_wait_activation){

                    move(BlankSIMChangeActivateDateActivity.class);

                }else
                if(sim.is_activated){

                    // Activated SIMs don't move here; the summary-then-history chain ends in
                    // home().
                    loadDataUsageSummary();


                }else
                if(sim.is_auto_activation) {

                    move(ReadyToUseActivity.class);

                }else{

                    move(ActivateSIMActivity.class);

                }

            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {

                user.logout();

                endLoading();

                AlertService.errorAlert(MainActivity.this, error);
            }

        });

    }

    /**
     * データ使用量概要 情報取得
     */
    private void loadDataUsageSummary(){

        // Only a success listener is passed, so home() is reached only after both the summary and
        // the history fetch succeed.
        sim.fetchDataUsageSummary(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                sim.setDataUsageSummary(response);

                // The history is fetched only after the summary is stored, which keeps the two
                // requests in sequence.
                loadDataUsageHistory();

            }

        });

    }

    /**
     * データ使用量履歴 情報取得
     */
    private void loadDataUsageHistory(){

        sim.fetchDataUsageHistory(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                sim.setDataUsageHistory(response);

                // Last step of the activated-SIM chain.
                home();


            }

        });
    }

    /**
     * Shows only the first entry of common_notifications; an empty list shows nothing.
     */
    private void loadNotifications(){

        final Activity activity = this;

        sim.fetchNotifications(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                sim.setNotifications(response);

                if (sim.common_notifications.size() > 0) {

                    NotificationData data = sim.common_notifications.get(0);

                    // A title equal to the literal text "null" is treated as no title, and the
                    // banner shows the message alone.
                    if (!data.getTitle().equals("null")) {
                        // 86400000 ms is 24 hours, so the banner stays up until it is dismissed or
                        // the screen is left.
                        Alerter.create(activity)
                                .setTitle(data.getTitle())
                                .setText(data.getMessage())
                                .setBackgroundColorRes(R.color.m_pink)
                                .setDuration(86400000)
                                .show();
                    } else {
                        Alerter.create(activity)
                                .setText(data.getMessage())
                                .setBackgroundColorRes(R.color.m_pink)
                                .setDuration(86400000)
                                .show();
                    }

                }




            }

        }, new Response.ErrorListener() {
            // A failed notification fetch is ignored, and the screen stays without a banner.
            @Override
            public void onErrorResponse(VolleyError error) {




            }
        });

    }



    /**
     * オフライン時に画面遷移しない、という情報を表示
     */
    public void alertCannotMove(){

        // Offline notice whose OK button only closes the dialog; nothing else changes.
        new AlertDialog.Builder(this,R.style.MyAlertDialogStyle)
                .setTitle("")
                .setMessage(getString(R.string.errorOffline))
                .setPositiveButton(getText(R.string.optionOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }


    @Override
    public void onRestart(){
        super.onRestart();
        // Closes this screen on restart when the shared flag is set.
        if(activity_finish.getFlagState()) finish();
    }





}
