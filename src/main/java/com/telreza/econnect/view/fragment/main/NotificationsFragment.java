/*
 * Lets the user manage daily and total usage notifications and see the notification email address,
 * on a page hosted by NotificationsActivity. onCreateView wires each row and switch to activity
 * methods that either unset a notification or open a dialog. The activity then reports state back
 * through the set and remove methods, which recolour rows, fill in values and set the switches.
 * Both switches mirror flags held by the CurrentSIM singleton: any change of their checked state
 * is reset to the stored flag. Every setter finds its views through rootView and must run after
 * onCreateView.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.view.activity.main.NotificationsActivity;

/**
 * Fragment for setting up notification
 */
public class NotificationsFragment extends Fragment {

    private View rootView;
    private NotificationsActivity activity;
    /**
     * Shared SIM state; its custom-notification flags decide what each switch shows.
     */
    private CurrentSIM sim = CurrentSIM.getInstance();

    private SwitchCompat switch_daily;
    private SwitchCompat switch_total;

    @Override
    public void onAttach(Activity a){
        // Throws ClassCastException under any other activity; super receives the same object after
        // the cast.
        activity = (NotificationsActivity)a;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.main_fragment_notifications, container, false);

        LinearLayout switch_daily_notifications = rootView.findViewById(R.id.switch_daily_notifications);
        LinearLayout show_daily_notifications = rootView.findViewById(R.id.show_daily_notifications);
        LinearLayout show_email_notifications = rootView.findViewById(R.id.show_email_notifications);

        // The row and the switch itself get the same logic: a daily notification that is set is
        // unset, and one that is not set opens the dialog to create it.
        switch_daily = rootView.findViewById(R.id.switch_daily);
        switch_daily_notifications.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(switch_daily.isChecked()){
                    activity.unsetDailyCustomNotifications();
                }else{
                    activity.showDailyNotificationsDialog();
                }
            }

        });
        // The value row always opens the dialog, whether or not a notification is set.
        show_daily_notifications.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.showDailyNotificationsDialog();
            }

        });
        switch_daily.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // By the time this runs, the tap's toggle has passed through the checked-change
                // listener below and been reset to the stored flag, so isChecked reports
                // CurrentSIM's state rather than the toggled one.
                if(switch_daily.isChecked()){
                    activity.unsetDailyCustomNotifications();
                }else{
                    activity.showDailyNotificationsDialog();
                }
            }

        });
        switch_daily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Resets the switch to the stored flag after every change, including changes made
                // by setDailyRemaining and removeDailyRemaining.
                switch_daily.setChecked(sim.isSetCustomNotificationDaily());
            }
        });

        LinearLayout switch_total_notifications = rootView.findViewById(R.id.switch_total_notifications);
        LinearLayout show_total_notifications = rootView.findViewById(R.id.show_total_notifications);

        switch_total = rootView.findViewById(R.id.switch_total);
        // Same unset-or-dialog logic as the daily rows, using the total methods.
        switch_total_notifications.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(switch_total.isChecked()){
                    activity.unsetTotalCustomNotifications();
                }else{
                    activity.showTotalNotificationsDialog();
                }
            }

        });
        show_total_notifications.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.showTotalNotificationsDialog();
            }

        });

        switch_total.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(switch_total.isChecked()){
                    activity.unsetTotalCustomNotifications();
                }else{
                    activity.showTotalNotificationsDialog();
                }
            }

        });

        switch_total.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same reset as the daily switch, using the total flag.
                switch_total.setChecked(sim.isSetCustomNotificationTotal());
            }
        });

        show_email_notifications.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.showEmailNotificationsDialog();
            }

        });

        return rootView;
    }

    /**
     * The row counts as active only when remainingMB is positive; for example 0 or -5 falls
     * through to removeDailyRemaining. If setChecked(true) changes the switch, the listener from
     * onCreateView replaces that with CurrentSIM's daily flag.
     */
    public void setDailyRemaining(Boolean isSet, int remainingMB, int dailyCapacity){
        TextView switch_daily_text = rootView.findViewById(R.id.switch_daily_text);
        TextView show_daily_title = rootView.findViewById(R.id.show_daily_title);
        TextView show_daily_value = rootView.findViewById(R.id.show_daily_value);

        if(remainingMB > 0){
            switch_daily_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));
            show_daily_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            show_daily_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));
            show_daily_value.setText(String.format(getString(R.string.formatCapacitySimple), remainingMB));
            switch_daily.setChecked(true);
        }else{
            removeDailyRemaining();
        }
    }

    /**
     * Muted colours and the empty-value message mark the daily notification as not set; the
     * unchecked switch is likewise subject to the flag reset.
     */
    public void removeDailyRemaining(){
        TextView switch_daily_text = rootView.findViewById(R.id.switch_daily_text);
        TextView show_daily_title = rootView.findViewById(R.id.show_daily_title);
        TextView show_daily_value = rootView.findViewById(R.id.show_daily_value);

        switch_daily_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_muted_light));
        show_daily_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_muted_light));
        show_daily_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_muted_light));
        show_daily_value.setText(activity.getText(R.string.empty_notifications_value_message));
        switch_daily.setChecked(false);
    }

    /**
     * Same rule as setDailyRemaining: a positive remainingMB shows the value and anything else
     * clears the row, while isDataPlan picks the format.
     */
    public void setTotalRemaining(Boolean isDataPlan, int remainingMB, int limit){
        TextView switch_total_text = rootView.findViewById(R.id.switch_total_text);
        TextView show_total_title = rootView.findViewById(R.id.show_total_title);
        TextView show_total_value = rootView.findViewById(R.id.show_total_value);

        if(remainingMB > 0) {
            switch_total_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));
            show_total_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            show_total_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));
            // A data plan's total has a limit, shown after the value. With formatCapacitySimple,
            // limit is an extra argument that String.format ignores.
            show_total_value.setText(String.format(isDataPlan ? getString(R.string.formatCapacity) : getString(R.string.formatCapacitySimple), remainingMB, limit));
            switch_total.setChecked(true);

        }else{
            removeTotalRemaining();
        }
    }

    /**
     * Total counterpart of removeDailyRemaining, with the same colours and empty-value message.
     */
    public void removeTotalRemaining(){
        TextView switch_total_text = rootView.findViewById(R.id.switch_total_text);
        TextView show_total_title = rootView.findViewById(R.id.show_total_title);
        TextView show_total_value = rootView.findViewById(R.id.show_total_value);

        switch_total_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_muted_light));
        show_total_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_muted_light));
        show_total_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_muted_light));
        show_total_value.setText(activity.getText(R.string.empty_notifications_value_message));
        switch_total.setChecked(false);
    }

    /**
     * When useDefault is true, the pre-default and default rows and their borders are hidden and
     * both values get the empty message; otherwise both values are shown in formatCapacitySimple.
     */
    public void setDefaultDailyRemaining(Boolean useDefault, int preDefaultValue, int defaultValue){
        TextView daily_pre_default_title = rootView.findViewById(R.id.daily_pre_default_title);
        TextView daily_pre_default_value = rootView.findViewById(R.id.daily_pre_default_value);
        TextView daily_default_title     = rootView.findViewById(R.id.daily_default_title);
        TextView daily_default_value     = rootView.findViewById(R.id.daily_default_value);

        if(useDefault) {
            rootView.findViewById(R.id.daily_pre_default_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.daily_default_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.daily_pre_default_content_border).setVisibility(View.GONE);
            rootView.findViewById(R.id.daily_default_content_border).setVisibility(View.GONE);

            daily_pre_default_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.border_gray));
            daily_pre_default_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.border_gray));
            daily_default_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.border_gray));
            daily_default_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.border_gray));

            daily_pre_default_value.setText(activity.getText(R.string.empty_notifications_message));
            daily_default_value.setText(activity.getText(R.string.empty_notifications_message));
        }else{
            daily_pre_default_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            daily_pre_default_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));
            daily_default_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            daily_default_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));

            daily_pre_default_value.setText( String.format(getString(R.string.formatCapacitySimple), preDefaultValue) );
            daily_default_value.setText( String.format(getString(R.string.formatCapacitySimple), defaultValue) );
        }
    }

    /**
     * The flag works the other way round from setDefaultDailyRemaining: true shows the two values
     * and false hides the rows. The false branch puts the empty message on the pre-default value
     * only.
     */
    public void setDefaultTotalRemaining(Boolean useDefault, int preDefaultValue, int defaultValue){
        TextView total_pre_default_title = rootView.findViewById(R.id.total_pre_default_title);
        TextView total_pre_default_value = rootView.findViewById(R.id.total_pre_default_value);
        TextView total_default_title     = rootView.findViewById(R.id.total_default_title);
        TextView total_default_value     = rootView.findViewById(R.id.total_default_value);

        if (useDefault) {
            total_pre_default_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            total_pre_default_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));
            total_default_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            total_default_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray));

            // For example preDefaultValue 500 and defaultValue 1000 pass (500, 1000) here and
            // (1000, 1000) to the default row below.
            total_pre_default_value.setText(String.format(getString(R.string.formatCapacity), preDefaultValue, defaultValue));
            total_default_value.setText(String.format(getString(R.string.formatCapacity), defaultValue, defaultValue));
        }else{
            rootView.findViewById(R.id.total_pre_default_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.total_default_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.total_pre_default_content_border).setVisibility(View.GONE);
            rootView.findViewById(R.id.total_default_content_border).setVisibility(View.GONE);

            total_pre_default_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.border_gray));
            total_pre_default_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.border_gray));
            total_default_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.border_gray));
            total_default_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.border_gray));

            total_pre_default_value.setText(activity.getText(R.string.empty_notifications_message));
        }
    }

    /**
     * Sets the email text as given; tapping the row opens the email dialog wired in onCreateView.
     */
    public void setEmailAddress(String emailAddress){
        TextView show_email_value = rootView.findViewById(R.id.show_email_value);
        show_email_value.setText(emailAddress);
    }
}
