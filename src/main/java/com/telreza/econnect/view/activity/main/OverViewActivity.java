/*
 * Shows a three-tab pager for the current SIM (SIM info, data usage, top-up) and fills it from a
 * chain of server calls: login info, then data usage summary, then usage history, then
 * notifications, then a tab refresh and stopping of the refresh indicator. The chain starts on
 * every resume and each time paging settles. A completed top-up that asks for it, or a
 * REESTABLISH_SESSION extra in the starting intent, calls rebootSession. Off Wi-Fi, rebootSession
 * sets is_rebooting and shows a loading message, which a connectivity broadcast or a 15-second
 * timer ends. canShowPage gates every write into the tabs, so nothing is shown until all required
 * SIM fields are present.
 */
package com.telreza.econnect.view.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.application.gcm.RegisterService;
import com.telreza.econnect.application.helper.eConnectAPIError;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.item.NotificationData;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.adapter.OverViewAdapter;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.common.StripeActivity;
import com.telreza.econnect.view.fragment.main.DataUsageFragment;
import com.telreza.econnect.view.fragment.main.MySIMInfoFragment;
import com.telreza.econnect.view.fragment.main.TopUpFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.tapadoo.alerter.Alerter;

import org.json.JSONException;
import org.json.JSONObject;

public class OverViewActivity extends StripeActivity {
    /**
     * With three tabs, keeping two pages on each side of the current one means all three fragments
     * stay created from any tab, including tab 2 while tab 0 is shown.
     */
    public final static int OFFSCREEN_PAGE_LIMIT = 2;

    /**
     * Static, so it is shared by every instance; onRestart finishes the activity when the flag is
     * set, which lets other code close this screen as the back stack unwinds to it.
     */
    public static EndFlag activity_finish = new EndFlag();

    private OverViewAdapter adapter;
    private ViewPager view_pager;
    /**
     * Stays true until refresh() has filled all three tabs once; until then every notifications
     * response may show the banner again.
     */
    private boolean is_first_load = true;
    private BroadcastReceiver connectivityActionReceiver;
    public static final String REESTABLISH_SESSION = "Reestablish Session";
    /**
     * Set only by rebootSession when off Wi-Fi, and cleared when a connectivity broadcast reports
     * a connection while it is set.
     */
    private boolean is_rebooting = false;
    /**
     * Taken from the starting intent and cleared inside rebootSession, so the reboot runs once
     * even though the load chain repeats.
     */
    private boolean is_need_reboot = false;
    /**
     * Built with no looper argument during construction, so it posts to the thread that creates
     * the activity, and the timeout runs there.
     */
    private Handler mHandler = new Handler();
    private Runnable loadingEndEvent;
    /**
     * 15 * 1000 = 15000 ms, the longest the reboot loading message stays up before the timer ends
     * it.
     */
    public static final int DELAY_LOADING = 15 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_over_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adapter = new OverViewAdapter(getSupportFragmentManager(), this);

        view_pager = findViewById(R.id.container);
        view_pager.setAdapter(adapter);
        view_pager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reloading only at SCROLL_STATE_IDLE fires once per settled page change rather
                // than on every scroll frame.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    load();
                }
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(view_pager);

        SetDrawerMenu(toolbar, this, R.id.layout_over_view);

        connectivityActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no active network, which counts
                // here as disconnected.
                boolean isConnected = networkInfo != null && networkInfo.isConnected();
                onConnectedChanged(isConnected);

            }
        };
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // close blank SIM activity
        user.closeBlankSIMActivity(true);
        // Defaults to false when the extra is absent; it is read in loadNotifications after the
        // tabs have been refreshed.
        is_need_reboot = getIntent().getBooleanExtra(REESTABLISH_SESSION, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // sim.cancel() runs on every pause; onResume calls load() again to restart the fetch
        // chain.
        sim.cancel();
    }

    private void onConnectedChanged(boolean isConnected){
        // Reboot session complete
        if (isConnected && is_rebooting) {
            is_rebooting = false;
            endLoading();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy(){
        unregisterReceiver(connectivityActionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the full fetch chain on each resume and rebuilds the drawer menu, so both reflect
        // any change made on another screen.
        load();
        Toolbar toolbar = findViewById(R.id.toolbar);
        SetDrawerMenu(toolbar, this, R.id.layout_over_view);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(activity_finish.getFlagState()){
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        // A missing "tab" extra gives 0, the first tab; ViewPager clamps out-of-range indexes to
        // the valid pages.
        int tab_number = intent.getIntExtra("tab", 0);
        view_pager.setCurrentItem(tab_number);
    }

    @Override
    protected void paymentCompleted(String token){
        // The response handler records the purchase for tracking, clears the selected item and,
        // when "reestablish_session" is true, starts the session reboot.
        sim.topUp(select_item.getId(), token, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    tracker.eCommerceTracking(select_item, response.getString(CurrentSIM.ORDER_NUMBER_KEY), CurrentSIM.PAYMENT_CATEGORY_TOPUP);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Comes after the tracking call because eCommerceTracking reads select_item.
                resetSelectItem();

                try {
                    // getBoolean throws JSONException if the key is missing; that is only logged,
                    // so no reboot happens.
                    if(response.getBoolean("reestablish_session")) {
                        rebootSession();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void successConfirmed(String paymentId){
        // The payment id is not read. Whether the message shows depends only on is_rebooting and the
        // network type.
        alertSessionReboot();
    }

    public void alertSessionReboot() {
        // Shows the message only after rebootSession has set is_rebooting off Wi-Fi; on Wi-Fi, or
        // before the flag is set, this call does nothing.
        if (!NetworkService.isWifiNetwork(OverViewActivity.this) && is_rebooting) {
            messageLoading((String) getText(R.string.reestablish_session_loading_title), (String) getText(R.string.reestablish_session_loading_message));
        }
    }

    public void rebootSession() {
        // On Wi-Fi neither the flag nor the timer is set, but sim.rebootSession() below still
        // runs.
        if (!NetworkService.isWifiNetwork(OverViewActivity.this)) {
            // Rebooting session on 3G/LTE
            is_rebooting = true;

            // Stop loading after 15 seconds
            loadingEndEvent = new Runnable(){
                public void run(){
                    // Ends the loading message whether or not a connection broadcast has arrived;
                    // the broadcast receiver is the other path to endLoading.
                    endLoading();
                    mHandler.removeCallbacks(loadingEndEvent);
                }};
            mHandler.postDelayed(loadingEndEvent, DELAY_LOADING);
        }

        // Cleared before the server call so repeated runs of the load chain do not start another
        // reboot.
        is_need_reboot = false;
        sim.rebootSession();
    }

    /**
     * Each step starts the next only from its success listener: login info, usage summary, usage
     * history, notifications. Only the login and notifications steps pass an error listener here.
     */
    public void load() {
        final String msisdn = user.getMSISDN();
        final String serial = user.getSerial();
        sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sim.setLoginData(response, msisdn, serial);
                // Records this MSISDN/serial pair with the plan data just parsed by setLoginData.
                sim_list.add(new SIMListItem(sim_list.getNewID(), msisdn, serial, sim.plan_name, sim.service_started_at));

                // to update GCM ID
                if(checkPlayServices()) {
                    Intent intent = new Intent(OverViewActivity.this, RegisterService.class);
                    startService(intent);
                }

                loadDataUsage();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog cannot be dismissed by back or outside taps. OK logs out and returns
                // to MainActivity only while a network is connected; offline it only closes the
                // dialog.
                new AlertDialog.Builder(OverViewActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(eConnectAPIError.getErrorAlertText(error, OverViewActivity.this))
                        .setPositiveButton(getText(R.string.optionOk), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkService.isConnected(OverViewActivity.this)) {
                                    user.logout();
                                    move(MainActivity.class);
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
                // Stops the current tab's refresh indicator even though no data was loaded.
                refreshFinish();
            }
        });
    }

    private void loadDataUsage() {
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
                loadNotifications();
            }
        });
    }

    private void loadNotifications() {
        final Activity activity = this;

        sim.fetchNotifications(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sim.setNotifications(response);
                // Shows only the first common notification, and only while is_first_load is still
                // true.
                if (is_first_load && sim.common_notifications.size() > 0) {
                    NotificationData data = sim.common_notifications.get(0);
                    // A title equal to the literal text "null" is treated as no title, and the
                    // banner is shown with the message alone.
                    if (!data.getTitle().equals("null")) {
                        Alerter.create(activity).setTitle(data.getTitle())
                                .setText(data.getMessage())
                                .setBackgroundColorRes(R.color.m_pink)
                                .setDuration(24 * 60 * 60 * 1000L)
                                .show();
                    } else {
                        Alerter.create(activity).setText(data.getMessage())
                                .setBackgroundColorRes(R.color.m_pink)
                                .setDuration(24 * 60 * 60 * 1000L)
                                .show();
                    }
                }

                // Fill tabs, stop the indicator, then reboot if the intent asked for it; the error
                // branch below repeats the same order.
                refresh();
                refreshFinish();
                if (is_need_reboot) {
                    // rebootSession must come first, since alertSessionReboot shows its message
                    // only once is_rebooting is set.
                    rebootSession();
                    alertSessionReboot();
                }
            }
        }, new Response.ErrorListener() {
            // Show page even if there is an error getting notifications
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refresh();
                refreshFinish();
                if (is_need_reboot) {
                    rebootSession();
                    alertSessionReboot();
                }
            }
        });
    }

    private void refreshFinish() {
        // Only the visible tab's indicator is stopped; the casts assume the adapter holds
        // MySIMInfoFragment, DataUsageFragment and TopUpFragment at positions 0, 1 and 2.
        int current_tab = view_pager.getCurrentItem();
        switch (current_tab) {
            case 0:
                ((MySIMInfoFragment) adapter.instantiateItem(view_pager, 0)).finishRefresh();
                break;
            case 1:
                ((DataUsageFragment) adapter.instantiateItem(view_pager, 1)).finishRefresh();
                break;
            case 2:
                ((TopUpFragment) adapter.instantiateItem(view_pager, 2)).finishRefresh();
                break;
        }
    }

    public void refresh() {
        if(!canShowPage()) {
            return;
        }

        // The first complete load fills all three tabs and then clears the flag; later loads
        // refresh only the visible tab. If canShowPage fails, the flag stays set.
        if(is_first_load) {
            refreshMySIMInfo();
            refreshDataUsage();
            refreshTopUp();
            is_first_load = false;

        }else{
            int current_tab = view_pager.getCurrentItem();
            switch(current_tab){
                case 0:
                    refreshMySIMInfo();
                    break;
                case 1:
                    refreshDataUsage();
                    break;
                case 2:
                    refreshTopUp();
                    break;
            }
        }
    }

    public void refreshMySIMInfo() {
        if(!canShowPage()) {
            return;
        }
        // The setters are only called on an added fragment.
        MySIMInfoFragment fragment = (MySIMInfoFragment) adapter.instantiateItem(view_pager, 0);
        boolean is_check = false;
        // Each pass either sets is_check or returns, so the loop body runs at most once.
        while (!is_check) {
            if (fragment.isAdded()) {
                fragment.setSummary(sim.msisdn, sim.serial, sim.plan_name);
                fragment.setDataUsageSummary(sim.data_usage_summary, sim.isDataPlan(), sim.isInRefill(), sim.isUsedUp());
                fragment.setExpiryDate(sim.getExpiryDate(), sim.getTopUpDeadline(), sim.isStayPlan(), sim.isUsedUp(), sim.getUsedUpTerminatePeriod(), sim.getTerminatePeriodSuffix());
                fragment.setList(sim.histories);
                fragment.showNotifications(sim.notifications);
                // A total that parses to 0, such as 0.0, shows the APN setup alert; any other
                // value hides it.
                double total_usage = Double.valueOf(sim.data_usage_summary.getTotal());

                if (total_usage == 0) {
                    is_check = true;
                    fragment.setApnAlertVisibility(true);
                } else {
                    is_check = true;
                    fragment.setApnAlertVisibility(false);
                }
            } else {
                // Not attached yet: the fragment calls this again from its onCreateView.
                return;
            }
        }
    }

    public void refreshDataUsage() {
        if(!canShowPage()) {
            return;
        }

        DataUsageFragment fragment = (DataUsageFragment) adapter.instantiateItem(view_pager, 1);
        boolean is_check = false;
        while(!is_check){
            if(fragment.isAdded()){
                is_check = true;
                fragment.setDataUsageSummary(sim.data_usage_summary, sim.isDataPlan(), sim.isInRefill(), sim.isUsedUp());
                // The bar chart is drawn into the same tab-1 fragment, after the summary and
                // before the history list.
                refreshBarChart();
                fragment.setList(sim.data_usage_history, sim.isGTEMax(sim.service_started_at));
                fragment.showNotifications(sim.notifications);
            }else{
                // Not attached yet: the fragment calls this again from its onCreateView.
                return;
            }
        }
    }

    public void refreshTopUp() {
        if(!canShowPage()) {
            return;
        }


        TopUpFragment fragment = (TopUpFragment) adapter.instantiateItem(view_pager, 2);
        boolean is_check = false;
        while(!is_check){
            if(fragment.isAdded()){
                is_check = true;
                // Fills the plan list from sim.available_plans, which canShowPage has already
                // required to be non-empty.
                fragment.setList(sim.available_plans);
                fragment.setSummary(sim.getUsedUpTerminatePeriod(), sim.getTerminatePeriodSuffix());

            }else{
                // Not attached yet: the fragment calls this again from its onCreateView.
                return;
            }
        }
    }

    private void refreshBarChart(){
        if(!canShowPage()) {
            return;
        }

        DataUsageFragment fragment = (DataUsageFragment) adapter.instantiateItem(view_pager, 1);
        fragment.setBarChart(sim.data_usage_history);
    }

    private Boolean canShowPage(){
        // Every listed field must be non-null and both lists non-empty; a SIM with no histories or
        // no available plans leaves every tab unfilled and is_first_load stays true.
        if(sim.msisdn == null ||
                sim.serial == null ||
                sim.plan_name == null ||
                sim.data_usage_summary == null ||
                sim.histories.size() == 0 ||
                sim.expiry_date == null ||
                sim.topup_deadline == null ||
                sim.available_plans.size() == 0){
            return false;
        }else{
            return true;
        }
    }


    // Check devices supportive GCM
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS shows the platform resolution dialog (request code 0, with
        // a cancel listener that does nothing) and returns false.
        if(resultCode != ConnectionResult.SUCCESS) {
            apiAvailability.getErrorDialog(this, resultCode, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            }).show();

            return false;
        }
        return true;
    }
}
