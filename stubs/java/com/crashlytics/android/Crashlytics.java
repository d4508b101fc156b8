/*
 * Stand-in for Crashlytics' crash-reporting client, which can't be had here: keeps the user
 * identifier and logs it.
 */

package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    static String userIdentifier;

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "user identifier: " + identifier);
    }
}
