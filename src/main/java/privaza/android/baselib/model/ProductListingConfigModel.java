/*
 * Four public JSONObject fields, one per part of the product list, that callers fill and read
 * directly; nothing here parses or checks them, and each stays null until assigned.
 */
package privaza.android.baselib.model;

import org.json.JSONObject;

/**
 * The product list's display settings: each part's JSON (with "show" and its own keys).
 */
public class ProductListingConfigModel {
    /** The grid: layout_id, content_alignment and discount_percentage (its position). */
    public JSONObject gridConfigJsonObject;
    public JSONObject percentageConfigJsonObject;
    public JSONObject originalPriceConfigJsonObject;
    public JSONObject priceConfigJsonObject;
}
