/*
 * Builds a bottom sheet in code: a vertical layout holding the formatted total above a checkout
 * button. The button passes the whole argument bundle, unchanged, to OnePageCheckoutActivity,
 * which is started for a result from the host activity. The sheet then closes itself.
 */
package brirelix.android.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import brirelix.android.app.R;
import brirelix.android.app.activities.AnalyticsTracker;
import brirelix.android.app.activities.OnePageCheckoutActivity;

/**
 * The checkout sheet of a buy-now purchase: the amount to pay and a button that opens the
 * one-page checkout with the sheet's arguments (payment amount, order attributes, hooks, the
 * buy-now flag and the customer's login state).
 */
public class CheckoutDialogFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments become an empty bundle. The total then reads from 0.0, and checkout
        // still opens, with no extras.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        TextView amount = new TextView(getContext());
        // The float is turned into text before formatting (for example, 12.5f becomes "12.5"). It
        // is handed to AnalyticsTracker.formatPrice together with the "checkout.total" key.
        amount.setText(getString(R.string.order_total) + " " + AnalyticsTracker.formatPrice(String.valueOf(args.getFloat("payment_amount")), "checkout.total"));
        sheet.addView(amount);
        Button checkout = new Button(getContext());
        checkout.setText(R.string.title_checkout);
        checkout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), OnePageCheckoutActivity.class);
            intent.putExtras(args);
            // Started from the activity, not the fragment, so the result for request code 300
            // arrives at the host activity's onActivityResult. The sheet is dismissed straight
            // after starting it.
            getActivity().startActivityForResult(intent, 300);
            dismiss();
        });
        sheet.addView(checkout);
        return sheet;
    }
}
