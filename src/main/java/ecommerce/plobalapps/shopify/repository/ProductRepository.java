/*
 * Reads cached product lists from the "product_cache" preference file.
 */
package ecommerce.plobalapps.shopify.repository;

import android.content.Context;

/**
 * The product lists the app has fetched before, kept as JSON text in the "product_cache"
 * preferences under the id of the list (a collection id, or an integration's endpoint).
 */
public class ProductRepository {
    public static final String PRODUCT_CACHE = "product_cache";
    private final Context context;

    public ProductRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The cached list's JSON text, or null when the list was never fetched. */
    public String getCachedProducts(String key) {
        // Only the application context is used, so the lookup works from any screen.
        return context.getSharedPreferences(PRODUCT_CACHE, Context.MODE_PRIVATE).getString(key, null);
    }
}
