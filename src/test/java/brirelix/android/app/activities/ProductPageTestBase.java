/*
 * Shared fixture for the product page tests. Before each test it starts the backend, writes the
 * shop settings to preferences, builds the buy client from them and sets a fresh session config.
 * After each test it stops the backend. Tests call open to start the page exactly as its callers
 * do and to wait until it has finished loading; text and idle are small helpers they share.
 */
package brirelix.android.app.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.ProductModel;

import static org.robolectric.Shadows.shadowOf;

/**
 * The product details screen's tests: the shop's Storefront products (storefront.json) from the
 * stand-in backend, and the screen started with the extras its callers put.
 */
public abstract class ProductPageTestBase {
    /**
     * Gids of the jacket and of its S / red variant, which most tests open and which the backend's
     * product data contains.
     */
    static final String JACKET = "gid://shopify/Product/1001", S_RED = "gid://shopify/ProductVariant/2001";
    /**
     * The running backend with the app and its preferences; a new one is made for each test.
     */
    TestBackend t;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        // These shop preferences are written before initializeBuyClient is called, which is placed
        // after them in setUp.
        t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com").putString("sdk_api_key", "storefront-token-77")
                .putString("proxy_url", "/apps/mobile").commit();
        SDKUtility.getInstance(t.app).initializeBuyClient();
        // Replaces the static session config each time, so values a test set, such as reviews_url,
        // don't carry over into the next test.
        AppSession.config = new Gson().fromJson("{\"currency\": \"USD\", \"platform\": \"shopify\", \"myshopify_domain\": \"demo-outfitters.myshopify.com\"}", AppConfigModel.class);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /** Opens the product (by id, else by handle) at the variant, and waits until it shows. */
    ProductDetailsActivity open(String productId, String handle, String variantId) throws Exception {
        // The product goes in the "TAG" extra. Either its id or its handle may be null, and "ID"
        // is added only when a variant is given, leaving the page to choose the variant.
        ProductModel product = new ProductModel();
        product.setProduct_id(productId);
        product.setProductHandle(handle);
        Intent intent = new Intent(t.app, ProductDetailsActivity.class);
        intent.putExtra("TAG", product);
        if (variantId != null) intent.putExtra("ID", variantId);
        intent.putExtra("TYPE", "");
        intent.putExtra("SOURCE PAGE", "tag_analytics_plp");
        // setup() takes the activity through create, start and resume. The wait then lasts until
        // the loading overlay is gone, which is the moment the product has been shown.
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        TestBackend.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Reads a view's text, casting to TextView, so it fails with ClassCastException on other view
     * types.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Runs every task queued on the main looper now, such as a pending fragment commit.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
