/*
 * Shows the start menu's four buttons and turns each tap into navigation through the host
 * MainActivity. Registering or selecting a SIM first checks connectivity through NetworkService
 * and, when offline, asks the host to show its cannot-move alert instead. Setting up the APN and
 * troubleshooting navigate without that check. The register button builds its own Intent to
 * SimListActivity with an action extra, while the other three use the host's move helper. The host
 * is held from onAttach, so every click handler depends on onAttach having run first.
 */
package com.telreza.econnect.view.fragment.start;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.activity.start.SetTheAPNActivity;
import com.telreza.econnect.view.activity.start.SimListActivity;
import com.telreza.econnect.view.activity.start.TroubleshootingActivity;

public class MainFragment extends Fragment {

    /**
     * Set in onAttach by casting, so attaching this fragment to any activity other than
     * MainActivity throws ClassCastException.
     */
    private MainActivity activity;

    /**
     * Extra key and value that SimListActivity receives when opened through the register button,
     * as opposed to the plain select route.
     */
    public static final String ACTION_KEY = "action";
    public static final String ACTION_REGISTER = "register";

    @Override
    public void onAttach(Activity activity) {

        this.activity = (MainActivity) activity;

        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.start_fragment_main, container, false);

        // The four IDs must exist in start_fragment_main, or findViewById returns null and setting
        // the listener below throws.
        Button register_sim = v.findViewById(R.id.btn_register_sim);
        Button select_sim = v.findViewById(R.id.btn_select_sim);
        Button setting_apn = v.findViewById(R.id.btn_setup_apn);
        Button troubleshooting = v.findViewById(R.id.btn_troubleshooting);

        register_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both SIM buttons need a network, so they are gated here; the APN and
                // troubleshooting buttons below are not.
                if (NetworkService.isConnected(activity)) {

                    Intent intent = new Intent(activity, SimListActivity.class);

                    // Reuses an existing SimListActivity instead of stacking a second copy, either
                    // keeping the top instance or bringing an older one forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    intent.putExtra(ACTION_KEY, ACTION_REGISTER);

                    startActivity(intent);

                } else {

                    activity.alertCannotMove();

                }

            }
        });

        select_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkService.isConnected(activity)) {

                    activity.move(SimListActivity.class);

                } else {

                    activity.alertCannotMove();

                }

            }
        });

        setting_apn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No connectivity check, so this works offline.
                activity.move(SetTheAPNActivity.class);

            }
        });

        troubleshooting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.move(TroubleshootingActivity.class);

            }
        });

        return v;

    }

}
