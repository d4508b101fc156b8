package com.telreza.econnect.application.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the push token. It blocks, so call it off the main thread.
 */
public class RegisterID {

    /**
     * Null when the token can't be had.
     */
    public static String registerSync(Context context, String senderId) {
        try {
            return InstanceID.getInstance(context).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
