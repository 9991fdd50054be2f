package privaza.android.baselib.model;

/**
 * One line of the shopping cart.
 */
public class ShoppingCartItem {
    private int quantity;
    private ProductModel product;

    public int getQuantity() {
        return quantity;
    }

    public ProductModel getProduct() {
        return product;
    }
}
