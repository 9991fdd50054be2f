/*
 * Checkout screen that shows a single line of text: the order_total label, then payment_amount
 * formatted as a shop price, such as "$12.50". A missing amount defaults to 0 and shows as 0.00
 * with the currency prefix.
 */
package brirelix.android.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import brirelix.android.app.R;

/**
 * The one-page checkout: the order's amount to pay ("payment_amount") under the checkout title.
 * A buy-now purchase ("tag_is_from_buy_now") or an order started elsewhere ("EXTRA" with its
 * "orderId" and payment model) arrives here.
 */
public class OnePageCheckoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView total = new TextView(this);
        total.setText(getString(R.string.order_total) + " "
                + AnalyticsTracker.formatPrice(String.valueOf(getIntent().getFloatExtra("payment_amount", 0)), "checkout.total"));
        setContentView(total);
        setTitle(R.string.title_checkout);
    }
}
