/*
 * Turns each incoming push message into a system notification. onMessageReceived reads the
 * "message" and "title" extras from the payload bundle and passes them to showNotification.
 * showNotification builds a big-text notification that opens MainActivity when tapped, adds sound
 * and vibration, and posts it under an id taken from the clock. The sent, send-error and
 * deleted-messages callbacks are empty, so those events are ignored.
 */
package com.telreza.econnect.application.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.telreza.econnect.R;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Date;

public class ReceiverService extends GcmListenerService {

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onSendError(String msgId, String error) {
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // If either extra is absent, getString yields null and the notification shows no text for
        // that field.
        String message = data.getString("message");
        String title = data.getString("title");
        showNotification(message, title);
    }

    private void showNotification(String message, String title) {
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.symbol_push)
                .setColor(ContextCompat.getColor(this, R.color.brand_color))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message));

        // Priority and category are set only on platform versions new enough for them; older
        // devices get the notification without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_ALARM);
        }

        Notification notification = builder.build();
        // The sound and vibration flags are ORed into the built notification's defaults, so any
        // defaults the builder already set are kept.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotificationManager.notify(getNotificationID(), notification);
    }

    // Uses the last five digits of the current time in milliseconds as the notification id
    private int getNotificationID() {
        String _id = String.valueOf(new Date().getTime());
        // For a time of 1234567890123 ms the last five characters are "90123". A result such as
        // "00042" parses to 42, so ids fall between 0 and 99999.
        _id = _id.substring(_id.length() - 5);
        return Integer.valueOf(_id);
    }

}
