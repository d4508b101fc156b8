/*
 * Shows the about-screen menu and routes taps to the hosting AboutActivity. The labels come from
 * AboutPages values in enum order, each mapped to a string resource. A tap is matched back to its
 * page by comparing the tapped label with those same resources. It then either moves to the
 * matching activity or asks the host to take feedback. The host must be an AboutActivity, because
 * onAttach casts to it.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.view.activity.main.AboutActivity;
import com.telreza.econnect.view.activity.main.LicenseActivity;
import com.telreza.econnect.view.activity.main.PrivacyPolicyActivity;
import com.telreza.econnect.view.activity.main.TermsOfUseActivity;
import com.telreza.econnect.view.common.AboutPages;

public class AboutFragment extends Fragment {

    private AboutActivity activity;

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if attached to any other activity. Both the adapter and the
        // click listener depend on this field.
        this.activity = (AboutActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.main_fragment_about, container, false);

        ListView info_list = rootView.findViewById(R.id.about_menu);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);

        // Rows follow the enum's declaration order. A value with no case falls to default and gets
        // no row.
        for(AboutPages info : AboutPages.values()) {
            switch (info) {
                case TERMS_OF_USE:
                    adapter.add((String)getText(R.string.title_activity_terms));
                    break;
                case PRIVACY_POLICY:
                    adapter.add((String)getText(R.string.title_activity_privacy));
                    break;
                case LICENSE:
                    adapter.add((String)getText(R.string.title_activity_license));
                    break;
                case FEED_BACK:
                    adapter.add((String)getText(R.string.title_feedback));
                    break;
                default:
                    break;
            }
        }

        info_list.setAdapter(adapter);
        info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter holds only Strings, so the cast always succeeds.
                String selectedItem = (String) adapterView.getItemAtPosition(position);
                // Routing works on the displayed text, so the list labels and these checks stay in
                // step only while both read the same resources. If two resources resolve to the
                // same text, the first matching branch wins.
                if(selectedItem.equals(getString(R.string.title_activity_terms))) {
                    activity.move(TermsOfUseActivity.class);
                } else if (selectedItem.equals(getString(R.string.title_activity_privacy))) {
                    activity.move(PrivacyPolicyActivity.class);
                } else if (selectedItem.equals(getString(R.string.title_activity_license))) {
                    activity.move(LicenseActivity.class);
                } else if (selectedItem.equals(getString(R.string.title_feedback))) {
                    activity.putFeedback();
                }
            }
        });

        return rootView;
    }
}
