/*
 * Shows and edits a customer's notification settings: a daily threshold, a total threshold and a
 * contact email, all drawn on a NotificationsFragment. Values come from the shared `sim` object,
 * which is filled by fetchCustomerInfo when the screen is created and redrawn from cache on each
 * resume. Each edit dialog redraws the fragment with the new value first, then sends the change to
 * the server. On success, load() fetches login info, then customer info, then redraws; on error,
 * the cached `sim` values are redrawn, which reverts the earlier optimistic display.
 */
package com.telreza.econnect.view.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.fragment.main.NotificationsFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NotificationsActivity extends DefaultActivity {

    /**
     * Static, so a single flag is shared by every instance of this screen; onRestart reads it to
     * decide whether to close.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_notifications);

        View toolbarLayout = findViewById(R.id.app_bar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The drawer is set up here and again in onResume.
        SetDrawerMenu(toolbar, this, R.id.layout_settings);

        // Asynchronous: the fragment shows whatever `sim` holds until this response arrives and
        // calls refresh.
        getCustomerInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Draws from cached `sim` fields, not from a new fetch, so the values are only as current
        // as the last setCustomerInfo.
        refresh(
                sim.custom_notification_size_daily,
                sim.custom_notification_size_total,
                sim.getCustomerEmail()
        );

        // Looks the toolbar up directly by id, while onCreate reached it through app_bar_layout.
        Toolbar toolbar = findViewById(R.id.toolbar);

        SetDrawerMenu(toolbar, this, R.id.layout_settings);
    }

    @Override
    public void onRestart(){
        super.onRestart();

        // Checked on restart only, so a screen brought back from the background closes itself if
        // the shared flag was raised in the meantime.
        if(activity_finish.getFlagState()){
            this.finish();
        }
    }

    /*
     * Dialog event listeners
     */
    public void showDailyNotificationsDialog () {
        // Each dialog checks connectivity first, because confirming any of them sends a network
        // request; offline, only the connection alert is shown.
        if(!NetworkService.isConnected(this)){
            alertConnectionError();

            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View setting_daily_remaining = inflater.inflate(R.layout.settings_daily_remaining, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        alert.setView(setting_daily_remaining);

        // Data plans hide both default-value rows; otherwise both rows are filled from the same
        // two defaults through the formatCapacity string.
        if(sim.isDataPlan()){
            setting_daily_remaining.findViewById(R.id.alert_daily_pre_content).setVisibility(View.GONE);
            setting_daily_remaining.findViewById(R.id.alert_daily_limit_content).setVisibility(View.GONE);
        }else{
            ((TextView) setting_daily_remaining.findViewById(R.id.alert_daily_pre_text)).setText(
                    String.format(getString(R.string.formatCapacity), sim.default_notification_size_pre,  sim.default_notification_size));
            ((TextView) setting_daily_remaining.findViewById(R.id.alert_daily_limit_text)).setText(
                    String.format(getString(R.string.formatCapacity), sim.default_notification_size,  sim.default_notification_size));
        }

        final EditText daily_field = setting_daily_remaining.findViewById(R.id.edit_daily);

        // Prefills only a positive custom value, so zero or negative leaves the field empty for
        // fresh input.
        if(sim.custom_notification_size_daily > 0) {
            daily_field.setText(String.valueOf(sim.custom_notification_size_daily));
            // Places the cursor after the prefilled text, e.g. a value of 500 gives length 3 and
            // the cursor sits after the last digit.
            daily_field.setSelection(Integer.toString(sim.custom_notification_size_daily).length());
        }

        alert.setPositiveButton(getText(R.string.buttonRegister), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty field closes the dialog with no request and no redraw.
                if(daily_field.getText().toString().equals("")){
                    dialog.cancel();
                }else{
                    // The fragment is redrawn with the typed value before the server replies; the
                    // error callback in setDailyCustomNotifications redraws with the cached values
                    // to undo this.
                    refresh(
                            Integer.parseInt(daily_field.getText().toString().replace(".", "")),
                            sim.custom_notification_size_total,
                            sim.getCustomerEmail()
                    );

                    // Periods are stripped before parsing, so an entry such as "1.000" is sent as
                    // 1000; the same stripped text is parsed for both the redraw and the request.
                    setDailyCustomNotifications(Integer.parseInt(daily_field.getText().toString().replace(".", "")));
                }
            }
        });

        alert.setNegativeButton(getText(R.string.optionCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alert.create();

        // The keyboard is requested in the show callback, once the dialog's views exist, so the
        // field is ready for typing without a tap.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(daily_field, 0);
            }
        });

        dialog.show();
    }

    public void showTotalNotificationsDialog () {
        if(!NetworkService.isConnected(this)){
            alertConnectionError();

            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View setting_total_remaining = inflater.inflate(R.layout.settings_total_remaining, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        alert.setView(setting_total_remaining);

        final EditText total_field = setting_total_remaining.findViewById(R.id.edit_total);

        // This dialog decides on isStayPlan, while the daily dialog and refresh use isDataPlan.
        if(sim.isStayPlan()){
            setting_total_remaining.findViewById(R.id.alert_total_pre_content).setVisibility(View.GONE);
            setting_total_remaining.findViewById(R.id.alert_total_limit_content).setVisibility(View.GONE);
        }else{
            ((TextView) setting_total_remaining.findViewById(R.id.alert_total_pre_text)).setText(
                    String.format(getString(R.string.formatCapacity), sim.default_notification_size_pre,  sim.default_notification_size));
            ((TextView) setting_total_remaining.findViewById(R.id.alert_total_limit_text)).setText(
                    String.format(getString(R.string.formatCapacity), sim.default_notification_size,  sim.default_notification_size));
        }

        if(sim.custom_notification_size_total > 0) {
            total_field.setText(String.valueOf(sim.custom_notification_size_total));
            total_field.setSelection(Integer.toString(sim.custom_notification_size_total).length());
        }

        alert.setPositiveButton(getText(R.string.buttonRegister), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // As in the daily dialog, empty input just closes the dialog.
                if(total_field.getText().toString().equals("")){
                    dialog.cancel();
                }else{
                    // Unlike the daily field, periods are not stripped here, so the text is parsed
                    // exactly as typed.
                    refresh(
                            sim.custom_notification_size_daily,
                            Integer.parseInt(total_field.getText().toString()),
                            sim.getCustomerEmail()
                    );

                    setTotalCustomNotifications(Integer.parseInt(total_field.getText().toString()));
                }
            }
        });

        alert.setNegativeButton(getText(R.string.optionCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alert.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(total_field, 0);
            }
        });

        dialog.show();
    }

    public void showEmailNotificationsDialog () {
        if(!NetworkService.isConnected(this)){
            alertConnectionError();

            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View setting_email_address = inflater.inflate(R.layout.settings_email_address, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        alert.setView(setting_email_address);

        // Shows the current address in masked form as a reference; the edit field itself starts
        // empty.
        final EditText email_field = setting_email_address.findViewById(R.id.edit_email);
        ((TextView) setting_email_address.findViewById(R.id.set_email)).setText(
                sim.getMaskedCustomerEmail(sim.getCustomerEmail())
        );

        alert.setPositiveButton(getText(R.string.buttonUpdate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An address rejected by validateEmailAddress closes the dialog quietly, with no
                // message, redraw or request.
                if(!validateEmailAddress(email_field.getText().toString())){
                    dialog.cancel();
                }else{
                    refresh(
                            sim.custom_notification_size_daily,
                            sim.custom_notification_size_total,
                            email_field.getText().toString()
                    );

                    setEmailAddress(email_field.getText().toString());
                }
            }
        });

        alert.setNegativeButton(getText(R.string.optionCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alert.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(email_field, 0);
            }
        });

        dialog.show();
    }

    /*
     * Email Validator
     */
    private Boolean validateEmailAddress (String email_address){
        // The platform's general email pattern must match the whole string first; the extra checks
        // below only narrow it further.
        if(! Patterns.EMAIL_ADDRESS.matcher(email_address).matches()){
            return false;
        }

        Pattern pattern = Pattern.compile(".con$");
        Matcher matcher = pattern.matcher(email_address);

        if(matcher.find()){
            return false;
        }

        // Matches from "@gmail" to the end, so any address containing "@gmail" is found; the dot
        // in ".com$" likewise matches any character.
        Pattern pattern_gmail = Pattern.compile("@gmail.*$");
        Pattern pattern_com = Pattern.compile(".com$");
        Matcher matcher_gmail = pattern_gmail.matcher(email_address);
        Matcher matcher_com = pattern_com.matcher(email_address);

        // An address whose domain starts with "gmail" must end in "com". Other domains are not
        // checked here.
        if (matcher_gmail.find() && ! matcher_com.find()) {
            return false;
        }

        return true;
    }

    /*
     * Refresh layout
     */
    private void refresh(int daily_remaining, int total_remaining, String email_address){
        // The fragment is looked up on each call rather than kept in a field, and the cast assumes
        // the view with this id holds a NotificationsFragment.
        NotificationsFragment fragment = (NotificationsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
        // Both default rows get the same pair of defaults; only the data-plan flag decides how the
        // fragment shows them.
        fragment.setDefaultDailyRemaining(sim.isDataPlan(), sim.default_notification_size_pre,  sim.default_notification_size);
        fragment.setDefaultTotalRemaining(sim.isDataPlan(), sim.default_notification_size_pre,  sim.default_notification_size);
        // The daily and total values come from the arguments, which lets dialogs show a value that
        // has not yet been stored in `sim`.
        fragment.setDailyRemaining(sim.isDataPlan(), daily_remaining, sim.default_notification_size);
        fragment.setTotalRemaining(sim.isDataPlan(), total_remaining, sim.default_notification_size);
        // The email is masked here, so callers always pass the full address.
        fragment.setEmailAddress(sim.getMaskedCustomerEmail(email_address));
    }

    private void load(){
        // Captured as final locals so the response callback passes setLoginData the same
        // identifiers that were sent.
        final String msisdn = user.getMSISDN();
        final String serial = user.getSerial();

        sim.fetchLoginInfo(
                msisdn,
                serial,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        // Login data is stored before getCustomerInfo runs, so that second request
                        // starts only after the first succeeds.
                        sim.setLoginData(response, msisdn, serial);

                        getCustomerInfo();
                    }
                } ,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // A failed reload logs the user out as well as showing the error, the same
                        // response as in getCustomerInfo.
                        user.logout();

                        AlertService.errorAlert(NotificationsActivity.this, error);
                    }
                }
        );
    }

    /**
     * Fetches customer info, stores it in `sim`, then redraws from the stored values; a failure
     * logs the user out and shows an alert.
     */
    public void getCustomerInfo(){
        sim.fetchCustomerInfo(
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        // The fields must be stored first, since the refresh call below reads them
                        // back from `sim`.
                        sim.setCustomerInfo(response);

                        refresh(
                                sim.custom_notification_size_daily,
                                sim.custom_notification_size_total,
                                sim.getCustomerEmail()
                        );
                    }
                } ,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        user.logout();

                        AlertService.errorAlert(NotificationsActivity.this, error);
                    }
                }
        );
    }

    /*
     * setDailyCustomNotifications
     */
    public void setDailyCustomNotifications(int notificationSize){
        // On success the screen does not use the response body; it calls load(), which refetches
        // login and customer info before redrawing.
        sim.setDailyCustomNotifications(
                notificationSize,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        load();
                    }
                } ,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // On failure the cached values are redrawn, replacing the value the dialog
                        // showed before sending.
                        AlertService.errorAlert(NotificationsActivity.this, error);

                        refresh(
                                sim.custom_notification_size_daily,
                                sim.custom_notification_size_total,
                                sim.getCustomerEmail()
                        );
                    }
                }
        );
    }

    /**
     * Clears the daily custom threshold on the server; its success and failure paths match
     * setDailyCustomNotifications.
     */
    public void unsetDailyCustomNotifications(){
        sim.unsetDailyCustomNotifications(
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        load();
                    }
                } ,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        AlertService.errorAlert(NotificationsActivity.this, error);

                        refresh(
                                sim.custom_notification_size_daily,
                                sim.custom_notification_size_total,
                                sim.getCustomerEmail()
                        );
                    }
                }
        );
    }

    /*
     * setTotalCustomNotifications
     */
    public void setTotalCustomNotifications(int notificationSize){
        // Same flow as the daily setter: reload on success, alert and redraw from cache on
        // failure.
        sim.setTotalCustomNotifications(
                notificationSize,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        load();
                    }
                } ,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        AlertService.errorAlert(NotificationsActivity.this, error);

                        refresh(
                                sim.custom_notification_size_daily,
                                sim.custom_notification_size_total,
                                sim.getCustomerEmail()
                        );
                    }
                }
        );
    }

    /**
     * Clears the total custom threshold; success reloads, and failure alerts and redraws from
     * cache.
     */
    public void unsetTotalCustomNotifications(){
        sim.unsetTotalCustomNotifications(
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        load();
                    }
                } ,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        AlertService.errorAlert(NotificationsActivity.this, error);

                        refresh(
                                sim.custom_notification_size_daily,
                                sim.custom_notification_size_total,
                                sim.getCustomerEmail()
                        );
                    }
                }
        );
    }

    /*
     * setEmailAddress
     */
    public void setEmailAddress(String emailAddress){
        // Resends the current customer name with the new address, so only the email changes in the
        // registration request.
        sim.registerCustomer(
                sim.getCustomerName(),
                emailAddress,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        load();
                    }
                } ,
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // Redrawing from cache restores the previously stored address over the one
                        // the dialog showed optimistically.
                        AlertService.errorAlert(NotificationsActivity.this, error);

                        refresh(
                                sim.custom_notification_size_daily,
                                sim.custom_notification_size_total,
                                sim.getCustomerEmail()
                        );
                    }
                }
        );
    }

}
