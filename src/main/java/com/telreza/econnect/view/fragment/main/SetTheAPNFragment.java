/*
 * Shows, as a three-row list, the APN values a user must enter by hand, hosted by
 * SetTheAPNActivity. Row labels and values come from string resources. Tapping a row copies that
 * row's value through ClipBoardService. The button asks the activity to open the system connection
 * settings. The host must be a SetTheAPNActivity, since onAttach casts to it.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.application.ClipBoardService;
import com.telreza.econnect.model.item.APNSetting;
import com.telreza.econnect.view.activity.main.SetTheAPNActivity;
import com.telreza.econnect.view.adapter.APNSettingAdapter;

import java.util.ArrayList;

public class SetTheAPNFragment extends Fragment   {

    private SetTheAPNActivity activity;

    @Override
    public void onAttach(Activity activity) {
        this.activity = (SetTheAPNActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.start_fragment_set_the_apn, container, false);


        /*
        Setup list and menu
         */
        ListView listView = rootView.findViewById(R.id.apn_menu);
        // Passing null removes the ListView's default separator lines between rows.
        listView.setDivider(null);

        ArrayList<APNSetting> list = new ArrayList<>();
        // Row order here is the order the click handler indexes: tag 0 copies the APN value, tag 1
        // the username setting, tag 2 the authentication type. The leading numbers 1 to 3 are not
        // what selects the row.
        list.add(new APNSetting(1, getString(R.string.labelAPN), getString(R.string.settingAPN), true));
        list.add(new APNSetting(2, getString(R.string.labelUsernamePassword), getString(R.string.settingName), true));
        list.add(new APNSetting(3, getString(R.string.labelAuthenticationType), getString(R.string.settingAType), false));

        APNSettingAdapter adapter = new APNSettingAdapter(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // list is effectively final, so the anonymous listener can capture it. The view
                // tag is cast to int, and a tag outside 0 to 2 would throw
                // IndexOutOfBoundsException.
                ClipBoardService.copyText(list.get((int) view.getTag()).getValue(), activity);
            }
        });
        adapter.setList(list);

        listView.setAdapter(adapter);



        Button btn_open_setting = rootView.findViewById(R.id.btn_open_setting);
        btn_open_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only forwards to the host; opening the settings screen is handled there.
                activity.moveToCNSetting();
            }
        });

        return rootView;
    }


}
