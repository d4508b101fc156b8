/*
 * Answers a token refresh by starting RegisterService, which fetches the new token and stores it.
 */
package com.telreza.econnect.application.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TokenRefreshService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        startService(new Intent(this, RegisterService.class));
    }

}
