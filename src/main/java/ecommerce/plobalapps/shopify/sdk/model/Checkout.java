/*
 * A plain holder with no behaviour; every field is null or false until a caller fills it.
 */
package ecommerce.plobalapps.shopify.sdk.model;

import java.math.BigDecimal;
import java.util.List;

import privaza.android.baselib.model.AddressModel;

/**
 * The customer's checkout: its lines, prices, shipping rate and gift cards.
 */
public class Checkout {
    public AddressModel shippingAddress;
    public BigDecimal subtotalPrice;
    public BigDecimal totalTax;
    public boolean taxesIncluded;
    /**
     * Unlike the other amounts, the total is kept as text.
     */
    public String totalPrice;
    public ShippingRate shippingRate;
    /**
     * Both lists may be null when never set; nothing here initialises them.
     */
    public List<GiftCard> appliedGiftCards;
    public List<CartLineItem> lineItems;

    /** The shipping option chosen for the checkout. */
    public static class ShippingRate {
        public String title;
        public BigDecimal price;
    }

    /** A gift card applied to the checkout and the amount it pays. */
    public static class GiftCard {
        public BigDecimal amountUsed;
    }
}
