package ecommerce.plobalapps.shopify.sdk.model;

import java.io.Serializable;

/**
 * One line of a checkout.
 */
public class CartLineItem implements Serializable {
    public int quantity;
}
