/*
 * Shared base for screens that list SIMs and log one in. A SIM's number and serial come from one
 * of three sources: the phone-state lookup in fetchNumber, which asks the server for the serial;
 * the manual input dialog; or a barcode scan returned to onActivityResult. Every source ends in
 * login(msisdn, serial). That method fetches login data and stores it in the inherited sim, user
 * and sim_list objects. It then adds the SIM to the list and routes to the next screen by the
 * SIM's state. Subclasses supply refresh, which runs after a SIM other than the logged-in one is
 * removed.
 */
package com.telreza.econnect.view.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.application.ReadPhoneStateService;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.main.ActivateSIMActivity;
import com.telreza.econnect.view.activity.main.BlankSIMChangeActivateDateActivity;
import com.telreza.econnect.view.activity.main.BlankSIMTopUpActivity;
import com.telreza.econnect.view.activity.main.ReadyToUseActivity;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.barcode.BarcodeCaptureActivity;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSimListActivity extends DefaultActivity {

    /**
     * Request code that ties the scan started in openBarcodeReader to its result in
     * onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Created in onCreate, so fetchNumber and the permission callback must not run before it.
     */
    private ReadPhoneStateService phone_service;

    /**
     * Called by removeSIM after a SIM other than the logged-in one is dropped, so the subclass can
     * redraw its list.
     */
    abstract protected void refresh();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // READ_PHONE_STATE permission and MSISDN lookup
        phone_service = new ReadPhoneStateService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When phone_service reports the results as granted, the number lookup runs again; the
        // request code is not checked.
        if (phone_service.isGranted(grantResults)) {
            fetchNumber();
        }
    }

    // Get MSISDN number to check with the server
    public void fetchNumber() {

        // Without the permission, the user is first shown why it helps; the button there requests
        // it, and the answer comes back through onRequestPermissionsResult.
        if (phone_service.isDeniedPermission()) {
            showMeritAllowCallPermissionDialog();
            return;
        }

        // Get MSISDN
        final String msisdn = phone_service.getMSISDN();
        // A null number means none could be read, so the user is told and nothing is sent to the
        // server.
        if (msisdn == null) {
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setTitle("")
                    .setMessage(getText(R.string.errorCheckSIM))
                    .setPositiveButton(getText(R.string.optionOk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        // The server is asked about this number, and the serial it returns is paired with the
        // number for one-tap login; a response without a serial only prints the JSONException, so
        // no dialog appears.
        sim.checkSIM(
                msisdn,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            showAutoLoginDialog(msisdn, jsonObject.getString("serial"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AlertService.errorAlert(BaseSimListActivity.this, error);
                    }
                }
        );
    }

    // Open BarcodeReader for ICCID
    public void openBarcodeReader() {
        // The extras set the scanner's focus and flash options; the result arrives in
        // onActivityResult under RC_BARCODE_CAPTURE.
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);

        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    // Show dialog to input MSISDN and ICCID
    public void showLoginDialog(){

        // Inflate view of dialog window
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_register_sim, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setView(view);

        // Both fields are read only when Register is pressed, so login gets their text at that
        // moment; an empty field makes login return without a request.
        final TextInputEditText msisdnInput = view.findViewById(R.id.msisdnInput);
        final TextInputEditText serialInput = view.findViewById(R.id.serialInput);

        builder.setPositiveButton(getText(R.string.optionRegister), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Run login after pushing OK button
                login(msisdnInput.getText().toString(), serialInput.getText().toString());
            }
        });

        builder.setNegativeButton(getText(R.string.optionCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        // This will show the keyboard automatically
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(msisdnInput, 0);
            }
        });

        dialog.show();
    }

    // Show an alert explaining the merit to enable MSISDN check service
    public void showMeritAllowCallPermissionDialog() {

        // The resource string is parsed as HTML, so its markup is rendered rather than shown as
        // text.
        String message = getResources().getString(R.string.alert_message_merit_to_allow_call_permission);

        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(getText(R.string.optionGotIt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Requesting only after the explanation is dismissed; the result comes
                        // back through onRequestPermissionsResult.
                        phone_service.request();
                    }
                })
                .show();
    }

    // Show an alert to make it able to login just by one button
    public void showAutoLoginDialog(final String msisdn, final String serial) {

        String message = getResources().getString(R.string.alert_message_auto_login);

        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(getText(R.string.optionYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        login(msisdn, serial);
                    }
                })
                .setNegativeButton(getText(R.string.optionNoThanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Takes the scanned number and serial from onActivityResult; Yes logs in with them, and No
     * thanks drops them.
     */
    public void showScanSuccessDialog(final String msisdn, final String serial) {

        String message = getResources().getString(R.string.alert_message_scan_success);

        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(getText(R.string.optionYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        login(msisdn, serial);
                    }
                })
                .setNegativeButton(getText(R.string.optionNoThanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Logs in with the SIM stored at this list position, which must be a valid index into
     * sim_list.
     */
    public void login(int position) {
        login(sim_list.get(position).getMSISDN(), sim_list.get(position).getSerial());
    }

    // Login with selected/inputted MSISDN and ICCID
    public void login(final String msisdn, final String serial){

        // An empty number or serial means incomplete input, so no request is sent and no spinner
        // is shown.
        if (msisdn.isEmpty() || serial.isEmpty()) {
            return ;
        }
        // The spinner stays up through the whole chain; the error path ends it, and on success
        // onPause in DefaultActivity dismisses it once navigation leaves this screen.
        startLoading();

        sim.fetchLoginInfo(msisdn, serial,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The login is saved first, then the response is applied to sim, whose
                        // plan fields and state flags the following lines read.
                        user.login(msisdn, serial);
                        sim.setLoginData(response, msisdn, serial);

                        // The SIM is listed under a fresh ID, with the plan name and start time
                        // just parsed from the response.
                        sim_list.add(new SIMListItem(sim_list.getNewID(), msisdn, serial, sim.plan_name, sim.service_started_at));

                        // Page Flow
                        if (sim.is_wait_customer_info||sim.is_wait_topup||sim.is_wait_activate_plan) {
                            // Flags are tested in order, so a SIM waiting for customer info,
                            // top-up or plan activation goes to top-up even if later flags are
                            // also set.
                            move(BlankSIMTopUpActivity.class);
                        } else if (sim.is_wait_activation) {
                            move(BlankSIMChangeActivateDateActivity.class);
                        } else if (sim.is_activated) {
                            // An activated SIM first loads its usage summary, then its history,
                            // and only then goes home.
                            loadDataUsageSummary();
                        } else if (sim.is_auto_activation){
                            move(ReadyToUseActivity.class);
                        } else {
                            // No state flag is set, so the SIM still needs activation.
                            move(ActivateSIMActivity.class);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        endLoading();
                        AlertService.errorAlert(BaseSimListActivity.this, error);
                    }
                }
        );
    }

    /**
     * First of two chained requests for an activated SIM; the history request starts only after
     * the summary is stored.
     */
    private void loadDataUsageSummary() {
        sim.fetchDataUsageSummary(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sim.setDataUsageSummary(response);
                        loadDataUsageHistory();
                    }
                }
        );
    }

    /**
     * Once the history is stored, home() brings the overview screen up and clears the activities
     * above it.
     */
    private void loadDataUsageHistory() {
        sim.fetchDataUsageHistory(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sim.setDataUsageHistory(response);
                        home();
                    }
                }
        );
    }

    /**
     * The index is fixed when the dialog opens and is used unchanged when Remove is pressed.
     */
    public void showRemoveSIMDialog(final int index) {

        String title = getResources().getString(R.string.alert_title_remove_sim_list);
        String message = getResources().getString(R.string.alert_message_remove_sim_list);

        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getText(R.string.optionRemove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeSIM(index);
                    }
                })
                .setNegativeButton(getText(R.string.optionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * SIMs are matched to the logged-in user by MSISDN. Removing the current SIM also logs out and
     * returns to the start screen, while removing any other SIM only redraws the list.
     */
    private void removeSIM(final int index) {

        // Move to MainActivity if current SIM was removed
        if (sim_list.get(index).getMSISDN().equals(user.getMSISDN())) {

            sim_list.remove(index);
            user.logout();
            move(MainActivity.class);

        } else {
            sim_list.remove(index);
            refresh();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    // Receive value from barcode scan result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and cancelled scans, are ignored.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == RESULT_OK) {

                // The scanner returns the number and serial as intent extras, and the user
                // confirms them in a dialog before login.
                showScanSuccessDialog(data.getStringExtra("msisdn"), data.getStringExtra("serial"));
            }
        }
    }

}
