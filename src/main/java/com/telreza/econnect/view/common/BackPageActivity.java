package com.telreza.econnect.view.common;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.telreza.econnect.R;

/**
 * A page with the toolbar's up arrow and no drawer, reached from another screen. Up and Back only
 * finish it, and onRestart finishes it when its screen's finish flag is set.
 */
public abstract class BackPageActivity extends DefaultActivity {

    protected abstract int getLayoutID();

    /**
     * The static activity_finish of the screen, which LoginUser sets.
     */
    protected abstract EndFlag getFinishFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());

        Toolbar toolbar = findViewById(R.id.app_bar_layout).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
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

        if (getFinishFlag().getFlagState()) {
            finish();
        }
    }
}
