/*
 * A holder plus one rule deciding whether its amount is added back to the total.
 */
package ecommerce.plobalapps.shopify.sdk.model;

/**
 * A discount code the customer entered: whether it applies and for how much. A discount on the
 * line items is already taken off the checkout's subtotal; one on shipping is not.
 */
public class DiscountCoupon {
    public String code;
    public boolean applied;
    /**
     * The discount amount kept as text.
     */
    public String amount;
    /** "line_item" or "shipping_line". */
    public String targetType;

    /** True when the subtotal is net of this discount, so adding it back gives the order total. */
    public boolean shouldAddToTotal() {
        // Comparing from the literal side means a null targetType gives false, so an unknown or
        // shipping discount is never added back.
        return "line_item".equals(targetType);
    }
}
