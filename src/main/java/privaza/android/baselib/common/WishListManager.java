/*
 * Keeps the process's wishlist in memory, keyed by product id, for as long as the process lives;
 * nothing here saves it. It also reads the shared CartManager to total a product's units across
 * all its cart lines.
 */
package privaza.android.baselib.common;

import android.content.Context;

import java.util.ArrayList;

import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The wishlist of this run of the app: the products the user keeps for later.
 */
public class WishListManager {
    private static WishListManager instance;
    private final ArrayList<ProductModel> wishList = new ArrayList<>();
    private Context context;

    public static synchronized WishListManager getInstance(Context context) {
        if (instance == null) {
            instance = new WishListManager();
            // Only the first caller's context is kept, as its application context; later calls
            // reuse it.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** How many of the product the cart holds (all its lines), or the default when none. */
    public int getCartQuantity(ProductModel product, int defaultQuantity) {
        int quantity = 0;
        for (ShoppingCartItem item : CartManager.getInstance(context).getCartItems()) {
            if (item.getProduct() != null && item.getProduct().getProduct_id().equals(product.getProduct_id())) {
                quantity += item.getQuantity();
            }
        }
        // Example: cart lines of 2 and 3 for the same product give 5. No matching line gives
        // defaultQuantity.
        return quantity > 0 ? quantity : defaultQuantity;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it skip the synchronized
     * methods.
     */
    public ArrayList<ProductModel> getWishList() {
        return wishList;
    }

    /** The product's index in the wishlist (matched by product id), or -1 when it isn't in it. */
    public synchronized int indexOf(ProductModel product) {
        for (int i = 0; i < wishList.size(); i++) {
            // An entry with a null id never matches. A product with a null id therefore always
            // gets -1, and toggle adds it again each time.
            if (wishList.get(i).getProduct_id() != null && wishList.get(i).getProduct_id().equals(product.getProduct_id())) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the product when it isn't in the wishlist, else removes it; true when it is in it afterwards. */
    public synchronized boolean toggle(ProductModel product) {
        int index = indexOf(product);
        if (index == -1) {
            wishList.add(product);
            return true;
        }
        wishList.remove(index);
        return false;
    }
}
