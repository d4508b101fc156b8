package com.telreza.econnect.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.BackPageActivity;
import com.telreza.econnect.view.common.EndFlag;

/**
 * Lists the libraries the app ships, by the names in R.array.LicenseName, and opens the chosen
 * one's licence text.
 */
public class LicenseActivity extends BackPageActivity {

    /**
     * Static and shared by all instances. onRestart finishes the screen when its state is set.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected int getLayoutID() {
        return R.layout.main_activity_license;
    }

    @Override
    protected EndFlag getFinishFlag() {
        return activity_finish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView license_list = findViewById(R.id.license_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.LicenseName));
        license_list.setAdapter(adapter);
        license_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position is the index into R.array.LicenseText as well, since both
                // arrays list the libraries in the same order.
                Intent intent = new Intent(LicenseActivity.this, LicenseDetailActivity.class);
                intent.putExtra(LicenseDetailActivity.LICENSE_ID, position);
                startActivity(intent);
            }
        });
    }
}
