/*
 * Shows the contact page from the pre-activation flow. Back and up just finish this screen, unlike
 * the top-up screen, which logs out. On each resume, the contact fragment loads its URL for the
 * stored MSISDN and serial. When the user is not logged in, login info is fetched first. A failed
 * fetch logs out and shows an alert.
 */
package com.telreza.econnect.view.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.fragment.main.ContactUsFragment;

import org.json.JSONObject;

public class ContactPreActivateActivity extends DefaultActivity {

    /**
     * Static flag read in onRestart, so other screens can close this one.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_contact_us);

        View appBarLayout = findViewById(R.id.app_bar_layout);
        Toolbar toolbar = appBarLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes this screen, returning to whatever started it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A logged-in user loads the page directly; otherwise the login info is checked first.
        if (user.isLogin()) {
            refresh(user.getMSISDN(), user.getSerial());
        } else {
            load();
        }
    }

    private void load() {

        final String msisdn = user.getMSISDN();
        final String serial = user.getSerial();

        sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body is not used; a successful fetch only allows the page to load.
                refresh(msisdn, serial);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the stored login is cleared before the alert shows.
                user.logout();
                AlertService.errorAlert(ContactPreActivateActivity.this, error);
            }
        });
    }

    private void refresh(String msisdn, String serial) {
        ContactUsFragment fragment = (ContactUsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_contact_us);
        // The page is chosen by the MSISDN and serial passed here.
        fragment.loadURL(msisdn, serial);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (activity_finish.getFlagState()){
            finish();
        }
    }
}
