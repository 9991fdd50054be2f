/*
 * Checks the per-page config that GetConfigHandler and GetConfigHandlerNew serve after setUp
 * ingests the ecomm config and layouts. GetConfigHandler takes a page type and a details JSON and
 * emits a ConfigModel whose four object slots hold different things on each page.
 * GetConfigHandlerNew has one method per page. Tests read each slot, casting it to the type that
 * page puts there, and some depend on preference values written by ingest or by the test itself.
 */
package ecommerce.plobalapps.shopify.common;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** After ingest, each page's config comes from GetConfigHandler or GetConfigHandlerNew. */
@RunWith(RobolectricTestRunner.class)
public class PageConfigTest {
    private TestBackend t;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        t.storeLayouts();
        AppSession.config = new Gson().fromJson("{\"app_id\":\"77\"}", AppConfigModel.class);
        Utility.getInstance(t.app).storeEcomm(t.json("ecomm_config"));
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private ConfigModel page(String type, String details) throws Exception {
        // Blocks for the first emission, so each call returns a finished ConfigModel or throws.
        return new GetConfigHandler(t.app, type, new JSONObject(details)).sendRequest().blockingFirst();
    }

    /**
     * Lists the type of each IntegrationsModel, to check which integrations a page gets and in
     * what order.
     */
    private static List<String> types(Object models) {
        List<String> types = new ArrayList<>();
        for (Object model : (List<?>) models) types.add(((IntegrationsModel) model).getType());
        return types;
    }

    @Test
    public void productListAndProductPages() throws Exception {
        JSONObject plp = (JSONObject) page(t.app.getString(R.string.product), "{}").object1;
        // On the product-list page, slot 1 is a JSON object of the list's flags.
        assertEquals("{\"filter\":true,\"show_default_variant_only\":true,\"reviews\":{\"show\":true,\"style\":\"stars\"}}", plp.toString());
        // getPLPConfig gives the filter provider: type boost with its details.
        IntegrationsModel filters = (IntegrationsModel) GetConfigHandlerNew.INSTANCE.getPLPConfig(t.app).blockingFirst().object1;
        assertEquals("boost", filters.getType());
        assertEquals("{\"api_key\":\"boost-1\"}", filters.getDetailsObject());

        // Waits for the variant image settings fetched during ingest, since the product page
        // embeds them.
        TestBackend.await(() -> t.prefs().contains("variant_image_automator_config"));
        ConfigModel pdp = page(t.app.getString(R.string.tag_analytics_pdp), "{}");
        JSONObject flags = (JSONObject) pdp.object1;
        assertTrue(flags.getBoolean(t.app.getString(R.string.show_video)));
        assertFalse(flags.getBoolean(t.app.getString(R.string.show_buy_now)));
        assertFalse(flags.getBoolean(t.app.getString(R.string.is_more_section)));
        assertEquals("[\"size-chart\"]", flags.getString("restricted_action_ids"));
        assertTrue(flags.getJSONObject("variant_image_automator").has("variant_image_automator_config"));
        // Slot 2 holds the product page integrations in config order, slot 3 the webview sections
        // and slot 4 the size chart action.
        assertEquals(List.of("webview", "hooks", "app_banner", "reviews", "quantity_selector"), types(pdp.object2));
        IntegrationsModel fitFinder = (IntegrationsModel) ((List<?>) pdp.object2).get(0);
        // The fit finder keeps its HTTP method in id, and its observers fire on variant_change.
        assertEquals("POST", fitFinder.getId());
        assertEquals("variant_change", fitFinder.getObserverModelArrayList().get(0).on);
        IntegrationsModel reviews = (IntegrationsModel) ((List<?>) pdp.object2).get(3);
        assertEquals("{\"display\":\"dialog\"}", reviews.getExtra_details());
        assertEquals("care", ((IntegrationsModel) ((List<?>) pdp.object3).get(0)).getIntegration_id());
        assertEquals("Size chart", ((IntegrationsModel) pdp.object4).getLabel());
    }

    @Test
    public void cartPage() throws Exception {
        ConfigModel cart = page(t.app.getString(R.string.cart), "{}");
        List<?> notes = (List<?>) cart.object2;
        // Cart notes keep config order: local delivery, gift message, a text field and a checkbox.
        assertEquals(List.of("local_delivery", "gift_message", "text", "checkbox"), types(notes));
        IntegrationsModel delivery = (IntegrationsModel) notes.get(0);
        assertEquals("delivery_slot", delivery.getId());
        // The local delivery details parse into a CartLocalDeliveryModel with the slots URL.
        assertEquals(t.backend.url() + "delivery/slots", ((CartLocalDeliveryModel) delivery.getDetailsObject()).getUrl());
        // The text note's details are the Integer 4, not a JSON object.
        assertEquals(4, ((IntegrationsModel) notes.get(2)).getDetailsObject());
        assertEquals("gift_wrap", ((IntegrationsModel) notes.get(3)).getId());
        assertEquals(List.of("hooks", "webview"), types(cart.object1));
        assertEquals(List.of("webview"), types(cart.object4));
        // Slot 3 is the cart details JSON: the title, the restricted action ids rendered as a list
        // string, and the coupon flag.
        JSONObject details = (JSONObject) cart.object3;
        assertEquals("Order notes", details.getString(t.app.getString(R.string.title)));
        assertEquals("[hook-gift, cart-note]", details.getString("restricted_action_ids"));
        assertTrue(details.getBoolean(t.app.getString(R.string.has_discount_coupon)));
    }

    @Test
    public void searchPage() throws Exception {
        ConfigModel search = page(t.app.getString(R.string.search), "{}");
        IntegrationsModel provider = (IntegrationsModel) search.object1;
        assertEquals("searchanise", provider.getType());
        assertEquals("{\"limit\":5}", provider.getDetailsObject().toString());
        // Search slots hold the provider, an id as a string, a boolean flag, and a config that
        // includes reviews.
        assertEquals("44", search.object2);
        assertEquals(true, search.object3);
        assertTrue(((JSONObject) search.object4).has("reviews"));
    }

    @Test
    public void homeAndCategoryPages() throws Exception {
        // Seeds a stale category cache; the category page with send_list resets it to an empty
        // string.
        t.prefs().edit().putString("category_json", "[stale]").commit();
        ConfigModel category = page(t.app.getString(R.string.category_tab), "{\"send_list\":true}");
        // Four categories are in slot 2, the thumbnail style is in slot 1 and an id string is in
        // slot 3. The page also sets AppSession.subcategoriesLayout.
        assertEquals(4, ((List<?>) category.object2).size());
        assertEquals("circle", ((CategoryConfigModel) category.object1).getThumbnail_type());
        assertEquals("34", category.object3);
        assertEquals("chips", AppSession.subcategoriesLayout);
        assertEquals("", t.prefs().getString("category_json", null));

        ConfigModel home = page("home_page", "{\"send_list\":true}");
        List<String> sections = new ArrayList<>();
        for (Object section : (List<?>) home.object1) sections.add(((LayoutModel) section).getType());
        // No dummy search bar is added here, because AppSession.config has no menuThemeModel,
        // unlike in DynamicLayoutTest.
        assertEquals(List.of("banner", "productcollection", "banner_dynamic_shelf"), sections);
        assertEquals("{\"tap_to_refresh\":false}", home.object4.toString());
        ConfigModel tabs = page("home_page", "{\"send_list\":true,\"app_feature_id\":\"home-tabs\"}");
        // app_feature_id switches to the tabbed home, whose slot 1 is an ordered map of tab keys.
        assertEquals(List.of("tab1:::Women", "tab3:::Men"), new ArrayList<>(((LinkedHashMap<?, ?>) tabs.object1).keySet()));
    }

    @Test
    public void tapToRefreshShowsTheCachedHomeAndOffersTheNewOne() throws Exception {
        JSONObject home = t.json("layouts").getJSONObject("layouts").getJSONObject("24");
        JSONObject configuration = home.getJSONObject("elements_json").getJSONObject("configuration").put("tap_to_refresh", true);
        // Saves layout 24 with tap_to_refresh on. The first page call below renders this version,
        // whose three sections slot 1 keeps showing after the change.
        t.app.getSharedPreferences(DisplayUtils.LAYOUTS, 0).edit().putString("24", home.toString()).commit();
        page("home_page", "{\"send_list\":true}");
        // Removes the first arrangement entry and saves the layout again, as a newer layout.
        configuration.getJSONArray("arrangement").remove(0);
        t.app.getSharedPreferences(DisplayUtils.LAYOUTS, 0).edit().putString("24", home.toString()).commit();

        ConfigModel refreshed = page("home_page", "{\"send_list\":true}");
        // With tap to refresh, slot 1 stays the earlier 3 sections, the newer 2-section list goes
        // in slot 3 and slot 4 flags the update.
        assertEquals(3, ((List<?>) refreshed.object1).size());
        assertEquals(2, ((List<?>) refreshed.object3).size());
        assertTrue(((JSONObject) refreshed.object4).getBoolean("is_new_updates_available"));
    }

    @Test
    public void accountAndOrderPages() throws Exception {
        ConfigModel account = page("account", "{}");
        // The account page reads the add-to-cart flag stored under the "account" prefix at ingest.
        assertFalse(((JSONObject) account.object2).getBoolean(t.app.getString(R.string.product_action_addtocart)));
        assertEquals(2, ((JSONArray) account.object3).length());
        assertEquals("Loyalty points", ((IntegrationsModel) ((List<?>) account.object1).get(0)).getLabel());

        ConfigModel orders = GetConfigHandlerNew.INSTANCE.getMyOrderConfig(t.app).blockingFirst();
        assertTrue(((JSONObject) orders.object1).getBoolean("enabled"));
        JSONObject details = (JSONObject) orders.object2;
        assertEquals("fulfillment_wise", details.getString("order_tracking"));
        assertEquals(1, details.getJSONArray("fulfillment_actions").length());
        // Slot 3 is a boolean, false for this config.
        assertEquals(false, orders.object3);
        JSONArray actions = (JSONArray) orders.object4;
        assertEquals(1, actions.length());
        // Slot 4 holds the order actions; here there is only reorder.
        assertEquals("reorder", actions.getJSONObject(0).getString("link_type"));
    }

    @Test
    public void loginAndCheckoutPages() throws Exception {
        assertEquals("email", ((JSONObject) GetConfigHandlerNew.INSTANCE.getLoginConfig(t.app).blockingFirst().object1).getString("type"));
        assertEquals(3, ((JSONObject) GetConfigHandlerNew.INSTANCE.getRegisterConfig(t.app).blockingFirst().object1).getJSONArray("fields").length());
        assertTrue(((JSONObject) GetConfigHandlerNew.INSTANCE.getGuestLoginConfig(t.app).blockingFirst().object1).getBoolean("enabled"));

        ConfigModel checkout = GetConfigHandlerNew.INSTANCE.getCheckoutConfig(t.app).blockingFirst();
        IntegrationsModel upsell = (IntegrationsModel) ((List<?>) checkout.object1).get(0);
        // Only the upsell integration is returned. Its first observer resizes, and its second has
        // no event.
        assertEquals(1, ((List<?>) checkout.object1).size());
        assertEquals("resize", upsell.getObserverModelArrayList().get(0).action);
        assertNull(upsell.getObserverModelArrayList().get(1).on);
        assertEquals(30, ((JSONObject) checkout.object2).getInt("timeout"));

        // Limespot is turned on and a customer is stored before the completion page, which then
        // lists a recently viewed block.
        AppSession.Limespot.enabled = true;
        Customer customer = new Gson().fromJson("{\"id\":\"cust-42\",\"accessToken\":{}}", Customer.class);
        Utility.getInstance(t.app).storeUserDetails("cust-42", null, "ada@example.com", "Ada", "L", "", customer);
        ConfigModel complete = page("checkout_complete_page", "{}");
        assertEquals("Recently viewed", ((IntegrationsModel) ((List<?>) complete.object2).get(0)).getLabel());
        assertEquals(1, ((List<?>) complete.object2).size());
        assertTrue(((JSONObject) complete.object3).has("reviews"));
        assertEquals(true, complete.object1);

        // The stored shop response says the shop has discounts. The page still reports false
        // because the stored config's has_discounts wins, while gift cards follow the shop.
        t.prefs().edit().putString("SHOP_RESPONSE", "{\"shop\":{\"has_gift_cards\":true,\"has_discounts\":true}}").commit();
        ConfigModel summary = page("checkout_summary_page", "{}");
        assertEquals(true, summary.object2);
        assertEquals("the stored has_discounts overrides the shop's", false, summary.object1);
    }

    @Test
    public void overflowPages() throws Exception {
        // On the contactUs page, slot 1 is a string holding the contact details.
        assertTrue(((String) page("contactUs", "{}").object1).contains("help@demo-outfitters.example"));
        assertEquals("{\"sections\":[\"contact\",\"policies\"]}", page("more_page_configuration", "{}").object1);
    }

    @Test
    public void unknownPagesAndMissingDetailsAreErrors() {
        // An unknown page type emits an error instead of a model.
        new GetConfigHandler(t.app, "wishlist", new JSONObject()).sendRequest().test().assertError(Throwable.class);
        // The category page reads send_list from the details, so an empty object fails with a
        // JSONException.
        new GetConfigHandler(t.app, t.app.getString(R.string.category_tab), new JSONObject()).sendRequest().test()
                .assertError(org.json.JSONException.class);
    }
}
