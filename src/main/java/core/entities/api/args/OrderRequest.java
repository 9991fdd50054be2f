/*
 * Carries one immutable value, set once in the constructor.
 */
package core.entities.api.args;

/**
 * The arguments of an order query: the order's key, its Storefront id.
 */
public class OrderRequest {
    public final String orderKey;

    public OrderRequest(String orderKey) {
        this.orderKey = orderKey;
    }
}
