package privaza.android.baselib.model;

import org.json.JSONObject;

/**
 * The product list's display settings: each part's JSON (with "show" and its own keys).
 */
public class ProductListingConfigModel {
    public JSONObject percentageConfigJsonObject;
    public JSONObject originalPriceConfigJsonObject;
    public JSONObject priceConfigJsonObject;
}
