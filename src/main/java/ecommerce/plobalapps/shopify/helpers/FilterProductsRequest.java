/*
 * Builds one GET for a page of filtered products and turns its JSON answer into a ProductPage,
 * running only when the returned Observable is subscribed. The request goes to the integration's
 * own URL when it has a non-empty one, otherwise to the store backend's filters/products path.
 * Either way the query string carries the filter query, the page, the page size, and the sort key
 * and direction derived from the sort order. An integration's own service also receives every
 * entry of its details object as an extra parameter. The answer's next_page becomes the cursor,
 * which the caller passes back as page to fetch the following page.
 */
package ecommerce.plobalapps.shopify.helpers;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.api.collections.ProductPage;
import ecommerce.plobalapps.shopify.api.graph.GraphQueryHelper;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * A page of the products matching a filter expression such as "(color==Red OR color==Blue) AND
 * (size==M) AND (collection ==ID)", from the filter integration's service (its url, with its
 * params), else from the store backend's filters/products. The page number ("" for the first) and
 * the sort order go with it; the page's next cursor is the next page number, "" after the last.
 */
public class FilterProductsRequest {
    /**
     * Only the application context is kept, so a pending request does not hold on to the screen
     * that built it.
     */
    private final Context context;
    private final String sourceScreen, page, sortOrder, filterQuery;
    private final IntegrationsModel integration;

    /** The config (the filter integrations' settings) and the category are the caller's; the query names the category. */
    public FilterProductsRequest(Context context, JSONObject config, String sourceScreen, String page, String sortOrder, String filterQuery,
                                 CategoryModel category, IntegrationsModel integration) {
        this.context = context.getApplicationContext();
        this.sourceScreen = sourceScreen;
        this.page = page;
        this.sortOrder = sortOrder;
        this.filterQuery = filterQuery;
        this.integration = integration;
    }

    /**
     * Each subscription sends the request again. A malformed URL, a network failure or an answer
     * without a "products" array ends the stream in an error instead of emitting a page.
     */
    public Observable<ProductPage> getFilteredProducts() {
        return Observable.fromCallable(() -> {
            GraphQueryHelper queryHelper = GraphQueryHelper.getInstance();
            // A null integration or one with an empty url falls back to the backend path; the
            // extra details parameters are added only on the integration's own service.
            boolean ownService = integration != null && !TextUtils.isEmpty(integration.getUrl());
            // An empty or null page is sent as "page=1", and any other value is sent unchanged,
            // for example "3" stays "3". HttpUrl.get throws on a URL it cannot parse, which fails
            // the stream.
            HttpUrl.Builder url = HttpUrl.get(ownService ? integration.getUrl() : Utility.getInstance(context).getBackendUrl() + "filters/products").newBuilder()
                    .addQueryParameter("q", filterQuery)
                    .addQueryParameter("page", TextUtils.isEmpty(page) ? "1" : page)
                    .addQueryParameter("limit", String.valueOf(GraphQueryHelper.PAGE_SIZE))
                    .addQueryParameter("sort_key", queryHelper.sortKey(sortOrder))
                    .addQueryParameter("reverse", String.valueOf(queryHelper.isReverse(sortOrder)));
            // The details object is re-parsed from its string form, so that text must be a JSON
            // object. Each key is appended after the standard parameters, and a key equal to one
            // of them adds a second value rather than replacing it.
            if (ownService && integration.getDetailsObject() != null) {
                JSONObject params = new JSONObject(String.valueOf(integration.getDetailsObject()));
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    url.addQueryParameter(key, params.getString(key));
                }
            }
            // The backend's body must parse as a JSON object, or the JSONObject constructor throws
            // and the stream errors.
            JSONObject answer = new JSONObject(ApiProvider.getInstance().execute(context, new Request.Builder().url(url.build()).build()));
            ProductPage result = new ProductPage();
            JSONArray products = answer.getJSONArray("products");
            // Products are parsed in array order, so the page keeps the order the service sorted
            // them in.
            for (int i = 0; i < products.length(); i++) {
                ProductModel product = ShopDataHelper.getInstance(context).parseProduct(products.getJSONObject(i), sourceScreen, false);
                result.products.add(product);
            }
            // A missing next_page gives "", which marks the last page.
            result.nextCursor = answer.optString("next_page");
            // end always follows the cursor: for next_page "4" the cursor is "4" and end is false;
            // without next_page the cursor is "" and end is true.
            result.end = TextUtils.isEmpty(result.nextCursor);
            return result;
        });
    }
}
