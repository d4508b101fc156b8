/*
 * Stand-in for Google Play services' token-refresh listener service; the push service is a host
 * that can't be had here. Subclasses override onTokenRefresh.
 */

package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
