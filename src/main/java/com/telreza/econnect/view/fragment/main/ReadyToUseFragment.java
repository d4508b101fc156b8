/*
 * Shows a summary of a SIM that is ready to use, built on the inactive-SIM layout. Each of the
 * four info rows gets its label, and setSummary then blanks every value. The inactive message and
 * button are removed. The APN alert's install button asks the host ReadyToUseActivity to open the
 * APN setup screen. setSummary reads views through rootView, so it can only be called after
 * onCreateView.
 */
package com.telreza.econnect.view.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.view.activity.main.ReadyToUseActivity;
import com.telreza.econnect.view.activity.start.SetTheAPNActivity;

public class ReadyToUseFragment extends Fragment {

    /**
     * Kept after inflation so setSummary can reach each row's value view later.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.main_fragment_inactive_sim, container, false);

        //Initialize information
        View item_plan = rootView.findViewById(R.id.info_plan);
        ((TextView) item_plan.findViewById(R.id.parameter_label)).setText(getText(R.string.labelPlan));

        // Each info row is an included item with the same two child ids, so the row view is found
        // first and its parameter_label is looked up inside it.
        View item_msisdn = rootView.findViewById(R.id.info_msisdn);
        ((TextView) item_msisdn.findViewById(R.id.parameter_label)).setText(getText(R.string.labelMSISDN));

        View item_serial = rootView.findViewById(R.id.info_serial);
        ((TextView) item_serial.findViewById(R.id.parameter_label)).setText(getText(R.string.labelSerial));

        View item_expiration = rootView.findViewById(R.id.info_expiration_plan_date);
        ((TextView) item_expiration.findViewById(R.id.parameter_label)).setText(getText(R.string.labelSIMExpirationDate));

        // Starts every value empty, so no row shows layout placeholder text until the host calls
        // setSummary with real data.
        setSummary(
                "",
                "",
                "",
                ""
        );
        View view = rootView.findViewById(R.id.alert_apn);
        // The host is cast to ReadyToUseActivity inside the try, so a different host makes the
        // cast throw, and the empty catch then leaves the tap with no effect.
        view.findViewById(R.id.install_apn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((ReadyToUseActivity) getActivity()).move(SetTheAPNActivity.class);
                        } catch (Exception ignore) {
                        }
                    }
                }
        );

        // GONE rather than INVISIBLE, so the unused inactive message and button also give up their
        // space in the layout.
        rootView.findViewById(R.id.inactive_text).setVisibility(View.GONE);

        rootView.findViewById(R.id.inactive_button).setVisibility(View.GONE);

        return rootView;
    }


    /**
     * Arguments come in the order msisdn, serial, plan, expiration, which differs from the
     * on-screen row order plan, msisdn, serial, expiration. Each value goes into its row's
     * parameter_value text.
     */
    public void setSummary(String msisdn, String serial, String plan, String expiration){
        ((TextView) rootView.findViewById(R.id.info_plan).findViewById(R.id.parameter_value)).setText(plan);
        ((TextView) rootView.findViewById(R.id.info_msisdn).findViewById(R.id.parameter_value)).setText(msisdn);
        ((TextView) rootView.findViewById(R.id.info_serial).findViewById(R.id.parameter_value)).setText(serial);
        ((TextView) rootView.findViewById(R.id.info_expiration_plan_date).findViewById(R.id.parameter_value)).setText(expiration);
    }

}
