/*
 * fetchProducts builds a collection selector and hands it to fetch. fetch asks GraphQueryHelper
 * for the query, runs it on the GraphClient and turns the answer's collection into a ProductPage
 * with ShopDataHelper. The work runs on the io scheduler inside fromCallable, so any throw, from a
 * missing collection to malformed JSON, reaches the callback's onError.
 */
package ecommerce.plobalapps.shopify.api.collections;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.graph.GraphQueryHelper;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Loads a page of a collection's products, by the collection's id, from the Storefront API: in
 * the sort order, only those with every tag given, after the page cursor ("" for the first page).
 * The callback gets the page on the main thread, or an error when the shop has no such collection
 * or can't be reached. With defaultVariantOnly each product keeps only its first variant.
 */
public class CollectionProductsRequest {
    protected final GraphQueryHelper queryHelper;
    protected final GraphClient graphClient;
    protected final Context context;
    private final String sourceScreen;
    private final boolean defaultVariantOnly;

    public CollectionProductsRequest(GraphQueryHelper queryHelper, GraphClient graphClient, Context context, String sourceScreen, boolean defaultVariantOnly) {
        this.queryHelper = queryHelper;
        this.graphClient = graphClient;
        // Keeps the application context, so a request still running doesn't hold the screen that
        // started it.
        this.context = context.getApplicationContext();
        this.sourceScreen = sourceScreen;
        this.defaultVariantOnly = defaultVariantOnly;
    }

    /** The config's object1 (the promo's API queries) is kept for the caller. */
    public void fetchProducts(String categoryId, ConfigModel config, String pageCursor, String sortOrder, ArrayList<String> tags, Observer<ProductPage> callback) {
        fetch("collection(id: " + JSONObject.quote(categoryId) + ")", pageCursor, sortOrder, tags, callback);
    }

    /**
     * collectionSelector goes into the query as written, so callers must quote any value in it, as
     * both fetchProducts methods do with JSONObject.quote.
     */
    protected void fetch(String collectionSelector, String pageCursor, String sortOrder, ArrayList<String> tags, Observer<ProductPage> callback) {
        Observable.fromCallable(() -> {
            JSONObject collection = graphClient.queryGraph(queryHelper.collectionProductsQuery(collectionSelector, pageCursor, sortOrder, tags))
                    .optJSONObject("collection");
            // optJSONObject gives null both when "collection" is absent and when it is JSON null,
            // as for a collection the shop doesn't have.
            if (collection == null) {
                throw new IllegalArgumentException("no " + collectionSelector);
            }
            ProductPage page = new ProductPage();
            page.collectionId = collection.optString("id");
            page.title = collection.optString("title");
            JSONObject products = collection.getJSONObject("products");
            JSONArray edges = products.getJSONArray("edges");
            ShopDataHelper dataHelper = new ShopDataHelper(context);
            for (int i = 0; i < edges.length(); i++) {
                ProductModel product = dataHelper.parseProduct(edges.getJSONObject(i).getJSONObject("node"), sourceScreen, false);
                if (defaultVariantOnly && product.getVariantList().size() > 1) {
                    // subList(1, n).clear() removes the later variants from the product's own list
                    // in place; with 3 variants, only index 0 is kept.
                    product.getVariantList().subList(1, product.getVariantList().size()).clear();
                }
                page.products.add(product);
                // After the loop the cursor is the last edge's. An empty page leaves it "", and
                // end then comes from hasNextPage alone.
                page.nextCursor = edges.getJSONObject(i).getString("cursor");
            }
            // end is true when pageInfo reports no next page, so a caller stops asking.
            page.end = !products.getJSONObject("pageInfo").getBoolean("hasNextPage");
            return page;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }
}
