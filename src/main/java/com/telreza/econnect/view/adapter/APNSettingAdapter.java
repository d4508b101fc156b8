/*
 * Feeds a ListView with APN setting rows, each showing a name, a value and a copy button. Every
 * copy button shares one click listener and carries its row position as a tag, so the listener can
 * tell which setting was tapped. Rows themselves are disabled, and the last row hides its bottom
 * border. setList must be called before the list is shown, because getCount reads the list without
 * a null check.
 */
package com.telreza.econnect.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.econnect.R;
import com.telreza.econnect.model.item.APNSetting;

import java.util.ArrayList;

public class APNSettingAdapter extends BaseAdapter {

    ArrayList<APNSetting> list;
    LayoutInflater layoutInflater = null;
    Context context;
    View.OnClickListener clickEvent;

    public APNSettingAdapter(Context context, View.OnClickListener clickEvent) {
        this.context = context;
        layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickEvent = clickEvent;
    }

    public void setList(ArrayList<APNSetting> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }


    /**
     * Returning false for every position makes the rows unselectable, so only the copy buttons
     * react to touch.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on each call and convertView is ignored, so hiding the button or
        // border never leaks into another row.
        View itemView = layoutInflater.inflate(R.layout.common_apn_setting_row, parent, false);


        TextView itemSettingName = itemView.findViewById(R.id.setting_name);
        itemSettingName.setText(list.get(position).getName());

        TextView itemSettingValue = itemView.findViewById(R.id.setting_value);
        itemSettingValue.setText(list.get(position).getValue());


        Button copy_button = itemView.findViewById(R.id.copy_button);
        // The listener reads this tag to find the row's setting.
        copy_button.setTag(position);
        copy_button.setOnClickListener(clickEvent);
        if (!list.get(position).getCanCopy()) {
            copy_button.setVisibility(View.INVISIBLE);
        }

        // With three settings, only position 2 hides its border.
        if (getCount() - 1 == position) {
            ImageView select_border = itemView.findViewById(R.id.setting_border);
            select_border.setVisibility(View.GONE);
        }
        return itemView;
    }
}
