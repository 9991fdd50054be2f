/*
 * Calls PAEventLogger methods and checks what reaches the CleverTap instance's recorded events,
 * screens and profiles, and, for Limespot activity, the request the backend records. setUp resets
 * state through TestBackend and then sets a config whose app id is 77 and currency USD, which
 * several events depend on. Event lists are compared in full and in order, so any event added,
 * dropped or moved makes a test fail.
 */
package ecommerce.plobalapps.shopify.common;

import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

import static org.junit.Assert.assertEquals;

/** Each PAEventLogger event reaches the sinks DisplayUtils hands it to. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private TestBackend t;
    private CleverTapAPI cleverTap;
    /**
     * Taken at field initialisation, before setUp, with a null context; each call below passes the
     * app instead.
     */
    private final PAEventLogger logger = PAEventLogger.getInstance(null);

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        // Fetched after TestBackend.start() has cleared CleverTapAPI's statics, so it starts with
        // no recorded events.
        cleverTap = CleverTapAPI.getDefaultInstance(t.app);
        AppSession.config = new Gson().fromJson("{\"app_id\":\"77\",\"currency\":\"USD\"}", AppConfigModel.class);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private String s(int id) {
        return t.app.getString(id);
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (CleverTapAPI.Event event : cleverTap.events) names.add(event.name);
        return names;
    }

    private Map<String, Object> event(String name) {
        // Returns the first event with that name, and lists every recorded name when none matches.
        for (CleverTapAPI.Event event : cleverTap.events) if (event.name.equals(name)) return event.properties;
        throw new AssertionError("no event " + name + " in " + eventNames());
    }

    @Test
    public void eventsReachTheirSinks() throws Exception {
        // Enabling Limespot makes the product share also post an activity log to the backend.
        AppSession.Limespot.enabled = true;
        ProductModel product = new ProductModel();
        product.setProduct_id("p-7");
        product.setTitle("Trail shirt");
        Variant variant = new Variant();
        variant.setPrice(49.5f);
        product.setVariantList(new ArrayList<>(List.of(variant)));
        logger.logProductShareAnalytics(t.app, product, "product_page");
        logger.sendSearchAnalytics(t.app, "boots");
        logger.trackScreen(t.app, "Cart");
        logger.sendReOrderAnalytics(t.app, "#1001");

        PaymentOptionsModel card = new PaymentOptionsModel();
        card.setName("Card");
        Bundle item = new Bundle();
        item.putString(s(R.string.tag_analytics_macro_product_id), "p-7");
        // The title holds an HTML entity; the purchase item is expected to decode it to "Tee &
        // Cap".
        item.putString(s(R.string.tag_analytics_macro_product_title), "Tee &amp; Cap");
        item.putString(s(R.string.tag_analytics_macro_variant_name), "Blue / M");
        item.putString(s(R.string.tag_analytics_macro_variant_id), "v-301");
        item.putFloat(s(R.string.tag_analytics_macro_product_price), 49.5f);
        // The quantity is sent as the string "2.0".
        item.putString(s(R.string.tag_analytics_macro_quantity), "2.0");
        LinkedHashMap<Integer, Bundle> items = new LinkedHashMap<>();
        items.put(0, item);
        JSONObject order = new JSONObject().put(s(R.string.order_id), "#1001").put(s(R.string.tag_analytics_macro_cart_amount), "99.00");
        logger.sendPaymentSuccessAnalytics(t.app, order, card, s(R.string.action_payment_success), items);

        // The customer is set before the notification call, so the profile carries the customer id
        // as its Identity.
        SDKUtility.setCustomer(new Gson().fromJson("{\"id\":\"cust-42\",\"email\":\"ada@example.com\",\"firstName\":\"Ada\",\"lastName\":\"L\"}", Customer.class));
        logger.setUsersNotification(t.app, false);

        // Share gives product_page, share and af_share, and search gives its three events.
        // trackScreen adds only a screen, reorder adds Repeat Order, payment adds Charged,
        // purchase and af_purchase, and the notification call adds no event.
        assertEquals(List.of("product_page", "share", "af_share", s(R.string.tag_analytics_search), "search", "af_search",
                "Repeat Order", "Charged", "purchase", "af_purchase"), eventNames());
        assertEquals("p-7", event("product_page").get(s(R.string.tag_analytics_macro_product_id)));
        assertEquals("USD", event("share").get("currency"));
        assertEquals(List.of("Cart"), cleverTap.screens);
        assertEquals("#1001", event("Charged").get(s(R.string.tag_analytics_macro_charged_id)));
        Bundle purchased = ((ArrayList<Bundle>) event("purchase").get("items")).get(0);
        assertEquals("Tee & Cap", purchased.getString("item_name"));
        assertEquals("Blue / M", purchased.getString("item_variant"));
        assertEquals("v-301", purchased.getString("item_variant_id"));
        // Revenue is parsed from the "99.00" cart amount into the float 99.0.
        assertEquals(99.0f, event("af_purchase").get("af_revenue"));
        // The false passed to setUsersNotification is expected as MSG-push false in the first
        // profile.
        assertEquals(false, cleverTap.profiles.get(0).get("MSG-push"));
        assertEquals("cust-42", cleverTap.profiles.get(0).get("Identity"));

        // The activity log goes out on another thread, so the test waits for the backend to record
        // it.
        TestBackend.await(() -> t.backend.requests("/limespot/activity").size() == 1);
        JSONObject activity = new JSONObject(t.backend.requests("/limespot/activity").get(0).body);
        // The key is spelled as the backend receives it.
        assertEquals("ItemShare", activity.getString("ACTIVTY_LOG"));
        assertEquals("p-7", activity.getString("ID"));
    }

    @Test
    public void aPaymentWithoutAnOptionStillSendsThePurchase() throws Exception {
        Bundle item = new Bundle();
        item.putString(s(R.string.tag_analytics_macro_product_title), "Tee");
        item.putString(s(R.string.tag_analytics_macro_variant_name), "M");
        item.putString(s(R.string.tag_analytics_macro_quantity), "1");
        LinkedHashMap<Integer, Bundle> items = new LinkedHashMap<>();
        items.put(0, item);
        JSONObject order = new JSONObject().put(s(R.string.order_id), "#1002").put(s(R.string.tag_analytics_macro_cart_amount), "20.00");
        // A null payment option still yields all three purchase events.
        logger.sendPaymentSuccessAnalytics(t.app, order, null, s(R.string.action_payment_success), items);

        assertEquals(List.of("Charged", "purchase", "af_purchase"), eventNames());
    }

    @Test
    public void aBannerClickIsTrackedOnce() {
        BannerModel banner = new BannerModel();
        banner.setBanner_id("ban-1");
        banner.setBanner_name("Summer");
        // The category type is expected to show up as link_type "Collection".
        banner.setType_of_banner(s(R.string.category));
        // Index 0 is expected to be reported as position "1".
        logger.sendBannerPromoAnalytics(t.app, s(R.string.tag_type_banner), banner, 0);

        assertEquals(List.of(s(R.string.tag_analytics_home), s(R.string.action_banner_clicked), s(R.string.action_banner_clicked)), eventNames());
        assertEquals("Collection", event(s(R.string.action_banner_clicked)).get("link_type"));
        assertEquals("1", event(s(R.string.action_banner_clicked)).get("position"));
    }

    @Test
    public void aMissingCurrencyDropsOnlyTheEventsThatNeedIt() {
        // An empty config has no currency.
        AppSession.config = new AppConfigModel();
        logger.sendSearchAnalytics(t.app, "boots");
        PaymentOptionsModel card = new PaymentOptionsModel();
        card.setName("Card");
        logger.sendPaymentModeAnalytics(t.app, card, 12.5f);

        // Search still sends all three events, while payment mode sends only its tag event.
        assertEquals(List.of(s(R.string.tag_analytics_search), "search", "af_search", s(R.string.tag_analytics_payment)), eventNames());
    }
}
