/*
 * Asks the Storefront API for the products it recommends for one product, reusing the field list
 * that ProductByIdRequest queries, and turns each result into the app's model with
 * ShopDataHelper.parseProduct. The work is deferred in a Single, so nothing is sent until a caller
 * subscribes, and it runs on whatever thread the subscriber chooses.
 */
package ecommerce.plobalapps.shopify.api.graph.products;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import io.reactivex.Single;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * The shop's recommendations for a product (Storefront productRecommendations), as products;
 * with onlyAvailable, variants not for sale are left out of them.
 */
public class ProductRecommendationRequest {
    private final GraphClient graphClient;
    private final Context context;
    private final String sourceScreen;
    private final boolean onlyAvailable;

    public ProductRecommendationRequest(GraphClient graphClient, Context context, String sourceScreen, boolean onlyAvailable) {
        this.graphClient = graphClient;
        // Only the application context is kept, so a request that outlives a screen holds no
        // reference to it.
        this.context = context.getApplicationContext();
        this.sourceScreen = sourceScreen;
        this.onlyAvailable = onlyAvailable;
    }

    public Single<ArrayList<ProductModel>> getRecommendations(String productId, ConfigModel config) {
        return Single.fromCallable(() -> {
            // JSONObject.quote wraps the id in double quotes and escapes quotes and backslashes,
            // so the id enters the query as a string literal. A missing productRecommendations
            // array makes getJSONArray throw, and the Single delivers that as its error.
            JSONArray products = graphClient.queryGraph("query { productRecommendations(productId: " + JSONObject.quote(productId)
                    + ") { " + ProductByIdRequest.PRODUCT_FIELDS + " } }").getJSONArray("productRecommendations");
            ArrayList<ProductModel> models = new ArrayList<>();
            ShopDataHelper helper = new ShopDataHelper(context);
            // Results keep the order the API gave them in; an empty array yields an empty list,
            // not an error.
            for (int i = 0; i < products.length(); i++) {
                models.add(helper.parseProduct(products.getJSONObject(i), sourceScreen, onlyAvailable));
            }
            return models;
        });
    }
}
