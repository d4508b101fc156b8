package com.telreza.econnect.view.activity.stripe;

import com.telreza.econnect.R;
import com.telreza.econnect.view.common.BackPageActivity;
import com.telreza.econnect.view.common.EndFlag;

/**
 * Opened by PaymentActivity when a payment fails. The layout declares PaymentErrorFragment, a
 * static message that needs no extras. Back returns to the payment.
 */
public class PaymentErrorActivity extends BackPageActivity {

    /**
     * Static and shared by all instances. onRestart finishes the screen when its state is set.
     */
    public static EndFlag activity_finish = new EndFlag();

    @Override
    protected int getLayoutID() {
        return R.layout.stripe_activity_payment_error;
    }

    @Override
    protected EndFlag getFinishFlag() {
        return activity_finish;
    }
}
