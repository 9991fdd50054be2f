/*
 * Reuses the whole fetch, parse and callback path of ProductByIdRequest and swaps only the query's
 * product selector, so the key given to fetch is read as a handle.
 */
package ecommerce.plobalapps.shopify.api.requests;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;

/**
 * Loads one product from the Storefront API by its handle, as ProductByIdRequest does by id.
 */
public class ProductByHandleRequest extends ProductByIdRequest {

    public ProductByHandleRequest(ApiProvider apiProvider, GraphClient graphClient, Context context, String screenTag) {
        super(apiProvider, graphClient, context, screenTag);
    }

    @Override
    protected String selector(String handle) {
        // quote makes the handle an escaped, double-quoted string literal inside the query.
        return "product(handle: " + JSONObject.quote(handle) + ")";
    }
}
