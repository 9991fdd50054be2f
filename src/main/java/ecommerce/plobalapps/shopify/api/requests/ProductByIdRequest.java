/*
 * Builds one product query from a selector plus a shared field list, runs it on an io thread and
 * parses the reply with ShopDataHelper into a ProductModel. That model goes to an RxJava Observer
 * on the Android main thread. Subclasses override only selector, so the lookup can change while
 * the query body and parsing stay the same. PRODUCT_FIELDS is also spliced into other classes'
 * queries, so any field added there reaches every parseProduct caller.
 */
package ecommerce.plobalapps.shopify.api.requests;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Loads one product with its variants, options, images and description from the Storefront API by
 * its id, and hands the product to the callback on the main thread (an error when the shop has no
 * such product or it can't be reached).
 */
public class ProductByIdRequest {
    /** The product fields the screens read. */
    public static final String PRODUCT_FIELDS = "id handle title vendor productType description descriptionHtml tags onlineStoreUrl"
            + " options { name values } images(first: 50) { edges { node { id originalSrc } } }"
            + " variants(first: 100) { edges { node { id title barcode sku price compareAtPrice availableForSale"
            + " quantityAvailable requiresShipping selectedOptions { name value } image { id originalSrc } } } }";

    protected final GraphClient graphClient;
    protected final Context context;
    private final String screenTag;

    public ProductByIdRequest(ApiProvider apiProvider, GraphClient graphClient, Context context, String screenTag) {
        this.graphClient = graphClient;
        // Only the application context is kept, so a pending request holds no screen.
        this.context = context.getApplicationContext();
        this.screenTag = screenTag;
    }

    /** The query's product selector for this key, e.g. product(id: "..."). */
    protected String selector(String key) {
        return "product(id: " + JSONObject.quote(key) + ")";
    }

    /**
     * Fetches the product; the config's object1 (tags the screen configures) is kept for the
     * caller, the request id tells a caller's answers apart.
     */
    public void fetch(String key, ConfigModel config, int requestId, Observer<ProductModel> callback) {
        // The callback gets onSubscribe, then either one onNext followed by onComplete, or
        // onError. Nothing is returned here, so the Disposable handed to onSubscribe is the only
        // way to cancel.
        Observable.fromCallable(() -> {
            // optJSONObject gives null when product is absent or JSON null, and both cases become
            // the error below.
            JSONObject product = graphClient.queryGraph("query { " + selector(key) + " { " + PRODUCT_FIELDS + " } }").optJSONObject("product");
            if (product == null) {
                throw new IllegalArgumentException("no product " + key);
            }
            // availableOnly is false here, so every variant is kept, including those not for sale.
            return new ShopDataHelper(context).parseProduct(product, screenTag, false);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }
}
