/*
 * Calls AppService.handle directly with Bundles shaped like the screens' requests, and checks both
 * the returned Bundle and the state left in the CartManager and WishListManager singletons.
 * TestBackend clears those singletons first, and the wishlist is also emptied, so each test starts
 * from known state. The cart steps build on one another within a single test and read the live
 * list from getCartItems.
 */
package brirelix.android.app.services;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The service's cart (9), wishlist (10) and description (50) actions, as the screens send them. */
@RunWith(RobolectricTestRunner.class)
public class ProductActionsTest {
    private TestBackend t;
    /**
     * Built apart from the service TestBackend binds; every handle call in these tests goes to
     * this instance.
     */
    private AppService service;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        service = Robolectric.buildService(AppService.class, new Intent(t.app, AppService.class)).create().get();
        // Emptied so that the first wishlist toggle in a test always adds.
        WishListManager.getInstance(t.app).getWishList().clear();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * Builds a line of product p-1 with one variant that enforces stock, with quantityCheck true
     * and quantity equal to stock. A non-null note adds a "note" custom attribute, which makes the
     * line differ from one without it.
     */
    private static ShoppingCartItem item(String variantId, int quantity, int stock, String note) {
        Variant variant = new Variant();
        variant.setVariants_Id(variantId);
        variant.setQuantityCheck(true);
        variant.setQuantity(stock);
        ArrayList<Variant> variants = new ArrayList<>();
        variants.add(variant);
        ProductModel product = new ProductModel();
        product.setProduct_id("p-1");
        product.setVariantList(variants);
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id(variantId);
        item.setQuantity(quantity);
        if (note != null) {
            LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
            attributes.put("note", note);
            item.setCustomAttributes(attributes);
        }
        return item;
    }

    /**
     * Sends action 9 with TAG set to the resolved text of the tag resource and the item under the
     * cart_item key.
     */
    private Bundle cart(int tag, ShoppingCartItem item) {
        Bundle data = new Bundle();
        data.putString("TAG", service.getString(tag));
        data.putParcelable(service.getString(R.string.cart_item), item);
        return service.handle(9, data);
    }

    @Test
    public void cartLines_joinBySameVariantAndProperties_updateAndDeleteWithinStock() {
        assertTrue(cart(R.string.add, item("v-1", 2, 5, null)).getBoolean("REQUEST_STATUS"));
        // Same variant and no properties, so the 1 joins the first line: 2 + 1 = 3.
        assertTrue(cart(R.string.add, item("v-1", 1, 5, null)).getBoolean("is_added_to_cart"));
        // The gift note makes a separate second line.
        cart(R.string.add, item("v-1", 1, 5, "gift"));
        ArrayList<ShoppingCartItem> lines = CartManager.getInstance(t.app).getCartItems();
        assertEquals(2, lines.size());
        assertEquals(3, lines.get(0).getQuantity());

        // 3 + 3 = 6 exceeds the stock of 5, so the add is refused and the line keeps 3.
        Bundle tooMany = cart(R.string.add, item("v-1", 3, 5, null));
        assertFalse(tooMany.getBoolean("REQUEST_STATUS"));
        // The refusal message is returned under the key named by the add string.
        assertEquals(service.getString(R.string.no_quantity), tooMany.getString(service.getString(R.string.add)));
        // lines is the manager's own list, so reading it again shows the current state.
        assertEquals(3, lines.get(0).getQuantity());

        // Update sets the quantity rather than adding to it; 5 equals the stock and is allowed.
        Bundle updated = cart(R.string.tag_update, item("v-1", 5, 5, null));
        assertTrue(updated.getBoolean("REQUEST_STATUS"));
        assertEquals(5, lines.get(0).getQuantity());
        // No line has v-2, so there is nothing to update.
        assertFalse(cart(R.string.tag_update, item("v-2", 1, 5, null)).getBoolean("REQUEST_STATUS"));

        // Delete matches the gift line by variant and note, which leaves one line; the second
        // delete finds nothing.
        assertTrue(cart(R.string.delete, item("v-1", 1, 5, "gift")).getBoolean("REQUEST_STATUS"));
        assertEquals(1, lines.size());
        assertFalse(cart(R.string.delete, item("v-1", 1, 5, "gift")).getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void wishlist_togglesTheProduct() {
        ProductModel product = new ProductModel();
        product.setProduct_id("p-9");
        Bundle data = new Bundle();
        data.putString("TAG", service.getString(R.string.add));
        data.putParcelable(service.getString(R.string.wish_list), product);
        // Action 10 toggles: the first call adds the product at index 0, the second removes it.
        assertEquals(service.getString(R.string.added_to_wishlist), service.handle(10, data).getString("RESPONSE"));
        assertEquals(0, WishListManager.getInstance(t.app).indexOf(product));
        assertEquals(service.getString(R.string.removed_from_wishlist), service.handle(10, data).getString("RESPONSE"));
        assertEquals(-1, WishListManager.getInstance(t.app).indexOf(product));
    }

    @Test
    public void description_isTheProductsOwn_elseTheShops_elseNone() throws Exception {
        ProductModel product = new ProductModel();
        product.setProduct_id("gid://shopify/Product/1003");
        product.setDescription("https://shop.example/pages/size-guide");
        Bundle data = new Bundle();
        // The description action reads the product under the plain key "product".
        data.putParcelable("product", product);
        Bundle own = service.handle(50, data);
        // A description that is a URL is flagged with is_desc_url.
        assertTrue(own.getBoolean(service.getString(R.string.is_desc_url)));

        // The shop URL and API key are committed before the client is initialised, so the client
        // can be built from them.
        t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com").putString("sdk_api_key", "storefront-token-77").commit();
        SDKUtility.getInstance(t.app).initializeBuyClient();
        // With the own description empty, the service is expected to fetch the shop's HTML and CSS
        // for product 1003 from the backend.
        product.setDescription("");
        Bundle shops = service.handle(50, data);
        assertEquals("<p>Light and warm.</p><style>p { margin: 0 }</style>", shops.getString(service.getString(R.string.bundle_pdp_desc)));
        assertFalse(shops.getBoolean(service.getString(R.string.is_desc_url)));
        assertTrue(shops.getBoolean(service.getString(R.string.is_desc_with_css)));

        // The backend has no product 404, so the request fails.
        product.setProduct_id("gid://shopify/Product/404");
        assertFalse(service.handle(50, data).getBoolean("REQUEST_STATUS"));
    }
}
