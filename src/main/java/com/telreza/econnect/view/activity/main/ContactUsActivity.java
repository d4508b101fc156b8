/*
 * Shows the contact page as a drawer-menu screen. Each resume loads the page for the stored MSISDN
 * and serial, fetching login info first when the user is not logged in. A failed fetch logs out
 * and shows an alert. The drawer is set up in onCreate and again in onResume, and a static EndFlag
 * closes the screen on restart.
 */
package com.telreza.econnect.view.activity.main;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.AlertService;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;
import com.telreza.econnect.view.fragment.main.ContactUsFragment;

import org.json.JSONObject;

public class ContactUsActivity extends DefaultActivity {

    /**
     * Static flag read in onRestart, so other screens can close this one.
     */
    public static EndFlag activity_finish = new EndFlag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_contact_us);

        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Ties the drawer to this toolbar, with this layout id marked as the current entry.
        SetDrawerMenu(toolbar, this, R.id.layout_contact_us);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // A logged-in user loads the page directly; otherwise login info is fetched first.
        if (user.isLogin()) refresh(user.getMSISDN(), user.getSerial());
        else                load();

        // The drawer is set up again on each resume, with the toolbar looked up directly by its
        // id.
        SetDrawerMenu(findViewById(R.id.toolbar), this, R.id.layout_contact_us);
	}

	private void load () {

        final String msisdn = user.getMSISDN();
        final String serial = user.getSerial();

        sim.fetchLoginInfo(msisdn, serial, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                refresh(msisdn, serial);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch clears the stored login before the alert shows.
                user.logout();
                AlertService.errorAlert(ContactUsActivity.this, error);
            }
        });
    }

    private void refresh(String msisdn, String serial) {
        ContactUsFragment fragment = (ContactUsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_contact_us);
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
