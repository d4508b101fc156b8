/*
 * Shows one license text picked by the host LicenseDetailActivity: onCreateView reads the
 * R.array.LicenseText resource, takes the entry at activity.getLicenseID(), and puts it into the
 * text view.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.view.activity.main.LicenseDetailActivity;

public class LicenseDetailFragment extends Fragment {

    private LicenseDetailActivity activity;

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super.onAttach and throws if the host is another activity.
        this.activity = (LicenseDetailActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.main_fragment_license_detail, container, false);
        TypedArray array = this.getResources().obtainTypedArray(R.array.LicenseText);
        // getText returns a CharSequence, so the String cast throws ClassCastException if the
        // entry carries styling.
        String licenseText = (String) array.getText(activity.getLicenseID());
        TextView licenseTextView = rootView.findViewById(R.id.license_text);

        licenseTextView.setText(licenseText);
        // The typed array is released once its text is read and is not used afterwards.
        array.recycle();

        return rootView;
    }
}
