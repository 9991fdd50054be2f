package privaza.android.baselib.helper;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.ArrayList;

import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The shopping cart of this run of the app: its lines, and the single item of a "buy now"
 * purchase when one is under way.
 */
public class CartManager {
    private static CartManager instance;
    private final ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    private ShoppingCartItem selectedItem;

    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    public static CleverTapAPI getCleverTapInstance(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    public ShoppingCartItem getSelectedItem() {
        return selectedItem;
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        return cartItems;
    }
}
