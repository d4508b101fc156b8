package com.telreza.econnect.application;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.helper.eConnectAPIError;

/**
 * Shows an API error to the user.
 */
public class AlertService {

    /**
     * A dialog with the server's user_message, or the offline or unknown error text.
     */
    public static void errorAlert(Activity activity, VolleyError error) {
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setMessage(eConnectAPIError.getErrorAlertText(error, activity))
                .setPositiveButton(activity.getString(R.string.optionOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
