/*
 * Loads every recommendation for a product and slices one page out of them, converting the Single
 * into an Observable for callers that expect one.
 */
package ecommerce.plobalapps.shopify.api.related;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.graph.products.ProductRecommendationRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import privaza.android.baselib.model.ProductModel;

/**
 * One page of the products related to a product (the shop's recommendations for it).
 */
public class RelatedProductsTask {
    private final String productId;
    private final int page, count;
    private final Context context;
    private final String key;

    public RelatedProductsTask(String productId, int page, int count, Context context, String key) {
        this.productId = productId;
        this.page = page;
        this.count = count;
        this.context = context;
        this.key = key;
    }

    public Observable<ArrayList<ProductModel>> fetch() {
        // The key is passed on as the source screen, and onlyAvailable is false, so variants not
        // for sale are kept.
        return new ProductRecommendationRequest(SDKUtility.graphClient(), context, key, false).getRecommendations(productId, null)
                .map(all -> {
                    ArrayList<ProductModel> pageItems = new ArrayList<>();
                    // Pages start at 1: page p of size c covers indexes (p-1)*c up to min(size,
                    // p*c), exclusive. With 25 products, page 3 of 10 gives indexes 20 to 24; a
                    // page past the end gives an empty list.
                    for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
                        pageItems.add(all.get(i));
                    }
                    return pageItems;
                }).toObservable();
    }
}
