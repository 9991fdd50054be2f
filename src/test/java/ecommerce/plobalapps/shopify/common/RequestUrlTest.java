/*
 * Checks that Utility.getURL turns each request type into a complete URL built from the saved shop
 * settings. The collection, product and metafield requests get admin API addresses, pages get the
 * app proxy address with a query string, and types without a URL get null.
 */
package ecommerce.plobalapps.shopify.common;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brirelix.android.app.testing.TestBackend;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AppConfigModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Utility.getURL. */
@RunWith(RobolectricTestRunner.class)
public class RequestUrlTest {
    private TestBackend t;
    private Utility utility;

    /**
     * Each test starts a fresh backend and app. The shop domain is stored both in preferences and
     * in the session config with the same value, so the expected URLs hold whichever of the two
     * getURL reads.
     */
    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        utility = Utility.getInstance(t.app);
        t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com").putString("proxy_url", "/apps/mobile").commit();
        // AppSession.config is static, so this value stays in place after the test ends until
        // something replaces it.
        AppSession.config = new Gson().fromJson("{\"myshopify_domain\":\"demo-outfitters.myshopify.com\"}", AppConfigModel.class);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void givesTheAdminOrProxyUrlOfEachRequestType() {
        assertEquals("https://demo-outfitters.myshopify.com/admin/api/2021-10/smart_collections.json", utility.getURL(LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST));
        assertEquals("https://demo-outfitters.myshopify.com/admin/api/2021-10/products.json", utility.getURL(LibConstants.REQUEST_TYPE.ALL_PRODUCT_REQUEST));
        // Under this setup the pages URL is expected to end with an empty auth parameter.
        assertEquals("https://demo-outfitters.myshopify.com/apps/mobile?func=getPages&auth=", utility.getURL(LibConstants.REQUEST_TYPE.PAGES_REQUEST));
        assertEquals("https://demo-outfitters.myshopify.com/admin/collections/<id>/metafields.json", utility.getURL(LibConstants.REQUEST_TYPE.Collections_METAFIELDS_ADMIN_REQUEST));
        // Request types outside the URL mapping must give null, not an empty string or a base URL.
        assertNull("a type without a URL", utility.getURL(LibConstants.REQUEST_TYPE.ORDER_REQUEST));
        assertNull(utility.getURL(LibConstants.REQUEST_TYPE.CONTACT_US_REQUEST));
    }
}
