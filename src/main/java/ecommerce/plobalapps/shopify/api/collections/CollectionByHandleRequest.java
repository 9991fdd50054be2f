/*
 * Reuses CollectionProductsRequest's query and parsing, and changes only the selector from an id
 * to a handle.
 */
package ecommerce.plobalapps.shopify.api.collections;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.graph.GraphQueryHelper;
import io.reactivex.Observer;
import privaza.android.baselib.model.ConfigModel;

/**
 * Loads a page of a collection's products by the collection's handle, in the collection's own
 * order; the page also tells the collection's id.
 */
public class CollectionByHandleRequest extends CollectionProductsRequest {

    public CollectionByHandleRequest(GraphQueryHelper queryHelper, GraphClient graphClient, Context context, String sourceScreen, boolean defaultVariantOnly) {
        super(queryHelper, graphClient, context, sourceScreen, defaultVariantOnly);
    }

    public void fetchProducts(String handle, ConfigModel config, String pageCursor, Observer<ProductPage> callback) {
        // JSONObject.quote writes the handle as a quoted, escaped string literal. The empty sort
        // order gives COLLECTION_DEFAULT without reversing, and null tags add no tag filter.
        fetch("collection(handle: " + JSONObject.quote(handle) + ")", pageCursor, "", null, callback);
    }
}
