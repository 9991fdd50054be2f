/*
 * Shows one line per cart item from CartManager, formatted by the cart_line string with the
 * product title and quantity. cartLines is static and package-visible so CartFragment2 and
 * CartSummaryFragment reuse the same lines.
 */
package brirelix.android.app.fragments;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import brirelix.android.app.R;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The cart in its layout_id_cart_2 layout: one line per cart item, product and quantity.
 */
public class CartFragment extends FeatureFragment {
    @Override
    protected List<String> lines() {
        return cartLines(requireContext());
    }

    /** Reads the cart again. */
    public void refreshCart() {
        refresh();
    }

    /**
     * A fresh list is built from the cart on every call, so refresh always shows the current
     * contents. An empty cart yields an empty list, and the list's empty view shows.
     */
    static List<String> cartLines(Context context) {
        ArrayList<String> lines = new ArrayList<>();
        for (ShoppingCartItem item : CartManager.getInstance(context).getCartItems()) {
            lines.add(context.getString(R.string.cart_line, item.getProduct().getTitle(), item.getQuantity()));
        }
        return lines;
    }
}
