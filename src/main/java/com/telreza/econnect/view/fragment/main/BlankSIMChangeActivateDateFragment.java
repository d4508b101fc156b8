/*
 * Fills the blank-SIM activation-date screen. Summary rows sit in the fragment's own layout, while
 * the plan text, expiry line, date field, "right now / future date" spinner and submit button sit
 * in the host activity's layout. setView reads both rootView and getActivity(), so it must run
 * after onCreateView and once the host's views exist. The date field opens a picker that runs from
 * tomorrow to the activation expiry date. Submit either confirms immediate activation through a
 * dialog that calls activate(), or turns the shown date into the API format and passes it to
 * registerActivateDate.
 */
package com.telreza.econnect.view.fragment.main;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import com.telreza.econnect.view.activity.main.BlankSIMChangeActivateDateActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class BlankSIMChangeActivateDateFragment extends Fragment {

    /**
     * Inflated in onCreateView. setView and setSummary both look up views in it.
     */
    private View rootView;

    private Spinner select_activate_plan;
    private LinearLayout activate_date_box;
    private EditText activate_date_field;

    private Button btn_blank_sim_submit;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.main_fragment_blank_sim_change_activate_date, container, false);

        return rootView;
    }

    /**
     * activate_expiry_date must be "year-month-day" with a 1-based month, because
     * createDatePickerDialog splits it on "-". activateDate is shown as is and later parsed back,
     * so it must match the current language's display format.
     */
    public void setView(String planText, final String activate_expiry_date, String activateDate, String expiration_plan_date) {

        ((TextView) rootView.findViewById(R.id.info_msisdn).findViewById(R.id.parameter_label)).setText(getText(R.string.labelMSISDN));
        ((TextView) rootView.findViewById(R.id.info_start_date).findViewById(R.id.parameter_label)).setText(getText(R.string.labelPlanStartDate));
        ((TextView) rootView.findViewById(R.id.info_serial).findViewById(R.id.parameter_label)).setText(getText(R.string.labelSerial));
        ((TextView) rootView.findViewById(R.id.info_plan).findViewById(R.id.parameter_label)).setText(getText(R.string.labelPlan));

        ((TextView) getActivity().findViewById(R.id.top_up_plan_text)).setText(planText);
        ((TextView) getActivity().findViewById(R.id.expiration_plan_date)).setText(String.format(getString(R.string.SIMExpirationDate), expiration_plan_date));

        // Plan Select
        String[] activate_plan_option = {getString(R.string.rightNow), getString(R.string.futureDate)};
        // Index 0 is rightNow and index 1 is futureDate, and setSelection(1) below depends on that
        // order.
        ArrayAdapter<String> adp_activate_plan = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.common_spinner_view_non_border, activate_plan_option);
        adp_activate_plan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        activate_date_box = getActivity().findViewById(R.id.activate_date_box);

        activate_date_field = getActivity().findViewById(R.id.activateDateInput);
        activate_date_field.setFocusable(false);
        activate_date_field.setText(activateDate);
        activate_date_field.setFocusable(true);
        activate_date_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new picker on every tap from the field's current text, so it opens on
                // the last chosen date.
                createDatePickerDialog(activate_expiry_date).show();
            }
        });

        select_activate_plan = getActivity().findViewById(R.id.activate_plan_list);
        select_activate_plan.setAdapter(adp_activate_plan);
        select_activate_plan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long itemId) {
                String selectedItem = (String) adapter.getItemAtPosition(position);
                // Only futureDate shows the date box. Submit still parses the date field in both
                // cases, so the field must hold a parsable date even for rightNow.
                if (selectedItem.equals(getString(R.string.futureDate))) {
                    activate_date_box.setVisibility(View.VISIBLE);
                } else {
                    activate_date_box.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Preselects futureDate. This fires onItemSelected, which shows the date box.
        select_activate_plan.setSelection(1);
        select_activate_plan.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_gray), PorterDuff.Mode.SRC_ATOP);

        // Submit Button
        btn_blank_sim_submit = getActivity().findViewById(R.id.btn_register_blank_cim);

        // The host must be a BlankSIMChangeActivateDateActivity, or this cast throws
        // ClassCastException.
        final BlankSIMChangeActivateDateActivity activity =  (BlankSIMChangeActivateDateActivity) getActivity();

        btn_blank_sim_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When offline, both activation paths are skipped.
                if(!NetworkService.isConnected(activity)) {
                    activity.alertConnectionError();
                    return;
                }

                String date = activate_date_field.getText().toString();
                String selected_plan_item = select_activate_plan.getSelectedItem().toString();

                String lang = Locale.getDefault().getLanguage();

                // Japanese-locale text is split on "/" and every other language on spaces. The
                // fixed indices below take the year from element 2, the month from element 1
                // (through MyFormat.monthStringToInt) and the day from element 0.
                String arr[] = date.split(lang.equals("ja") ? "/" : " ");

                // Text that splits into fewer than three parts throws
                // ArrayIndexOutOfBoundsException. Parts that are not numbers throw
                // NumberFormatException. Either way, neither activation path runs.
                final String activate_date = String.format(getString(R.string.dateFormatDatePickerAPI)
                        , Integer.parseInt(arr[2])
                        , Integer.parseInt(MyFormat.monthStringToInt(arr[1]))
                        , Integer.parseInt(arr[0]));

                final BlankSIMChangeActivateDateActivity activity = (BlankSIMChangeActivateDateActivity) getActivity();

                // rightNow asks for confirmation before activate(). Any other choice registers the
                // parsed date directly.
                if(selected_plan_item.equals(getString(R.string.rightNow))) {
                    String alert_title = getResources().getString(R.string.alert_title_activate);
                    String alert_message = getResources().getString(R.string.alert_message_blank_sim_activate);
                    new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                            .setTitle(alert_title)
                            .setMessage(alert_message)
                            .setPositiveButton(getText(R.string.optionActivate), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.activate();
                                }
                            })
                            .setNegativeButton(getText(R.string.optionCancel), new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog. Nothing is sent.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {
                    activity.registerActivateDate(activate_date);
                }
            }
        });
    }

    /**
     * The picker's starting date is read back from the date field's text. Its bounds come from the
     * expiry string and today's date.
     */
    private DatePickerDialog createDatePickerDialog(String activate_expiry_date) {
        String lang = Locale.getDefault().getLanguage();

        String[] display_activate_date = activate_date_field.getText().toString()
                .split(lang.equals("ja") ? "/" : " ");

        String[] expiry_date = activate_expiry_date.split("-");

        // Display activation date
        int index_year = Integer.parseInt(getString(R.string.indexYear));
        int index_month = Integer.parseInt(getString(R.string.indexMonth));
        int index_day = Integer.parseInt(getString(R.string.indexDay));

        int activation_year = Integer.parseInt(display_activate_date[index_year]);
        int activation_month = Integer.parseInt(MyFormat.monthStringToInt(display_activate_date[index_month]));
        int activation_day = Integer.parseInt(display_activate_date[index_day]);

        // Max. day of date picker
        GregorianCalendar maxDate = new GregorianCalendar();
        // Calendar months are 0-based, so the 1-based month in the string is lowered by one: month
        // 12 becomes 11. set() changes only the date fields, so the time of day stays at the
        // current time.
        maxDate.set(Integer.parseInt(expiry_date[0]), Integer.parseInt(expiry_date[1]) - 1, Integer.parseInt(expiry_date[2]));

        // Min. day of date picker
        Calendar c = Calendar.getInstance();
        // The earliest pickable day is tomorrow. c.add rolls over month and year ends correctly
        // before the fields are copied.
        c.add(Calendar.DATE, 1);
        GregorianCalendar minDate = new GregorianCalendar();
        minDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

        // Date picker dialog
        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(),
                R.style.DatePickerStyle,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, so one is added and both parts are
                        // zero-padded. For example, monthOfYear 0 and dayOfMonth 7 become "01" and
                        // "07" before the dateFormat resource is applied.
                        activate_date_field.setText(MyFormat.formatDate(getString(R.string.dateFormat), String.valueOf(year), String.format("%02d", monthOfYear + 1), String.format("%02d", dayOfMonth)));
                    }
                }, activation_year, activation_month - 1, activation_day
        );

        dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());

        return dialog;
    }

    /**
     * Fills the value half of each summary row. Like setView, it needs rootView from onCreateView.
     */
    public void setSummary(String planText, String startDate, String msisdn, String serial) {

        ((TextView) rootView.findViewById(R.id.info_msisdn).findViewById(R.id.parameter_value)).setText(msisdn);
        ((TextView) rootView.findViewById(R.id.info_start_date).findViewById(R.id.parameter_value)).setText(startDate);
        ((TextView) rootView.findViewById(R.id.info_serial).findViewById(R.id.parameter_value)).setText(serial);
        ((TextView) rootView.findViewById(R.id.info_plan).findViewById(R.id.parameter_value)).setText(planText);
    }
}
