/*
 * A plain holder filled by CollectionProductsRequest.fetch.
 */
package ecommerce.plobalapps.shopify.api.collections;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;

/**
 * A page of a product list: its products, the cursor of the next page, whether it is the last,
 * and the collection's id and title when it comes from a collection.
 */
public class ProductPage {
    public final ArrayList<ProductModel> products = new ArrayList<>();
    /**
     * These default to "" so readers need no null checks, and a nextCursor of "" asks
     * GraphQueryHelper for the first page.
     */
    public String collectionId = "", title = "", nextCursor = "";
    public boolean end;
}
