/*
 * Fetches a push token in a background intent and stores it on the current SIM. onHandleIntent
 * asks RegisterID.registerSync for a token using the sender id resource. A null token ends the
 * work, and a token is saved only when the SIM is activated.
 */
package com.telreza.econnect.application.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.telreza.econnect.R;
import com.telreza.econnect.model.CurrentSIM;

public class RegisterService extends IntentService {

    private CurrentSIM sim = CurrentSIM.getInstance();

    public RegisterService() {
        super("RegisterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = RegisterID.registerSync(this, getString(R.string.gcm_sender_id));
        if (token == null) {
            return;
        }

        onRegistered(token);
    }

    protected void onRegistered(String token) {
        if (sim.is_activated) {
            sim.setNotificationsToken(token);
        }
    }
}
