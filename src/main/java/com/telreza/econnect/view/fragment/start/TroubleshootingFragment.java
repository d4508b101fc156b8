/*
 * Inflates the static troubleshooting layout and shows it with no logic of its own.
 */
package com.telreza.econnect.view.fragment.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;

public class TroubleshootingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // False leaves attaching the view to the container, which adds it itself.
        View v = inflater.inflate(R.layout.start_fragment_troubleshooting, container, false);

        return v;

    }

}
