/*
 * Reuses CartFragment.cartLines, so its lines match the other cart screens; refreshCart reruns the
 * inherited refresh.
 */
package brirelix.android.app.fragments;

import java.util.List;

/**
 * A summary of the cart: one line per cart item, product and quantity.
 */
public class CartSummaryFragment extends FeatureFragment {
    @Override
    protected List<String> lines() {
        return CartFragment.cartLines(requireContext());
    }

    /** Reads the cart again. */
    public void refreshCart() {
        refresh();
    }
}
