/*
 * Stand-in for Fabric's kit loader, which can't be had here: keeps the kits it is given and logs
 * them.
 */

package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    static List<Object> kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
        Log.i(TAG, "kits: " + Fabric.kits);
    }
}
