/*
 * Keeps one in-memory cart for the process. Each line is identified by its variant id together
 * with its custom attributes map. A separate selected item holds a buy-now purchase. add, update
 * and delete find the matching line through find. add and update check the variant's stock against
 * the new quantity before changing anything, so the cart is unchanged whenever they return false.
 */
package privaza.android.baselib.helper;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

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

    /**
     * Returns the CleverTap SDK's default instance for the context; it does not touch the cart's
     * state.
     */
    public static CleverTapAPI getCleverTapInstance(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    public ShoppingCartItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ShoppingCartItem item) {
        selectedItem = item;
    }

    /**
     * Returns the live list, so changes made through it skip the synchronized methods and the
     * stock check.
     */
    public ArrayList<ShoppingCartItem> getCartItems() {
        return cartItems;
    }

    /**
     * Adds an item: to the line of the same variant and line-item properties when there is one,
     * else as a new line. False, and the cart unchanged, when the variant's stock is tracked and
     * too low for the line's new quantity.
     */
    public synchronized boolean add(ShoppingCartItem item) {
        ShoppingCartItem line = find(item);
        // Example: an existing line of 2 and an added item of 3 need 5 in stock. On success the
        // line becomes 5, and the added item object itself is not stored.
        int quantity = item.getQuantity() + (line == null ? 0 : line.getQuantity());
        if (!inStock(item, quantity)) {
            return false;
        }
        if (line == null) {
            cartItems.add(item);
        } else {
            line.setQuantity(quantity);
        }
        return true;
    }

    /** Sets the quantity of the item's line (false when there is no such line or too little stock). */
    public synchronized boolean update(ShoppingCartItem item) {
        ShoppingCartItem line = find(item);
        // A quantity below 1 is refused rather than removing the line; delete does that.
        if (line == null || item.getQuantity() < 1 || !inStock(item, item.getQuantity())) {
            return false;
        }
        line.setQuantity(item.getQuantity());
        return true;
    }

    /** Removes the item's line; false when there is none. */
    public synchronized boolean delete(ShoppingCartItem item) {
        // With no match, find returns null, and remove(null) returns false unless the live list
        // holds a null entry.
        return cartItems.remove(find(item));
    }

    /** The line of the same variant with the same line-item properties, or null. */
    private ShoppingCartItem find(ShoppingCartItem item) {
        for (ShoppingCartItem line : cartItems) {
            // Stored lines need a non-null variant id. A null attributes map equals an empty one
            // because attributes() turns null into an empty map.
            if (line.getVariant_id().equals(item.getVariant_id())
                    && Objects.equals(attributes(line), attributes(item))) {
                return line;
            }
        }
        return null;
    }

    private static Map<String, String> attributes(ShoppingCartItem item) {
        return item.getCustomAttributes() == null ? Collections.emptyMap() : item.getCustomAttributes();
    }

    /** Whether the item's variant has the quantity in stock (always, when its stock isn't tracked). */
    private static boolean inStock(ShoppingCartItem item, int quantity) {
        if (item.getProduct() == null || item.getProduct().getVariantList() == null) {
            return true;
        }
        for (Variant variant : item.getProduct().getVariantList()) {
            // An item whose variant id is not in its product's variant list is treated as in
            // stock.
            if (variant.getVariants_Id().equals(item.getVariant_id())) {
                return !variant.isQuantityCheck() || variant.getQuantity() >= quantity;
            }
        }
        return true;
    }
}
