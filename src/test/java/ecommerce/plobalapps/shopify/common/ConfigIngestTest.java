/*
 * Checks that Utility.storeEcomm spreads the shop's ecomm config into shared preferences and
 * AppSession fields. Each test loads the ecomm_config JSON, optionally removes or nulls one part,
 * ingests it and reads the stored values. Some effects arrive later, so those checks poll or
 * advance the looper clock: backend fetches for webview scripts and integration settings, an error
 * report, and a delayed cart sync on the main looper.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.StubBackend;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.model.AppConfigModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Utility.storeEcomm ingests the shop's config into the preferences the library reads. */
@RunWith(RobolectricTestRunner.class)
public class ConfigIngestTest {
    private TestBackend t;
    /**
     * Preferences returned by t.prefs(), which every assertion reads.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        prefs = t.prefs();
        // Gives the session an app id, which an error report carries as app_id, as the
        // missing-credentials test checks.
        AppSession.config = new Gson().fromJson("{\"app_id\":\"77\"}", AppConfigModel.class);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * Shorthand for resolving a string resource key.
     */
    private String s(int id) {
        return t.app.getString(id);
    }

    @Test
    public void storesTheCredentialsAndSettings() throws Exception {
        t.storeLayouts();
        Utility.getInstance(t.app).storeEcomm(t.json("ecomm_config"));

        assertEquals("demo-outfitters.myshopify.com", prefs.getString("shop_url", ""));
        assertEquals("storefront-token-77", prefs.getString("sdk_api_key", ""));
        assertEquals(4, prefs.getInt(s(R.string.tag_banner_limit), 0));
        assertEquals(-1, prefs.getInt(s(R.string.tag_promo_limit), 0));
        assertFalse(prefs.getBoolean(s(R.string.show_out_of_stock_products_home), true));
        // The account page's add-to-cart flag is stored under "account" prefixed to the resource
        // key.
        assertFalse(prefs.getBoolean("account" + s(R.string.product_action_addtocart), true));
        assertTrue(prefs.getBoolean(s(R.string.tag_isNativeCheckout), false));
        assertTrue(prefs.getBoolean("order_financialStatus", false));
        assertEquals("{\"enabled\":false}", prefs.getString("cancelorder", ""));
        assertTrue(prefs.getString(s(R.string.filter) + s(R.string.integrations), "").contains("boost"));
        assertEquals("{\"type\":\"email\",\"social\":[\"apple\"]}", prefs.getString(s(R.string.config) + s(R.string.tag_analytics_login), ""));
        assertTrue(prefs.getBoolean(s(R.string.tag_multi_currency), false));
        assertTrue(prefs.getBoolean("show_default_variant_only", false));
        assertEquals(t.backend.url() + "reviews/", prefs.getString(AppSession.keys.reviewsBaseUrl, ""));
        assertEquals("swatch", AppSession.variantConfig.getString("style"));
        assertEquals("sync-token-5", AppSession.cartSync.token);
        assertEquals("4", ErrorConstants.checkoutLayoutId);
        // The assertion message says the Storefront client is built last in ingest, so a non-null
        // client means ingest ran to its end.
        assertNotNull("the Storefront client is built last", SDKUtility.graphClient());
        assertTrue("the app has the notifications feature", AppSession.notificationsEnabled);
        // The notifications config is requested in the background once the feature is on, so the
        // test waits for the request.
        TestBackend.await(() -> !t.backend.requests("/notifications/config").isEmpty());

        // The webview scripts and the variant integrations' settings arrive from the backend.
        TestBackend.await(() -> prefs.contains("pdp_webviewscarev2") && prefs.contains("cart_webviewscart-notev1")
                && prefs.contains("variant_image_automator_config") && prefs.contains("variant_swatch_king_config"));
        assertEquals("<div class='care'>Machine wash cold</div>", prefs.getString("pdp_webviewscarev2", ""));
        assertTrue(prefs.getString("variant_swatch_king_config", "").contains("#1E5AA8"));
    }

    @Test
    public void keepsTheCredentialsOfAConfigWithoutSettings() throws Exception {
        JSONObject config = t.json("ecomm_config");
        // Without settings, the credentials and URLs are still stored, and the banner limit falls
        // back to -1.
        config.remove("settings");
        Utility.getInstance(t.app).storeEcomm(config);

        assertEquals("app-token-77", prefs.getString("app_token", ""));
        assertEquals("demo-outfitters.myshopify.com", prefs.getString("shop_url", ""));
        assertEquals("/apps/mobile", prefs.getString("proxy_url", ""));
        assertEquals(-1, prefs.getInt(s(R.string.tag_banner_limit), 0));
    }

    @Test
    public void nativeScreensNeedBothStorefrontIds() throws Exception {
        JSONObject config = t.json("ecomm_config");
        // Dropping sdk_app_id turns off native checkout, login and order tracking, even though the
        // settings in this config enable native checkout.
        config.remove("sdk_app_id");
        Utility.getInstance(t.app).storeEcomm(config);

        assertFalse(prefs.getBoolean(s(R.string.tag_isNativeCheckout), true));
        assertFalse(prefs.getBoolean(s(R.string.tag_isNativeLogin), true));
        assertFalse(prefs.getBoolean(s(R.string.tag_showTrackOrder), true));
    }

    @Test
    public void aConfigWithoutCredentialsIsReportedAndNotStored() throws Exception {
        JSONObject config = t.json("ecomm_config");
        // Without app_api_key the config is rejected: an error report naming the key is posted and
        // shop_url is never written.
        config.remove("app_api_key");
        Utility.getInstance(t.app).storeEcomm(config);

        TestBackend.await(() -> t.backend.requests("/errors").size() == 1);
        JSONObject report = new JSONObject(t.backend.requests("/errors").get(0).body);
        assertEquals("77", report.getString("app_id"));
        assertEquals("Utility", report.getString("source"));
        assertTrue(report.getString("error").contains("app_api_key"));
        assertFalse(prefs.contains("shop_url"));
    }

    @Test
    public void aNullShippingKeepsTheSettingsAfterIt() throws Exception {
        JSONObject config = t.json("ecomm_config");
        // A JSON null for shipping skips only the default shipping setting; the settings processed
        // after it are still stored.
        config.getJSONObject("settings").getJSONObject("checkout").put("shipping", JSONObject.NULL);
        Utility.getInstance(t.app).storeEcomm(config);

        assertFalse(prefs.contains(s(R.string.tag_default_shipping)));
        assertTrue(prefs.getBoolean(s(R.string.tag_multi_currency), false));
        assertTrue(prefs.getBoolean("show_default_variant_only", false));
    }

    @Test
    public void aFailedSwatchFetchDropsTheSwatchSettings() throws Exception {
        // Seeds old swatch settings so the test can see a failed fetch remove them.
        prefs.edit().putString("variant_swatch_king_config", "{\"swatches\":{}}").commit();
        JSONObject config = t.json("ecomm_config");
        // Points the swatch integration at a URL whose fetch fails.
        config.getJSONObject("settings").getJSONObject("integrations").getJSONObject("variant_swatch_king")
                .put("url", t.backend.url() + "integrations/retired_swatches");
        Utility.getInstance(t.app).storeEcomm(config);

        // Both the integration entry and its fetched config are removed once the fetch fails.
        TestBackend.await(() -> !prefs.contains("variant_swatch_king") && !prefs.contains("variant_swatch_king_config"));
    }

    @Test
    public void syncsTheCartOfASignedInCustomerTwoSecondsLater() throws Exception {
        // The customer is stored both in preferences and on SDKUtility, so the ingest sees a
        // signed-in customer.
        Customer customer = new Gson().fromJson("{\"id\":\"cust-42\",\"email\":\"ada@example.com\",\"accessToken\":{\"accessToken\":\"tok\"}}", Customer.class);
        Utility.getInstance(t.app).storeUserDetails("cust-42", null, customer.email, "Ada", "L", "", customer);
        SDKUtility.setCustomer(customer);
        Utility.getInstance(t.app).storeEcomm(t.json("ecomm_config"));

        // After 1900 ms of looper time no cart sync has been sent. Another 200 ms passes the
        // two-second delay, and the init request follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(t.backend.requests("/cart_sync/").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestBackend.await(() -> t.backend.requests("/cart_sync/init").size() == 1);
        StubBackend.Request sync = t.backend.requests("/cart_sync/init").get(0);
        // The sync call authorizes with the cart sync token from the config, not with the
        // customer's token.
        assertEquals("Bearer sync-token-5", sync.headers.get("authorization"));
        assertEquals("cust-42", new JSONObject(sync.body).getString("customer_id"));
    }
}
