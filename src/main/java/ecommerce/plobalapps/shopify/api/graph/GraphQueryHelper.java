/*
 * A lazily made shared instance builds each query as a string. The product arguments (page size,
 * cursor, sort key and direction, tag filter) go into a products field nested under the caller's
 * collection selector. The field list comes from ProductByIdRequest.PRODUCT_FIELDS, so list
 * products carry the same fields as a single product.
 */
package ecommerce.plobalapps.shopify.api.graph;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.requests.ProductByIdRequest;

/**
 * Builds the Storefront queries of the product lists: a page of a collection's products, sorted by
 * the list's sort order and narrowed to the category's tags, with the product fields the screens
 * read.
 */
public class GraphQueryHelper {
    /** Products a list page holds. */
    public static final int PAGE_SIZE = 10;
    private static GraphQueryHelper instance;

    public static synchronized GraphQueryHelper getInstance() {
        if (instance == null) {
            instance = new GraphQueryHelper();
        }
        return instance;
    }

    /**
     * The Storefront sort key of a sort order such as "price-desc", "alpha-asc", "title-asc",
     * "created-desc" or "best-selling"; the collection's own order for any other (e.g. "manual").
     */
    public String sortKey(String sortOrder) {
        // Matching is by substring in this order, and the first hit wins; null counts as "" and
        // gives COLLECTION_DEFAULT.
        String order = sortOrder == null ? "" : sortOrder;
        if (order.contains("price")) return "PRICE";
        if (order.contains("alpha") || order.contains("title")) return "TITLE";
        if (order.contains("created")) return "CREATED";
        if (order.contains("best-selling")) return "BEST_SELLING";
        return "COLLECTION_DEFAULT";
    }

    public boolean isReverse(String sortOrder) {
        // Any order containing "desc" reverses the key: "price-desc" gives PRICE with reverse
        // true, highest price first, while "best-selling" gives false.
        return sortOrder != null && sortOrder.contains("desc");
    }

    /** The query of a page of the selected collection's products after the cursor ("" for the first page). */
    public String collectionProductsQuery(String collectionSelector, String cursor, String sortOrder, ArrayList<String> tags) {
        // Example: cursor "abc", "price-desc" and tags ["red ", "sale"] give first: 10, after:
        // "abc", sortKey: PRICE, reverse: true, query: "tag:red AND tag:sale".
        StringBuilder args = new StringBuilder("first: " + PAGE_SIZE);
        if (!TextUtils.isEmpty(cursor)) {
            args.append(", after: ").append(JSONObject.quote(cursor));
        }
        args.append(", sortKey: ").append(sortKey(sortOrder)).append(", reverse: ").append(isReverse(sortOrder));
        if (tags != null && !tags.isEmpty()) {
            ArrayList<String> terms = new ArrayList<>();
            for (String tag : tags) {
                // Tags are only trimmed here. The whole joined filter is quoted once below, so
                // quotes or backslashes in a tag are escaped there.
                terms.add("tag:" + tag.trim());
            }
            args.append(", query: ").append(JSONObject.quote(TextUtils.join(" AND ", terms)));
        }
        return "query { " + collectionSelector + " { id title products(" + args + ") { pageInfo { hasNextPage } edges { cursor node { "
                + ProductByIdRequest.PRODUCT_FIELDS + " } } } } }";
    }
}
