/*
 * Drives a form for registering and activating a blank SIM with a top-up plan. The host activity
 * inflates the layout through onCreateView, then calls setView with the plan names, the plan
 * records, the date bounds and labels, and whether to show the checkout button. setView looks up
 * the widgets through the activity, fills the two spinners and wires the buttons. Both buttons end
 * in submit, which reads the fields and checks them with the validate methods; when all pass, it
 * hands name, email, plan ID, a start date and the activation choice to the activity's
 * registerActivateDate. The first submit also adds live checks through addValidation, and the date
 * field opens a picker bounded by tomorrow and the expiry date.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.model.helper.MyFormat;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.view.activity.main.BlankSIMTopUpActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlankSIMTopUpFragment extends Fragment {
    private View rootView;
    private TextView customer_name_error;
    private TextView customer_email_error;
    private TextView selected_plan_error;
    private TextView start_date_error;
    private EditText customer_name_field;
    private EditText customer_email_field;
    private Spinner select_top_up_plans;
    private Spinner select_activate_plan;
    private EditText activate_date_field;
    private Button btn_blank_sim_submit;
    private Button btn_checkout_blank_sim;
    private LinearLayout activate_date_box;
    /**
     * Restored into the plan spinner by each setView call, and updated by submit only after every
     * check passes, so rebuilding the view keeps the last submitted plan.
     */
    private int selected_plan_position = 0;
    /**
     * Updated by the activation spinner listener on every selection and restored by setView, so a
     * rebuilt view keeps the chosen activation option.
     */
    private int selected_activate_plan_position = 0;
    // Set by the first submit, so that later submits add no more text watchers.
    private boolean is_validation_added = false;

    /**
     * Only inflates. Widgets are bound later in setView, which finds them through the activity, so
     * setView must run after this view is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.main_fragment_blank_sim_top_up, container, false);

        return rootView;
    }

    /**
     * Must be called after this fragment's layout is in the activity's hierarchy, since every
     * findViewById here goes through getActivity() and returns null for a view that is not there.
     * activate_expiry_date is the picker's upper bound, as year-month-day separated by '-'.
     * activate_date is the initial text of the date field, and expiration_date is inserted into
     * the SIM expiration label. Calling it again rebuilds the adapters and listeners and reapplies
     * the saved spinner positions.
     */
    public void setView(final ArrayList<String> available_plan_list,
                        final ArrayList<AvailablePlan> available_plan_data,
                        final String activate_expiry_date,
                        String activate_date,
                        String expiration_date,
                        Boolean show_checkout) {

        // Custom adapter
        ArrayAdapter<String> plan_adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.common_spinner_view, available_plan_list);
        plan_adapter.setDropDownViewResource(R.layout.common_select_item);

        // The listener below and submit compare the selected text with these same resources, so
        // the strings, not the positions, decide the behaviour.
        String[] activate_plan_list = new String[2];
        activate_plan_list[0] = getString(R.string.rightNow);
        activate_plan_list[1] = getString(R.string.futureDate);

        ArrayAdapter<String> activate_plan_adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.common_spinner_view_non_border, activate_plan_list);
        activate_plan_adapter.setDropDownViewResource(R.layout.common_select_item);

        customer_name_error = getActivity().findViewById(R.id.customer_name_error);
        customer_email_error = getActivity().findViewById(R.id.customer_email_error);
        selected_plan_error = getActivity().findViewById(R.id.selected_plan_error);
        start_date_error = getActivity().findViewById(R.id.start_date_error);

        customer_name_error.setVisibility(View.GONE);
        customer_email_error.setVisibility(View.GONE);
        selected_plan_error.setVisibility(View.GONE);
        start_date_error.setVisibility(View.GONE);

        customer_name_field = getActivity().findViewById(R.id.nameInput);
        customer_email_field = getActivity().findViewById(R.id.emailInput);
        select_top_up_plans = getActivity().findViewById(R.id.top_up_plan_list);
        select_top_up_plans.setAdapter(plan_adapter);
        select_top_up_plans.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_gray), PorterDuff.Mode.SRC_ATOP);
        select_top_up_plans.setSelection(selected_plan_position);

        activate_date_box = getActivity().findViewById(R.id.activate_date_box);
        activate_date_field = getActivity().findViewById(R.id.activateDateInput);
        activate_date_field.setFocusable(false);
        activate_date_field.setText(activate_date);
        activate_date_field.setFocusable(true);
        // A new picker is built on each click, so its default date follows the field's current
        // text.
        activate_date_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create date picker dialog
                DatePickerDialog picker = createDatePickerDialog(activate_expiry_date);
                picker.show();
            }
        });

        select_activate_plan = getActivity().findViewById(R.id.activate_plan_list);
        select_activate_plan.setAdapter(activate_plan_adapter);
        select_activate_plan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int pos, long id) {
                String selected_item = (String) parent.getItemAtPosition(pos);

                // Save selected position
                selected_activate_plan_position = pos;

                // Only the future-date option shows the date box; any other choice hides it, but
                // the field keeps its text.
                if (selected_item.equals(getString(R.string.futureDate))){
                    activate_date_box.setVisibility(View.VISIBLE);
                }else{
                    activate_date_box.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
        select_activate_plan.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_gray), PorterDuff.Mode.SRC_ATOP);
        select_activate_plan.setSelection(selected_activate_plan_position);

        // SIM expiration date
        TextView expiration_plan_date_text_view = getActivity().findViewById(R.id.expiration_plan_date);
        String expiration_plan_date = String.format(getString(R.string.SIMExpirationDate), expiration_date);
        expiration_plan_date_text_view.setText(expiration_plan_date);

        btn_blank_sim_submit = getActivity().findViewById(R.id.btn_register_blank_cim);
        btn_checkout_blank_sim = getActivity().findViewById(R.id.btn_checkout_blank_sim);

        // Show either the register button or the checkout button
        if (show_checkout){
            btn_blank_sim_submit.setVisibility(View.GONE);
        }else{
            btn_checkout_blank_sim.setVisibility(View.GONE);
        }

        // Cast, so we can access public methods of the implemented activity
        final BlankSIMTopUpActivity activity = (BlankSIMTopUpActivity) getActivity();

        btn_blank_sim_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the activity shows its error and nothing is validated or sent.
                if (!NetworkService.isConnected(activity)) {
                    activity.alertConnectionError();
                    return;
                }

                // Get selected activate plan
                String selected_activate_plan = select_activate_plan.getSelectedItem().toString();

                // Ask for confirmation before activating right now
                if (selected_activate_plan.equals(getString(R.string.rightNow))){
                    String alert_title = getResources().getString(R.string.alert_title_activate);
                    String alert_message = getResources().getString(R.string.alert_message_blank_sim_activate);
                    new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                            .setTitle(alert_title)
                            .setMessage(alert_message)
                            .setPositiveButton(getText(R.string.optionActivate), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    submit(available_plan_list, available_plan_data);
                                }
                            }).setNegativeButton(getText(R.string.optionCancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }else{
                    // Submit form
                    submit(available_plan_list, available_plan_data);
                }
            }
        });

        btn_checkout_blank_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit form
                submit(available_plan_list, available_plan_data);
            }
        });
    }

    /**
     * All four checks run instead of stopping at the first failure, so every error label is
     * updated on each submit. registerActivateDate is called only when all of them pass.
     */
    private void submit(ArrayList<String> available_plan_list, ArrayList<AvailablePlan> available_plan_data){
        // Get value from fields
        String customer_name = customer_name_field.getText().toString().trim();
        String customer_email = customer_email_field.getText().toString().trim();
        String selected_top_up_plan = select_top_up_plans.getSelectedItem().toString();
        String activate_date = activate_date_field.getText().toString();
        String selected_activate_plan = select_activate_plan.getSelectedItem().toString();

        // Run validation when submit
        addValidation(available_plan_list);

        // Validate all fields
        boolean valid_name = true;
        boolean valid_email = true;
        boolean valid_plan = true;
        boolean valid_start_date = true;

        if(!validateName(customer_name)){
            customer_name_error.setVisibility(View.VISIBLE);
            customer_name_error.requestFocus();
            valid_name = false;
        }else{
            customer_name_error.setVisibility(View.GONE);
        }

        if(!validateEmail(customer_email)){
            customer_email_error.setVisibility(View.VISIBLE);
            // The email check runs after the name check, so when both fail the email error ends up
            // with focus.
            customer_email_error.requestFocus();
            valid_email = false;
        }else{
            customer_email_error.setVisibility(View.GONE);
        }

        if(!validatePlanID(selected_top_up_plan, available_plan_list)){
            selected_plan_error.setVisibility(View.VISIBLE);
            valid_plan = false;
        }else{
            selected_plan_error.setVisibility(View.GONE);
        }

        // Validate activation date if user select to activate in the future
        if ((selected_activate_plan.equals(getString(R.string.futureDate))) && activate_date.equals(getString(R.string.notSet))){
            start_date_error.setVisibility(View.VISIBLE);
            valid_start_date = false;
        }else{
            start_date_error.setVisibility(View.GONE);
        }

        // If all fields are valid continue to register
        if (valid_name && valid_email && valid_plan && valid_start_date){

            int selected_top_up_plan_id;

            // Find ID of selected plan
            if (available_plan_list.size() > 1){
                selected_top_up_plan_id = available_plan_data.get(available_plan_list.indexOf(selected_top_up_plan) - 1).getId();
            }else{
                selected_top_up_plan_id = available_plan_data.get(available_plan_list.indexOf(selected_top_up_plan)).getId();
            }

            String selected_date = "";

            if(selected_activate_plan.equals(getString(R.string.futureDate))){
                // Separator of the displayed date
                String date_separator;
                // The separator depends on the device language: '/' for Japanese, a space
                // otherwise. The parts are then read as day at 0, month at 1 (converted by
                // MyFormat.monthStringToInt) and year at 2, and are passed to the API format as
                // year, month, day.
                if(Locale.getDefault().getLanguage().equals("ja")){
                    date_separator = "/";
                }else{
                    date_separator = " ";
                }

                // Get information
                String[] date_parts = activate_date.split(date_separator);
                String month = MyFormat.monthStringToInt(date_parts[1]);

                // Format date
                selected_date = String.format(getString(R.string.dateFormatDatePickerAPI), Integer.parseInt(date_parts[2]), Integer.parseInt(month), Integer.parseInt(date_parts[0]));
            }else{
                // Get tomorrow's date if user not selected the date
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 1);
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateFormatDatePickerFormat));
                String[] date_arr = sdf.format(c.getTime()).split("/");

                // Format
                selected_date = String.format(getString(R.string.dateFormatDatePickerAPI), Integer.parseInt(date_arr[2]), Integer.parseInt(date_arr[1]), Integer.parseInt(date_arr[0]));
            }

            // Save to prevent scrolling back to previous position when save
            selected_plan_position = available_plan_list.indexOf(selected_top_up_plan);

            // Create new blank SIM and activate
            ((BlankSIMTopUpActivity) getActivity()).registerActivateDate(customer_name, customer_email, selected_top_up_plan_id, selected_date, selected_activate_plan);
        }
    }

    /**
     * The live checks reuse the same validators as submit, so the error rules stay the same in
     * both places. Text watchers accumulate with each add, which is why the flag guards this
     * method. setOnItemSelectedListener replaces any earlier listener on the plan spinner.
     */
    private void addValidation(final ArrayList<String> available_plan_list){
        if (is_validation_added) {
            return;
        }
        is_validation_added = true;
        customer_name_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is trimmed as in submit, so a name of only spaces still shows the
                // error.
                if(!validateName(charSequence.toString().trim())){
                    customer_name_error.setVisibility(View.VISIBLE);
                }else{
                    customer_name_error.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        customer_email_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!validateEmail(charSequence.toString().trim())){
                    customer_email_error.setVisibility(View.VISIBLE);
                }else{
                    customer_email_error.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        select_top_up_plans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int pos, long id) {
                String selected_item = (String) parent.getItemAtPosition(pos);
                // After the first submit, choosing the not-select entry shows the plan error again
                // straight away.
                if(!validatePlanID(selected_item, available_plan_list)){
                    selected_plan_error.setVisibility(View.VISIBLE);
                }else{
                    selected_plan_error.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
    }

    /**
     * Get default date of date picker (tomorrow when no date is set)
     */
    private String getDefaultDateString(){
        // The not-set text means no date was picked, so tomorrow is offered. Calendar counts
        // months from zero, hence the +1, and %02d pads the number, so 3 becomes 03. Any other
        // text is returned unchanged and must already be in the layout the picker parses.
        if(activate_date_field.getText().toString().equals(getString(R.string.notSet))){
            Calendar tomorrowCalendar = Calendar.getInstance();
            tomorrowCalendar.add(Calendar.DATE, 1);
            return MyFormat.formatDate(getString(R.string.dateFormat), String.valueOf(tomorrowCalendar.get(Calendar.YEAR)), String.format("%02d", tomorrowCalendar.get(Calendar.MONTH)+1), String.format("%02d", tomorrowCalendar.get(Calendar.DAY_OF_MONTH)));
        }else{
            return activate_date_field.getText().toString();
        }
    }

    /**
     * Create date picker dialog
     */
    private DatePickerDialog createDatePickerDialog(String expiry_date){
        Log.e("getDefaultDateString", getDefaultDateString());
        String date_separator;
        if(Locale.getDefault().getLanguage().equals("ja")){
            date_separator = "/";
        }else{
            date_separator = " ";
        }
        String[] date_parts = getDefaultDateString().split(date_separator);
        // expiry_date is split on '-' as year, month, day. A month part of 03 is set as 2, because
        // Calendar counts months from zero.
        String[] expiryDate = expiry_date.split("-");

        Log.e("select_date", date_parts[0]);
        Log.e("select_date", date_parts[1]);
        Log.e("select_date", date_parts[2]);

        int index_year = Integer.parseInt(getString(R.string.indexYear));
        int index_month = Integer.parseInt(getString(R.string.indexMonth));
        int index_day = Integer.parseInt(getString(R.string.indexDay));

        int year = Integer.parseInt(date_parts[index_year]);
        int month = Integer.parseInt(MyFormat.monthStringToInt(date_parts[index_month]));
        int day = Integer.parseInt(date_parts[index_day]);

        GregorianCalendar expire = new GregorianCalendar();
        // set leaves the current time of day in place, so the maximum is the expiry day at the
        // present clock time.
        expire.set(Integer.parseInt(expiryDate[0]), Integer.parseInt(expiryDate[1]) - 1, Integer.parseInt(expiryDate[2]));

        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(Calendar.DATE, 1);
        GregorianCalendar min = new GregorianCalendar();
        // The minimum is tomorrow at the current time of day, so today can never be picked.
        min.set(tomorrowCalendar.get(Calendar.YEAR), tomorrowCalendar.get(Calendar.MONTH), tomorrowCalendar.get(Calendar.DAY_OF_MONTH));

        // Date select listener
        DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.DatePickerStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Writes in the same dateFormat layout that getDefaultDateString returns, so
                // reopening the picker starts from this choice and submit can split it.
                activate_date_field.setText(MyFormat.formatDate(getString(R.string.dateFormat), String.valueOf(year), String.format("%02d", month+1), String.format("%02d", dayOfMonth)));

                // Hide error message when change value
                start_date_error.setVisibility(View.GONE);
            }}, year, month-1, day);

        picker.getDatePicker().setMaxDate(expire.getTimeInMillis());
        picker.getDatePicker().setMinDate(min.getTimeInMillis());

        return picker;
    }

    /**
     * Valid when the name has 1 to 62 characters. Callers trim before calling, so surrounding
     * spaces are not counted.
     */
    private Boolean validateName(String customer_name){
        if(customer_name.isEmpty()){
            return false;
        }

        if(customer_name.length() > 62){
            return false;
        }

        return true;
    }

    private Boolean validateEmail(String value){
        if(value.isEmpty()){
            return false;
        }

        if(!Patterns.EMAIL_ADDRESS.matcher(value).matches()){
            return false;
        }

        Pattern con_pattern = Pattern.compile(".con$");
        Matcher con_matcher = con_pattern.matcher(value);
        if(con_matcher.find()){
            return false;
        }

        Pattern gmail_pattern = Pattern.compile("@gmail.*$");
        Pattern com_pattern = Pattern.compile(".com$");

        Matcher gmail_matcher = gmail_pattern.matcher(value);
        Matcher com_matcher = com_pattern.matcher(value);

        if(gmail_matcher.find() && !com_matcher.find()){
            return  false;
        }

        return true;
    }

    /**
     * Rejects the not-select entry and any text missing from the list, so only listed plan names
     * pass.
     */
    private Boolean validatePlanID(String plan, ArrayList<String> plan_list){
        if(plan.equals(getString(R.string.notSelect))){
            return false;
        }

        if(plan_list.indexOf(plan) < 0){
            return false;
        }

        return true;
    }
}
