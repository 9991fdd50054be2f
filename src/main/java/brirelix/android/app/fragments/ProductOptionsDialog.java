/*
 * Offers a product's variants as a list dialog. A tap builds a cart item of quantity one and
 * passes it to the host activity as a service request. The variants and titles lists are filled in
 * step, so the tapped position indexes the matching variant. The host activity must implement
 * ServiceRequestListener; this dialog neither waits for nor shows the reply.
 */
package brirelix.android.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import brirelix.android.app.R;
import privaza.android.baselib.interfaces.ServiceRequestListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * The choice of a listed product's variant (arguments: the product under "TAG", and whether
 * variants out of stock are offered). The chosen variant goes to the cart, one of it, through the
 * screen's service request (action 9, TAG add); the screen handles the reply.
 */
public class ProductOptionsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProductModel product = getArguments().getParcelable("TAG");
        // When the flag is absent, sold-out variants are offered by default.
        boolean showOutOfStock = getArguments().getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
        ArrayList<Variant> variants = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (Variant variant : product.getVariantList()) {
            // A variant counts as sold out only when its quantity is tracked and is at or below
            // zero; untracked variants are never sold out.
            boolean soldOut = variant.isQuantityCheck() && variant.getQuantity() <= 0;
            if (!soldOut || showOutOfStock) {
                variants.add(variant);
                // Sold-out variants that are kept stay selectable, with the sold_out text in
                // parentheses after their title.
                titles.add(soldOut ? variant.getTitle() + " (" + getString(R.string.sold_out) + ")" : variant.getTitle());
            }
        }
        return new AlertDialog.Builder(requireContext()).setTitle(product.getTitle())
                .setItems(titles.toArray(new String[0]), (dialog, which) -> addToCart(product, variants.get(which))).create();
    }

    private void addToCart(ProductModel product, Variant variant) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        // The index is looked up in the product's full variant list, not the filtered one, so it
        // still points at the right variant when sold-out ones were hidden.
        item.setVariantIndex(product.getVariantList().indexOf(variant));
        item.setVariant_id(variant.getVariants_Id());
        // The bundle carries the add tag, the product-listing analytics name and the cart item; 9
        // is the request code the activity receives.
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.add));
        data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
        data.putParcelable(getString(R.string.cart_item), item);
        ((ServiceRequestListener) requireActivity()).sendRequest(9, data);
    }
}
