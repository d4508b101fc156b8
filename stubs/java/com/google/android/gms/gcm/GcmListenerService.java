/*
 * Stand-in for Google Play services' GCM message receiver service; the push service is a host that
 * can't be had here. Subclasses override the callbacks; a message is delivered by calling
 * onMessageReceived.
 */

package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }

    public void onDeletedMessages() {
    }
}
