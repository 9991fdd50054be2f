package ecommerce.plobalapps.shopify.sdk.model;

/**
 * The shop the checkout runs in.
 */
public class Shop {
}
