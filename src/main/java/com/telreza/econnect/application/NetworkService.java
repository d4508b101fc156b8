/*
 * Answers connectivity questions from the active network's NetworkInfo, which both public checks
 * fetch through one private helper at call time, with nothing cached between calls.
 */
package com.telreza.econnect.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network.
 */
public class NetworkService {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The manager returns null when no network is active, so the null test must come before
        // isConnected.
        return info != null && info.isConnected();
    }

    /**
     * True only when the active network is connected through Wi-Fi.
     */
    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A connected Ethernet or mobile data network gives false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
