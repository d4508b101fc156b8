package com.telreza.econnect.view.activity.main;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.DefaultActivity;
import com.telreza.econnect.view.common.EndFlag;

/**
 * Shows one licence text. The layout declares LicenseDetailFragment, which asks getLicenseID for
 * the index into R.array.LicenseText. Up and Back only finish this screen.
 */
public class LicenseDetailActivity extends DefaultActivity {

    /**
     * Intent extra holding the index chosen in LicenseActivity.
     */
    public static final String LICENSE_ID = "license_id";

    /**
     * Static and shared by all instances. onRestart finishes the screen when its state is set.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_license_detail);

        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The chosen licence's index, the same in R.array.LicenseName and R.array.LicenseText. A
     * missing extra gives the first one.
     */
    public int getLicenseID() {
        return getIntent().getIntExtra(LICENSE_ID, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (activity_finish.getFlagState()) {
            finish();
        }
    }
}
