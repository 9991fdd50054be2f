/*
 * Looks up one product by handle in a deferred Single and parses it with ShopDataHelper,
 * optionally dropping variants not for sale.
 */
package ecommerce.plobalapps.shopify.data.product;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import io.reactivex.Single;
import privaza.android.baselib.model.ProductModel;

/**
 * A related product by its handle (a product tag names it), for the related products row; an
 * error when the shop has no such product.
 */
public class RelatedProductRequest {
    private final GraphClient graphClient;
    private final Context context;

    public RelatedProductRequest(GraphClient graphClient, Context context) {
        this.graphClient = graphClient;
        // The context is only handed on to ShopDataHelper, which keeps just the application
        // context.
        this.context = context;
    }

    /** The product; without showOutOfStock its variants not for sale are left out. The crop type is the row's image crop. */
    public Single<ProductModel> load(String handle, boolean showOutOfStock, String cropType) {
        return Single.fromCallable(() -> {
            // The handle is quoted and escaped into the query. A reply without a product, whether
            // absent or null, becomes the Single's error below.
            JSONObject product = graphClient.queryGraph("query { product(handle: " + JSONObject.quote(handle) + ") { "
                    + ProductByIdRequest.PRODUCT_FIELDS + " } }").optJSONObject("product");
            if (product == null) {
                throw new IllegalArgumentException("no product " + handle);
            }
            // The flag is inverted: showOutOfStock true keeps every variant, and false passes
            // availableOnly true. cropType goes in as the source-screen argument.
            return new ShopDataHelper(context).parseProduct(product, cropType, !showOutOfStock);
        });
    }
}
