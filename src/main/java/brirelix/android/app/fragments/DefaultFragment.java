/*
 * Lists a checkout's details from its arguments in place of a feature arrangement, by overriding
 * FeatureFragment.lines.
 */
package brirelix.android.app.fragments;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import brirelix.android.app.R;
import privaza.android.baselib.model.PaymentOptionsModel;

/**
 * The checkout the container opens as "1" (buy now): the amount to pay, the order, the payment
 * model and whether it is a buy-now purchase.
 */
public class DefaultFragment extends FeatureFragment {
    @Override
    protected List<String> lines() {
        // Expects arguments. The amount line always appears, using 0 when payment_amount is
        // absent, and the order line is formatted with null when orderId is missing.
        Bundle args = getArguments();
        ArrayList<String> lines = new ArrayList<>();
        lines.add(getString(R.string.checkout_amount, args.getFloat("payment_amount")));
        lines.add(getString(R.string.checkout_order, args.getString("orderId")));
        // The payment and buy-now lines appear only when their values are present, so a plain
        // checkout shows just two lines.
        PaymentOptionsModel payment = args.getParcelable(getString(R.string.tag_payment_model));
        if (payment != null) {
            lines.add(getString(R.string.checkout_payment, payment.getName()));
        }
        if (args.getBoolean(getString(R.string.tag_is_from_buy_now))) {
            lines.add(getString(R.string.checkout_buy_now));
        }
        return lines;
    }
}
