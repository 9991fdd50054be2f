package privaza.android.baselib.model;

/**
 * One line of the shopping cart.
 */
public class ShoppingCartItem {
    private int quantity;

    public int getQuantity() {
        return quantity;
    }
}
