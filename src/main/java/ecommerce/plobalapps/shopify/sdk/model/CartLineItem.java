/*
 * Plain serializable holder filled by parsers such as the fulfilment request.
 */
package ecommerce.plobalapps.shopify.sdk.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

/**
 * One line of a checkout or an order: the variant and product it is for, its titles, quantity,
 * price (the line's total), image and custom attributes.
 */
public class CartLineItem implements Serializable {
    public int quantity;
    public String title, variantTitle, variantId, productId;
    /**
     * Starts at zero, so a line whose price was never set adds nothing to a sum.
     */
    public BigDecimal price = BigDecimal.ZERO;
    public ImageInfo imageInfo;
    /**
     * May be null when a line has no attributes; it is never initialised here.
     */
    public Map<String, String> customAttributes;

    /** The line's image. */
    public static class ImageInfo implements Serializable {
        public String src;
    }
}
