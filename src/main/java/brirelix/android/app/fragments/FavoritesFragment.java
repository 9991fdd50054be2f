/*
 * Lists the title of each product WishListManager holds. The list is rebuilt on every lines()
 * call, so refresh shows additions and removals; an empty wishlist shows the empty view.
 */
package brirelix.android.app.fragments;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.model.ProductModel;

/**
 * The wishlist: the title of each product on it. refresh() reads it again.
 */
public class FavoritesFragment extends FeatureFragment {
    @Override
    protected List<String> lines() {
        ArrayList<String> lines = new ArrayList<>();
        for (ProductModel product : WishListManager.getInstance(requireContext()).getWishList()) {
            lines.add(product.getTitle());
        }
        return lines;
    }
}
