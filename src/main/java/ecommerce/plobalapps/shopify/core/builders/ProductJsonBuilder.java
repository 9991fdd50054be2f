/*
 * Serialises a ProductModel into a small JSONObject holding the product's fields and a variants
 * array, through one lazily created shared instance.
 */
package ecommerce.plobalapps.shopify.core.builders;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * A product as the JSON the integrations' pages get: id, handle, title, vendor and the variants
 * with their ids, titles and prices.
 */
public class ProductJsonBuilder {
    private static ProductJsonBuilder instance;

    /**
     * synchronized ensures only one instance is created even when the first calls come from
     * several threads.
     */
    public static synchronized ProductJsonBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new ProductJsonBuilder();
        }
        return instance;
    }

    public JSONObject toJson(ProductModel product) throws JSONException {
        JSONArray variants = new JSONArray();
        // A null variant list yields an empty variants array instead of an error.
        if (product.getVariantList() != null) {
            for (Variant variant : product.getVariantList()) {
                // Values go in as the model returns them; JSONObject.put leaves out a key whose
                // value is null.
                variants.put(new JSONObject().put("id", variant.getVariants_Id()).put("title", variant.getTitle()).put("price", variant.getPrice()));
            }
        }
        return new JSONObject().put("id", product.getProduct_id()).put("handle", product.getProductHandle())
                .put("title", product.getTitle()).put("vendor", product.getVendor()).put("variants", variants);
    }
}
