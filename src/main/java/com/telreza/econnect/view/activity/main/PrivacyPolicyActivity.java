package com.telreza.econnect.view.activity.main;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.BackPageActivity;
import com.telreza.econnect.view.common.EndFlag;

/**
 * Shows the privacy policy page. The layout declares PrivacyPolicyFragment, which loads it.
 */
public class PrivacyPolicyActivity extends BackPageActivity {

    /**
     * Static and shared by all instances. onRestart finishes the screen when its state is set.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected int getLayoutID() {
        return R.layout.main_activity_privacy_policy;
    }

    @Override
    protected EndFlag getFinishFlag() {
        return activity_finish;
    }
}
