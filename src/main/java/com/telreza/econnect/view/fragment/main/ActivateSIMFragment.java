/*
 * Builds the inactive-SIM screen. It labels four info rows, blanks their values, and wires an
 * activate button and an APN-install link to the hosting ActivateSIMActivity. The activate button
 * checks connectivity first, then either shows a connection error or asks the host to confirm
 * activation. setSummary fills in the values later and works only after onCreateView has stored
 * rootView.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.view.activity.main.ActivateSIMActivity;
import com.telreza.econnect.view.activity.start.SetTheAPNActivity;

public class ActivateSIMFragment extends Fragment{

    private ActivateSIMActivity activity;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        // The host must be an ActivateSIMActivity. Any other activity throws ClassCastException
        // here.
        this.activity = (ActivateSIMActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a field because setSummary finds its views here. Calling setSummary before
        // onCreateView throws NullPointerException.
        rootView = inflater.inflate(R.layout.main_fragment_inactive_sim, container, false);

        ((TextView)rootView.findViewById(R.id.info_plan).findViewById(R.id.parameter_label)).setText(getText(R.string.labelPlan));
        ((TextView)rootView.findViewById(R.id.info_msisdn).findViewById(R.id.parameter_label)).setText(getText(R.string.labelMSISDN));
        ((TextView)rootView.findViewById(R.id.info_serial).findViewById(R.id.parameter_label)).setText(getText(R.string.labelSerial));
        ((TextView)rootView.findViewById(R.id.info_expiration_plan_date).findViewById(R.id.parameter_label)).setText(getText(R.string.labelSIMExpirationDate));
        // Values stay empty until the host supplies real data through setSummary.
        setSummary("", "", "", "");

        ((TextView)rootView.findViewById(R.id.inactive_text)).setText(getResources().getString(R.string.activate_text));
        Button btn_activate = rootView.findViewById(R.id.inactive_button);
        btn_activate.setText(getText(R.string.buttonActivateNow));
        btn_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When offline, the activation prompt is skipped and only the connection error is
                // shown.
                if(!NetworkService.isConnected(activity)) {
                    activity.alertConnectionError();
                } else {
                    activity.alertActivate();
                }
            }
        });

        rootView.findViewById(R.id.install_apn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.move(SetTheAPNActivity.class);
            }
        });

        // Hides the ready banner, since this screen is shown only for a SIM that is not yet
        // active.
        rootView.findViewById(R.id.alert_ready).setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Each row is a nested layout with parameter_label and parameter_value children. So the row is
     * found first and then its value view inside it. The argument order (msisdn, serial, plan,
     * date) differs from the order the rows are labelled in.
     */
    public void setSummary(String msisdn, String serial, String plan, String expiration_plan_date) {

        ((TextView)rootView.findViewById(R.id.info_plan).findViewById(R.id.parameter_value)).setText(plan);
        ((TextView)rootView.findViewById(R.id.info_msisdn).findViewById(R.id.parameter_value)).setText(msisdn);
        ((TextView)rootView.findViewById(R.id.info_serial).findViewById(R.id.parameter_value)).setText(serial);
        ((TextView)rootView.findViewById(R.id.info_expiration_plan_date).findViewById(R.id.parameter_value)).setText(expiration_plan_date);

    }

}
