/*
 * Base activity for screens that sell a plan. A subclass stores the chosen plan with setSelectItem
 * and calls onBuyPressed, which opens PaymentActivity for a result. When that result comes back as
 * RESULT_OK, paymentCompleted runs at once, and successConfirmed runs after the user taps OK on a
 * success dialog. Both hooks are empty here, so subclasses override them.
 */
package com.telreza.econnect.view.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.telreza.econnect.R;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.view.activity.stripe.PaymentActivity;

public class StripeActivity extends DefaultActivity {

    private static final String TAG = "Stripe Payment";

    /**
     * Plan chosen for purchase. onBuyPressed reads its id, so it must be set with setSelectItem
     * first, or a NullPointerException follows. resetSelectItem sets it back to null.
     */
    protected AvailablePlan select_item;

    /**
     * Ties the result handled in onActivityResult to the launch in onBuyPressed.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Intent extra key that carries the selected plan's id to PaymentActivity.
     */
    public static final String EXTRA_PAYMENT = "Top Up Item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onBuyPressed() {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(EXTRA_PAYMENT, select_item.getId());
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the payment screen is handled, and on that path data and its
        // extras must be non-null. Any other result does nothing.
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            final String transaction_id = bundle.getString("transaction_id");
            // Runs as soon as the successful result arrives, before the dialog is shown.
            paymentCompleted(transaction_id);

            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setMessage(getText(R.string.paymentSuccessMessage))
                    .setPositiveButton(getText(R.string.optionOk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            successConfirmed(transaction_id);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Hook that receives the transaction id read from the result extras. It is empty by default.
     */
    protected void paymentCompleted(String transaction_id) {
    }

    /**
     * Hook that runs only from the dialog's OK button. Because the dialog is not cancelable, back
     * presses and outside taps cannot close it.
     */
    protected void successConfirmed(String transaction_id) {
    }

    public void setSelectItem(AvailablePlan plan) {
        select_item = plan;
    }

    protected void resetSelectItem() {
        select_item = null;
    }

    @Override
    public void onDestroy() {
        stopService(new Intent(this, PaymentActivity.class));
        super.onDestroy();
    }
}
