/*
 * Robolectric tests that drive the order details activity against a local test backend and check
 * what it shows, sends and starts. Each test first seeds the static app config and shared
 * preferences from the backend's fixtures, then builds the Storefront client. It then fetches an
 * order through the repository, opens the screen with it, waits for the action list and lays the
 * window out. Assertions walk view trees for visible texts and labelled buttons. They also read
 * requests the backend recorded, analytics events, toasts, dialogs, started activities and the
 * result intent, and tearDown stops the backend.
 */
package brirelix.android.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.models.orders.Order;
import ecommerce.plobalapps.shopify.data.repositories.OrderRepository;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.ShoppingCartItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order details screen: the order, its fulfilments, cancel and refund, reorder, links and back. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersDetailsActivityTest {
    /**
     * Started fresh in every setUp and stopped in tearDown; it gives the application, its
     * preferences, JSON fixtures and the log of requests it received.
     */
    private TestBackend t;
    /**
     * Assigned only by open, so it is null until a test calls that.
     */
    private MyOrdersDetailsActivity screen;

    @Before
    public void setUp() throws Exception {
        // The backend is started first because every later step reads its fixtures, preferences or
        // application.
        t = TestBackend.start();
        // AppSession.config is static, so each test overwrites whatever the previous test left
        // there; the currency and app id set here appear later in events, refunds and links.
        AppSession.config = new Gson().fromJson("{\"app_id\":\"77\",\"currency\":\"USD\",\"myshopify_domain\":\"demo-outfitters.myshopify.com\"}", AppConfigModel.class);
        // The shop and the my-orders settings as the app stores them, and the Storefront client.
        JSONObject settings = t.json("orders").getJSONObject("my_orders");
        // Both status flags are switched on, which is what makes the payment and fulfilment status
        // lines appear in the header assertions.
        SharedPreferences.Editor prefs = t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com")
                .putString("sdk_api_key", "storefront-token-77").putBoolean("order_financialStatus", true).putBoolean("order_fulfillmentStatus", true);
        // Each of the four my-orders entries is copied as text; get(...).toString() turns a nested
        // object or array into its JSON string, and a missing key throws, failing setup before any
        // test runs.
        for (String key : new String[]{"order_actions", "fulfillment_actions", "reorder", "cancelorder"}) {
            prefs.putString(key, settings.get(key).toString());
        }
        // commit writes synchronously, so the stored values exist before the client is initialized
        // and before the activity is created.
        prefs.commit();
        SDKUtility.getInstance(t.app).initializeBuyClient();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /** Opens the screen for the order, as the Storefront gives it, with the extras its callers put, and waits for its config. */
    private void open(String id) throws Exception {
        // The order is loaded through the same repository the app uses, with an id built from the
        // number and a key of "k" plus that number; for "1001" the key is "k1001".
        Order order = OrderRepository.getInstance().getOrder(SDKUtility.getNoCacheGraphClient(), "gid://shopify/Order/" + id + "?key=k" + id);
        // Position 4 is not used on screen; it is what the back test expects to get back
        // unchanged.
        Intent intent = new Intent(t.app, MyOrdersDetailsActivity.class).putExtra("extra_details", order).putExtra("Position", 4);
        // setup() runs the activity through create, start, resume and visible, so the first layout
        // pass and any requests it starts have begun.
        screen = Robolectric.buildActivity(MyOrdersDetailsActivity.class, intent).setup().get();
        // The action list only gets an adapter once the screen's config has loaded, so open
        // returns only after the buttons exist.
        TestBackend.await(() -> ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.option_listview)).getAdapter() != null);
        layOut();
    }

    /**
     * Measures and lays out the window at an exact 1080 by 6000; the tall height keeps every
     * section on screen, and tests call it again after content that arrives later.
     */
    private void layOut() {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** The texts of the visible text views under the view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only each view's own visibility is checked; a hidden or gone view drops its whole
        // subtree, so labels of hidden rows never appear.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Buttons subclass TextView, so their labels are collected the same way as plain text.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited depth first in child order, which gives the reading order the
            // list assertions expect.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private String text(int id) {
        // Fails with a cast error if the id is not a text view, or with a null pointer if the
        // screen has no such view.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<String> section(int index) {
        // The index is a child of the order list; past the end getChildAt gives null and the walk
        // then fails.
        return texts(((ViewGroup) screen.findViewById(R.id.linearLayoutOrderList)).getChildAt(index));
    }

    /** Clicks the index-th button (of those under the view) labelled so. */
    private void click(View view, String label, int index) {
        List<View> found = new ArrayList<>();
        collect(view, label, found);
        found.get(index).performClick();
    }

    private static void collect(View view, String label, List<View> found) {
        // Unlike texts, this ignores visibility, so a hidden view with the label can still be
        // found and clicked.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), label, found);
        }
    }

    private Map<String, Object> event(String name) {
        // Returns the first recorded event with that name, or null; callers dereference the
        // result, so a missing event fails the test.
        for (CleverTapAPI.Event event : CleverTapAPI.getDefaultInstance(t.app).events) {
            if (event.name.equals(name)) return event.properties;
        }
        return null;
    }

    private JSONObject posted(String path) throws Exception {
        // Reads the body of the first request logged for the path; it throws if none was made or
        // the body is not a JSON object.
        return new JSONObject(t.backend.requests(path).get(0).body);
    }

    @Test
    public void showsTheOrderItsStatusItemsAndButtons() throws Exception {
        open("1001");

        assertEquals("#1001", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Order #1001", text(R.id.order_no));
        // The date text starts with the " | " separator, so it reads on after the order number.
        assertEquals(" | 05 Mar 2024", text(R.id.date));
        // Two lines are counted even though the quantities add up to 3, so the count is of lines,
        // not units.
        assertEquals("Items: 2", text(R.id.number_of_items));
        assertEquals("$57.50", text(R.id.price));
        assertEquals("Payment status : Paid", text(R.id.financial_status_text));
        assertEquals("Fulfilment status : Unfulfilled", text(R.id.fulfillment_status_text));
        assertTrue(screen.findViewById(R.id.fulfillment_status_text).isShown());
        // Enabled actions whose conditions hold (Return only for fulfilled orders), then cancel, which the settings allow.
        assertEquals(List.of("Track order", "Buy again", "Cancel order"), texts(screen.findViewById(R.id.option_listview)));
        // Prices here are line totals: 2 jackets at 20.00 give $40.00. The socks have no variant
        // text, so only the jacket shows "M / Blue".
        assertEquals(List.of("Rain jacket", "M / Blue", "Qty: 2", "$40.00", "Wool socks", "Qty: 1", "$12.50"), section(0));

        Map<String, Object> viewed = event("Order Viewed");
        assertEquals("#1001", viewed.get(screen.getString(R.string.tag_analytics_macro_order_id)));
        // The amount is sent as plain digits with no symbol; the currency goes in its own
        // property.
        assertEquals("57.50", viewed.get("Amount"));
        assertEquals("tag_source_screen_my_orders", viewed.get(screen.getString(R.string.tag_analytics_macro_source_screen)));
        assertEquals("USD", viewed.get("Currency"));
    }

    @Test
    public void theShopsShippedSettingsLabelTheButtons() throws Exception {
        JSONObject myOrders = t.json("ecomm_config").getJSONObject("settings").getJSONObject("my_orders");
        // The stored ecomm config keeps only the my_orders settings, so the buttons come from
        // those settings alone.
        Utility.getInstance(t.app).storeEcomm(t.json("ecomm_config").put("settings", new JSONObject().put("my_orders", myOrders)));
        open("1001");
        // order tracking is per fulfilment there, and cancelling isn't set
        assertEquals(List.of("Buy again"), texts(screen.findViewById(R.id.option_listview)));
    }

    @Test
    public void partlyFulfilledOrderFetchesItsFulfilmentsAndShowsWhatIsStillToShip() throws Exception {
        open("1002");
        // Fulfilments load after the screen opens; the empty layout is gone once they arrive, and
        // the window is laid out again so the new rows are measured.
        TestBackend.await(() -> screen.getEmptyLayout().getVisibility() == View.GONE);
        layOut();

        // The fulfilments request names the shop in its body, taken from the shop_url stored in
        // setUp.
        assertEquals("demo-outfitters.myshopify.com", posted("/orders/1002/fulfillments").getString("x-plobal-shop-url"));
        // Three sections: one for each of the two shipments, and one for the items still to ship.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.linearLayoutOrderList)).getChildCount());
        assertEquals(List.of("Track shipment", "Trail shoes", "42", "Qty: 1", "$30.00"), section(0));
        assertEquals(List.of("Track shipment", "Sun cap", "Qty: 1", "$15.00"), section(1));
        // Of 3 shoes 1 shipped: 2 are left, at the unit price; the cap is shipped in full.
        assertEquals(List.of("Trail shoes", "42", "Qty: 2", "$60.00"), section(2));
        // The shipment keeps its own single line; the remainder shown below does not change the
        // order's fulfilment data.
        assertEquals(1, screen.getOrder().fulfillmentList.get(0).lineItems.size());
    }

    @Test
    public void fulfilledOrderShowsTheButtonsItsConditionsAllowAndARefundedOneCannotBeCancelled() throws Exception {
        open("1003");
        TestBackend.await(() -> screen.getEmptyLayout().getVisibility() == View.GONE);
        layOut();

        // This order is fulfilled, so Return items now appears next to the other buttons.
        assertEquals(List.of("Track order", "Buy again", "Return items", "Cancel order"), texts(screen.findViewById(R.id.option_listview)));
        assertEquals(List.of("Track shipment", "Sun cap", "Qty: 1", "$15.00"), section(0));

        click(screen.findViewById(R.id.option_listview), "Cancel order", 0);
        assertEquals("This order can no longer be cancelled", ShadowToast.getTextOfLatestToast());
        // A refunded order is refused before any request is made, so the backend sees no admin
        // call at all.
        assertTrue(t.backend.requests("/admin/").isEmpty());
    }

    @Test
    public void cancelCancelsTheOrderRefundsItsItemsAndShowsTheRefund() throws Exception {
        open("1001");
        click(screen.findViewById(R.id.option_listview), "Cancel order", 0);
        // The wait dialog shows as soon as cancel is clicked; its closing marks the end of the
        // whole cancel and refund chain.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        TestBackend.await(() -> !wait.isShowing());

        assertEquals(1, t.backend.requests("/admin/api/2021-04/orders/1001/cancel.json").size());
        JSONObject calculate = posted("/admin/api/2021-04/orders/1001/refunds/calculate.json").getJSONObject("refund");
        // Every line is refunded at its full quantity, 2 and 1, with no restock, and the shipping
        // is refunded in full.
        assertEquals("[{\"line_item_id\":\"5001\",\"quantity\":2,\"restock_type\":\"no_restock\"},"
                + "{\"line_item_id\":\"5002\",\"quantity\":1,\"restock_type\":\"no_restock\"}]", calculate.getJSONArray("refund_line_items").toString());
        assertTrue(calculate.getJSONObject("shipping").getBoolean("full_refund"));
        JSONObject refund = posted("/admin/api/2021-04/orders/1001/refunds.json").getJSONObject("refund");
        JSONObject transaction = refund.getJSONArray("transactions").getJSONObject(0);
        assertEquals("refund", transaction.getString("kind"));
        // The refund is tied to the parent payment 9001 and covers the whole order total of 57.50.
        assertEquals(9001, transaction.getLong("parent_id"));
        assertEquals("57.50", transaction.getString("amount"));
        assertEquals("USD", refund.getString("currency"));

        assertEquals("Payment status : Refunded", text(R.id.financial_status_text));
        assertEquals("Your order is cancelled and refunded", ShadowToast.getTextOfLatestToast());
        // Fetching the order again shows that the backend now holds it as refunded.
        Order stored = OrderRepository.getInstance().getOrder(SDKUtility.getNoCacheGraphClient(), "gid://shopify/Order/1001?key=k1001");
        assertEquals("REFUNDED", stored.financialStatusCode);
    }

    @Test
    public void cancellingAnUnpaidOrderRefundsItsItemsWithoutAPayment() throws Exception {
        open("1004");
        click(screen.findViewById(R.id.option_listview), "Cancel order", 0);
        Dialog wait = ShadowDialog.getLatestDialog();
        TestBackend.await(() -> !wait.isShowing());

        // With no payment to return, the refund is still posted but carries an empty transaction
        // list.
        assertEquals(0, posted("/admin/api/2021-04/orders/1004/refunds.json").getJSONObject("refund").getJSONArray("transactions").length());
        assertEquals("Your order is cancelled and refunded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelTheShopRefusesShowsAMessageAndChangesNothing() throws Exception {
        open("1002");
        click(screen.findViewById(R.id.option_listview), "Cancel order", 0);
        Dialog wait = ShadowDialog.getLatestDialog();
        TestBackend.await(() -> !wait.isShowing());

        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        // A refused cancel stops the chain, so no refund request follows and the status line stays
        // Paid.
        assertTrue(t.backend.requests("/admin/api/2021-04/orders/1002/refunds").isEmpty());
        assertEquals("Payment status : Paid", text(R.id.financial_status_text));
        // The failure is reported with the screen that asked.
        TestBackend.await(() -> t.backend.requests("/errors").stream()
                .anyMatch(r -> r.body.contains("cancel.json") && r.body.contains("\"source\":\"tag_source_screen_my_orders\"")));
    }

    @Test
    public void reorderPutsTheItemsInTheCartAndOpensIt() throws Exception {
        open("1001");
        click(screen.findViewById(R.id.option_listview), "Buy again", 0);
        List<ShoppingCartItem> cart = CartManager.getInstance(t.app).getCartItems();
        TestBackend.await(() -> cart.size() == 2);

        assertEquals("v-11", cart.get(0).getVariant_id());
        assertEquals(2, cart.get(0).getQuantity());
        // The cart gets the unit price of 20.00, not the line total of 40.00 shown on screen.
        assertEquals("the unit price, not the line's", 20.00f, cart.get(0).getProduct().getVariantList().get(0).getPrice(), 0.001f);
        assertEquals("Rain jacket", cart.get(0).getProduct().getTitle());
        assertEquals("p-1", cart.get(0).getProduct().getProduct_id());
        assertEquals("Happy birthday", cart.get(0).getCustomAttributes().get("gift_note"));
        assertEquals("v-12", cart.get(1).getVariant_id());
        assertEquals(1, cart.get(1).getQuantity());

        assertEquals("#1001", event("Repeat Order").get("Order ID"));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), opened.getComponent().getClassName());
        // Reorder opens the container screen with container id "2", passed as JSON text in the
        // extra.
        assertEquals("2", new JSONObject(opened.getStringExtra("feature_details")).getString("container_id"));
    }

    @Test
    public void actionLinksGetTheirPlaceholdersFilled() throws Exception {
        open("1002");
        TestBackend.await(() -> screen.getEmptyLayout().getVisibility() == View.GONE);
        layOut();
        View buttons = screen.findViewById(R.id.option_listview);
        View sections = screen.findViewById(R.id.linearLayoutOrderList);

        // Signed out, the customer's e-mail and id stay; the tracking page is the order's status page.
        click(buttons, "Track order", 0);
        // Signed out, the two customer placeholders stay as they are; the order name "#1002" is
        // encoded as %231002.
        assertEquals("https://track.example/?order=%231002&email=REPLACE_CUSTOMER_EMAIL&customer=REPLACE_CUSTOMER_ID"
                        + "&page=https://demo-outfitters.myshopify.com/77/orders/k1002/authenticate&shop=demo-outfitters.myshopify.com",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // A shipment's button tracks that shipment; one without tracking opens the customer's order page.
        click(sections, "Track shipment", 0);
        assertEquals("https://track.example/T-1", shadowOf(screen).getNextStartedActivity().getDataString());
        click(sections, "Track shipment", 1);
        // The second shipment has no tracking, so its button falls back to the order page with key
        // k1002.
        assertEquals("https://demo-outfitters.myshopify.com/account/orders/k1002", shadowOf(screen).getNextStartedActivity().getDataString());

        Customer customer = new Customer();
        customer.id = "cust-42";
        customer.email = "ada@example.com";
        // The customer is both stored in preferences and set on the SDK, after which the same
        // button fills both placeholders.
        Utility.getInstance(t.app).storeUserDetails(customer.id, new Date(), customer.email, "Ada", "Lovelace", "", customer);
        SDKUtility.setCustomer(customer);
        click(buttons, "Track order", 0);
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains("&email=ada@example.com&customer=cust-42&"));
    }

    @Test
    public void backReturnsThePositionAndTheOrder() throws Exception {
        open("1001");
        // Going back sets the result to the order and the position that came in, then finishes the
        // screen.
        screen.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(4, result.getIntExtra("Position", -1));
        assertEquals("#1001", ((Order) result.getParcelableExtra("extra_details")).name);
        assertTrue(screen.isFinishing());
    }
}
