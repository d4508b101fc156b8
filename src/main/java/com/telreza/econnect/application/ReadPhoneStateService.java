/*
 * Wraps an activity to check and request READ_PHONE_STATE and to read the line number; the
 * expected order is isDeniedPermission, then request if denied, then isGranted on the result, and
 * only then getMSISDN.
 */
package com.telreza.econnect.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * READ_PHONE_STATE permission and the phone's own number.
 */
public class ReadPhoneStateService {
    /**
     * The activity's onRequestPermissionsResult can tell this answer apart from other permission
     * requests by comparing against this code.
     */
    public static final int REQUEST_CODE = 1;

    private Activity activity;

    public ReadPhoneStateService(Activity activity) {
        this.activity = activity;
    }

    public boolean isDeniedPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    // The answer comes back to the activity's onRequestPermissionsResult.
    public void request() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
    }

    public boolean isGranted(int[] grantResults) {
        // Only the first entry is read, since request asks for exactly one permission; an empty
        // array, as after a cancelled prompt, counts as denied.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The line number, or null when the phone doesn't know it.
     */
    public String getMSISDN() {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String number = manager.getLine1Number();
        // An empty string is turned into null as well, so callers have one case to test.
        if (number == null || number.isEmpty()) {
            return null;
        }
        return number;
    }
}
