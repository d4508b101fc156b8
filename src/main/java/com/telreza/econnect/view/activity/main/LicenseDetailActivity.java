package com.telreza.econnect.view.activity.main;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.BackPageActivity;
import com.telreza.econnect.view.common.EndFlag;

/**
 * Shows one licence text. The layout declares LicenseDetailFragment, which asks getLicenseID for
 * the index into R.array.LicenseText.
 */
public class LicenseDetailActivity extends BackPageActivity {

    /**
     * Intent extra holding the index chosen in LicenseActivity.
     */
    public static final String LICENSE_ID = "license_id";

    /**
     * Static and shared by all instances. onRestart finishes the screen when its state is set.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected int getLayoutID() {
        return R.layout.main_activity_license_detail;
    }

    @Override
    protected EndFlag getFinishFlag() {
        return activity_finish;
    }

    /**
     * The chosen licence's index, the same in R.array.LicenseName and R.array.LicenseText. A
     * missing extra gives the first one.
     */
    public int getLicenseID() {
        return getIntent().getIntExtra(LICENSE_ID, 0);
    }
}
