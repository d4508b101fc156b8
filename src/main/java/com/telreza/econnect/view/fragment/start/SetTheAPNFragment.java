/*
 * Lists three fixed APN settings, each a label and value pair, and copies a row's value to the
 * clipboard when its copy control is tapped. A button below the list hands control to the host
 * SetTheAPNActivity through moveToCNSetting. The host is taken from onAttach by casting, so this
 * fragment only works inside SetTheAPNActivity.
 */
package com.telreza.econnect.view.fragment.start;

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
import com.telreza.econnect.view.activity.start.SetTheAPNActivity;
import com.telreza.econnect.view.adapter.APNSettingAdapter;

import java.util.ArrayList;

public class SetTheAPNFragment extends Fragment {

    private SetTheAPNActivity activity;

    @Override
    public void onAttach(Activity activity) {

        this.activity = (SetTheAPNActivity) activity;

        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.start_fragment_set_the_apn, container, false);

        ListView apn_menu = v.findViewById(R.id.apn_menu);

        // Null divider removes the separator lines between rows.
        apn_menu.setDivider(null);

        // Row order here is the index the copy handler uses, so 0 is the APN, 1 the username and
        // password, 2 the authentication type.
        ArrayList<APNSetting> list = new ArrayList<>();

        list.add(new APNSetting(1L, getString(R.string.labelAPN), getString(R.string.settingAPN), true));
        list.add(new APNSetting(2L, getString(R.string.labelUsernamePassword), getString(R.string.settingName), true));
        list.add(new APNSetting(3L, getString(R.string.labelAuthenticationType), getString(R.string.settingAType), false));

        APNSettingAdapter adapter = new APNSettingAdapter(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tapped view's tag must be an Integer list index; for example tag 1 copies
                // the settingName string. A missing tag throws NullPointerException.
                ClipBoardService.copyText(list.get((Integer)view.getTag()).getValue(), activity);

            }
        });

        adapter.setList(list);

        apn_menu.setAdapter(adapter);

        Button move = v.findViewById(R.id.btn_open_setting);

        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.moveToCNSetting();

            }
        });


        return v;

    }

}
