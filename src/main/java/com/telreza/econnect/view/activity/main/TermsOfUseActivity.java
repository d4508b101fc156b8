package com.telreza.econnect.view.activity.main;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.BackPageActivity;
import com.telreza.econnect.view.common.EndFlag;

/**
 * Shows the terms of use page. The layout declares TermsOfUseFragment, which loads it.
 */
public class TermsOfUseActivity extends BackPageActivity {

    /**
     * Static and shared by all instances. onRestart finishes the screen when its state is set.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected int getLayoutID() {
        return R.layout.main_activity_terms_of_use;
    }

    @Override
    protected EndFlag getFinishFlag() {
        return activity_finish;
    }
}
