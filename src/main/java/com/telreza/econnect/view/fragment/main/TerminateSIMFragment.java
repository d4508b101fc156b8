/*
 * Builds the SIM termination screen from the inactive-SIM layout. It labels three info rows and
 * blanks their values, sets the termination message and button text, and removes the layout parts
 * used by other screens. The button shows a connection error when offline, or otherwise asks the
 * host TerminateSIMActivity for its termination alert. setSummary fills the three values later and
 * needs onCreateView to have run.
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
import com.telreza.econnect.view.activity.main.TerminateSIMActivity;

public class TerminateSIMFragment extends Fragment {


    /*
    Variables
     */
    private TerminateSIMActivity activity;

    /**
     * Kept so setSummary can reach the value views after creation.
     */
    private View rootView;

    /*
    Android life-cycle
     */

    @Override
    public void onAttach(Activity activity) {
        this.activity = (TerminateSIMActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.main_fragment_inactive_sim, container, false);

        //Initialize information
        View item_plan = rootView.findViewById(R.id.info_plan);
        ((TextView) item_plan.findViewById(R.id.parameter_label)).setText(getText(R.string.labelPlan));

        // Only three rows are labelled because the expiration row is removed further down.
        View item_msisdn = rootView.findViewById(R.id.info_msisdn);
        ((TextView) item_msisdn.findViewById(R.id.parameter_label)).setText(getText(R.string.labelMSISDN));

        View item_serial = rootView.findViewById(R.id.info_serial);
        ((TextView) item_serial.findViewById(R.id.parameter_label)).setText(getText(R.string.labelSerial));


        // Starts the three values empty until the host supplies real ones.
        setSummary("", "", "");


        //Set text for Terminate
        TextView text = rootView.findViewById(R.id.inactive_text);
        text.setText(getResources().getString(R.string.terminate_text));

        Button btn = rootView.findViewById(R.id.inactive_button);
        btn.setText(getText(R.string.buttonTerminateNow));

        // Removes the ready alert, the serial row's border, the expiration row and the APN alert
        // from the shared layout, leaving the plan, number and serial rows with the message and
        // button.
        rootView.findViewById(R.id.alert_ready).setVisibility(View.GONE);
        rootView.findViewById(R.id.info_serial_border).setVisibility(View.GONE);
        rootView.findViewById(R.id.info_expiration_plan_date).setVisibility(View.GONE);
        rootView.findViewById(R.id.alert_apn).setVisibility(View.GONE);

        // With the expiration row removed, the serial row ends the info block, so its bottom
        // margin is set to 0 and the other three are kept. The params are set back on the view so
        // the new margin is applied.
        ViewGroup.MarginLayoutParams params_serial = (ViewGroup.MarginLayoutParams)  rootView.findViewById(R.id.info_serial).getLayoutParams();
        params_serial.setMargins(params_serial.leftMargin, params_serial.topMargin, params_serial.rightMargin, 0);
        rootView.findViewById(R.id.info_serial).setLayoutParams(params_serial);


        btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Connectivity is checked on every tap, so the alert is only shown while
                        // online.
                        if (!NetworkService.isConnected(activity)) {
                            activity.alertConnectionError();
                        } else {
                            activity.terminateAlert();
                        }
                    }
                }
        );


        return rootView;
    }

    /**
     * Takes msisdn, serial, plan in that order, unlike the on-screen order plan, msisdn, serial.
     */
    public void setSummary(String msisdn, String serial, String plan){
        ((TextView) rootView.findViewById(R.id.info_plan).findViewById(R.id.parameter_value)).setText(plan);
        ((TextView) rootView.findViewById(R.id.info_msisdn).findViewById(R.id.parameter_value)).setText(msisdn);
        ((TextView) rootView.findViewById(R.id.info_serial).findViewById(R.id.parameter_value)).setText(serial);
    }

}
