/*
 * Shows the about screen with the shared drawer menu, offers a feedback action that opens a mail
 * composer, and closes itself on restart when a shared finish flag is set. onCreate inflates the
 * layout and binds the toolbar before wiring the drawer, and onResume wires the drawer again each
 * time the screen comes back. putFeedback falls back to an alert when no app can take the mail
 * intent.
 */
package com.telreza.econnect.view.activity.main;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;

public class AboutActivity extends DefaultActivity {

    /**
     * Public and static, so one flag is shared by every instance and any code can set it;
     * onRestart reads it to decide whether this screen closes instead of reappearing.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_about);
        // Initializing Toolbar
        final Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Drawer
        SetDrawerMenu(toolbar, this ,R.id.layout_about);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Initializing Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // Drawer
        SetDrawerMenu(toolbar, this ,R.id.layout_about);
    }

    public void putFeedback() {

        // メールアプリ起動
        Intent sendIntent = new Intent();
        // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept mail addresses,
        // and the subject is prefilled through EXTRA_SUBJECT.
        sendIntent.setAction(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:feedback@app.example"));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - eConnect Android App");
        sendIntent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);

        // startActivity throws ActivityNotFoundException when nothing handles the intent; the
        // catch turns that into a non-cancelable dialog whose OK button only closes it.
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException error) {
            // No mail app available
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setMessage(getText(R.string.email_not_found_error))
                    .setPositiveButton(this.getString(R.string.optionOk),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK押下時処理
                                }
                            })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onRestart() {

        super.onRestart();

        if (activity_finish.getFlagState()) {
            finish();
        }
    }
}
