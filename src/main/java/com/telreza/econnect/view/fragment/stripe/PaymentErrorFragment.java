/*
 * Inflates the static payment error layout with no handlers of its own.
 */
package com.telreza.econnect.view.fragment.stripe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telreza.econnect.R;

public class PaymentErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container attaches this view itself, so it is not attached here.
        View v = inflater.inflate(R.layout.stripe_fragment_payment_error, container, false);

        return v;
    }

}
