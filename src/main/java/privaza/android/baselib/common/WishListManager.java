package privaza.android.baselib.common;

import android.content.Context;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;

/**
 * The wishlist of this run of the app: the products the user keeps for later.
 */
public class WishListManager {
    private static WishListManager instance;
    private final ArrayList<ProductModel> wishList = new ArrayList<>();

    public static synchronized WishListManager getInstance(Context context) {
        if (instance == null) {
            instance = new WishListManager();
        }
        return instance;
    }

    public ArrayList<ProductModel> getWishList() {
        return wishList;
    }
}
