/*
 * Shows the same lines as CartFragment by delegating to its static cartLines; refreshCart just
 * reruns the inherited refresh.
 */
package brirelix.android.app.fragments;

import java.util.List;

/**
 * The cart in its default layout: one line per cart item, product and quantity.
 */
public class CartFragment2 extends FeatureFragment {
    @Override
    protected List<String> lines() {
        return CartFragment.cartLines(requireContext());
    }

    /** Reads the cart again. */
    public void refreshCart() {
        refresh();
    }
}
