/*
 * Drives ProductActivity under Robolectric against TestBackend, which serves collection, product,
 * filter and recommendation data and logs every request it gets. Each test writes the settings it
 * needs into the shared prefs, builds the launch Intent, and opens the screen through open().
 * Because fetches finish on other threads, open() and the later checks wait on settle() or
 * TestBackend.await. Rows are read by binding adapter holders directly, cart and wish list state
 * is read from their singletons, and request counts on the backend show whether paging or retry
 * asked the server again. setUp resets the singletons every time, because they outlive a test.
 */
package brirelix.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product list against the stand-in backend (collections and products of storefront.json),
 * started with the extras its callers put: ID, the category model, the title, the source page and
 * the launch TAG.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    /**
     * Two collection ids the backend knows: EVERYTHING loads 10 products on its first page and 12
     * after paging, and HATS holds three.
     */
    private static final String EVERYTHING = "gid://shopify/Collection/301", HATS = "gid://shopify/Collection/302";
    /**
     * A fresh backend for each test, started in setUp and stopped in tearDown; it supplies the
     * app, the prefs and the request log.
     */
    private TestBackend t;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        // commit() writes synchronously, so the shop keys are in the prefs before the buy client
        // is initialized on the next line.
        t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com").putString("sdk_api_key", "storefront-token-77").commit();
        SDKUtility.getInstance(t.app).initializeBuyClient();
        // AppSession.config is static, so each test sets it again; the USD currency is what makes
        // prices format as "$80.00".
        AppSession.config = new Gson().fromJson("{\"currency\": \"USD\", \"platform\": \"shopify\"}", AppConfigModel.class);
        // The wish list and cart are singletons that outlast a test, so without these clears the
        // counts and badges asserted later would include earlier tests' items.
        WishListManager.getInstance(t.app).getWishList().clear();
        CartManager.getInstance(t.app).getCartItems().clear();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * A minimal category; passing an empty id with a handle makes the screen find the collection
     * by its handle.
     */
    private static CategoryModel category(String id, String handle, String name) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(id);
        category.setHandle(handle);
        category.setCategory_name(name);
        return category;
    }

    /**
     * The category travels twice, once as its id under "ID" and once whole under the categorymodel
     * key; "home" as SOURCE PAGE is later expected on the details Intent.
     */
    private Intent intent(CategoryModel category) {
        Intent intent = new Intent(t.app, ProductActivity.class);
        intent.putExtra("ID", category.getCategory_id());
        intent.putExtra(t.app.getString(R.string.categorymodel), category);
        intent.putExtra(t.app.getString(R.string.title), category.getCategory_name());
        intent.putExtra("SOURCE PAGE", "home");
        intent.putExtra("TAG", "");
        return intent;
    }

    private static ProductActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; the first page is fetched
        // asynchronously, so open() then waits in settle().
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Waits until no load runs and the list or the empty state shows. */
    private static void settle(ProductActivity activity) throws Exception {
        // A load that ends empty or in error leaves productAdapter null, so accepting a visible
        // empty state as well lets such loads settle instead of timing out.
        TestBackend.await(() -> !activity.isLoading && activity.findViewById(R.id.products_loading).getVisibility() != View.VISIBLE
                && (activity.productAdapter != null || activity.findViewById(R.id.empty_state_layout).getVisibility() == View.VISIBLE));
    }

    private static List<String> titles(ProductActivity activity) {
        List<String> titles = new ArrayList<>();
        // Titles in list order, so a subList check also checks the sort order.
        for (ProductModel product : activity.products) titles.add(product.getTitle());
        return titles;
    }

    /** The row at an adapter position, bound as the grid binds it. */
    private static View row(ProductActivity activity, int position) {
        // The holder is created and bound straight from the adapter, so no measure or layout is
        // needed; positions are adapter positions, so any row placed before the products shifts
        // them.
        RecyclerView grid = activity.findViewById(R.id.product_recycler);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String screenTitle(Activity activity) {
        // The toolbar title comes either from the title extra or from the category the screen
        // switches to.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static void clickRow(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // Like row(), but it clicks the bound view, which reaches whatever click listener the
        // adapter set while binding.
        holder.itemView.performClick();
    }

    @Test
    public void collection_showsItsFirstPageOfCards_andTheNextPageAtTheEndOfTheScroll() throws Exception {
        // Only the first page is loaded here: 10 of the collection's 12 products.
        ProductActivity activity = open(intent(category(EVERYTHING, "everything", "Everything")));
        assertEquals("Everything", screenTitle(activity));
        assertEquals(10, activity.products.size());
        View jacket = row(activity, 0);
        assertEquals("Trail Jacket", text(jacket, R.id.grid_product_title));
        // Worked discount for row 0: price 80 against a compare-at price of 100 gives (100 - 80) /
        // 100 = 20% off.
        assertEquals("$80.00", text(jacket, R.id.product_price));
        assertEquals("$100.00", text(jacket, R.id.product_compare_price));
        assertEquals("20% off", text(jacket, R.id.discount_text));
        // An in-stock card hides the sold-out label with INVISIBLE, which keeps its space, not
        // GONE.
        assertEquals(View.INVISIBLE, jacket.findViewById(R.id.sold_out_label).getVisibility());
        View tote = row(activity, 1);
        // Row 1 has no compare-at price, so that view is removed entirely rather than shown empty.
        assertEquals(View.GONE, tote.findViewById(R.id.product_compare_price).getVisibility());
        View rainHat = row(activity, 7);
        assertEquals("Rain Hat", text(rainHat, R.id.grid_product_title));
        assertEquals(View.VISIBLE, rainHat.findViewById(R.id.sold_out_label).getVisibility());
        // A sold-out card also dims its image to half opacity.
        assertEquals(0.5f, rainHat.findViewById(R.id.grid_product_image).getAlpha(), 0);

        RecyclerView grid = activity.findViewById(R.id.product_recycler);
        // Scrolling far past the end asks for the next page; the wait covers the async fetch until
        // 10 + 2 = 12 products are in and loading has stopped.
        grid.scrollBy(0, 100000);
        TestBackend.await(() -> activity.products.size() == 12 && !activity.isLoading);
        assertEquals("Leather Belt", activity.products.get(11).getTitle());
        // The second page was the last, so productsEnd is set and further scrolling has nothing
        // left to load.
        assertTrue(activity.productsEnd);
        // Reaching the end once more after productsEnd must not fetch again: the backend saw
        // exactly two API requests, one per page.
        grid.scrollBy(0, -100000);
        grid.scrollBy(0, 100000);
        assertEquals(2, t.backend.requests("/api/").size());
    }

    @Test
    public void collectionKnownByHandle_loadsAndLearnsItsId() throws Exception {
        // With no id, the handle "hats" is resolved, and the id found is written back into the
        // activity's category.
        ProductActivity activity = open(intent(category("", "hats", "Hats")));
        assertEquals(List.of("Wool Beanie", "Sun Hat", "Rain Hat"), titles(activity));
        assertEquals(HATS, activity.category.getCategory_id());
    }

    @Test
    public void limespotLayout_showsTheRecommendedProducts() throws Exception {
        // The LIMESPOT tag takes a layout instead of a category; no title extra is put, yet the
        // toolbar shows "Popular", and the recommendation request carries the layout id as its id
        // query parameter.
        LayoutModel layout = new LayoutModel();
        layout.setId("layout-7");
        layout.setType("limespot");
        Intent intent = new Intent(t.app, ProductActivity.class);
        intent.putExtra("TAG", "LIMESPOT");
        intent.putExtra("LIMESPOT", layout);
        ProductActivity activity = open(intent);
        assertEquals("Popular", screenTitle(activity));
        assertEquals(12, activity.products.size());
        assertEquals("layout-7", t.backend.requests("/limespot/recommendations").get(0).query.get("id"));
    }

    @Test
    public void searchResults_showTheGivenProducts() throws Exception {
        // Search results come in the Intent rather than from a fetch; the title doubles as product
        // id only to give each product a distinct id.
        ArrayList<ProductModel> found = new ArrayList<>();
        for (String title : new String[]{"Sun Hat", "Rain Hat"}) {
            ProductModel product = new ProductModel();
            product.setProduct_id(title);
            product.setTitle(title);
            found.add(product);
        }
        Intent intent = new Intent(t.app, ProductActivity.class).setAction(Intent.ACTION_SEARCH);
        intent.putExtra(t.app.getString(R.string.title), "Results for hat");
        intent.putParcelableArrayListExtra(t.app.getString(R.string.product_list), found);
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // Only the adapter is awaited, since these products come from the Intent and no load runs.
        TestBackend.await(() -> activity.productAdapter != null);
        assertFalse(activity.isFinishing());
        assertEquals("Results for hat", screenTitle(activity));
        // Two products but three adapter rows; row 1 is the second product, so the extra row is at
        // position 2.
        assertEquals(3, activity.productAdapter.getItemCount());
        assertEquals("Rain Hat", text(row(activity, 1), R.id.grid_product_title));
    }

    @Test
    public void sort_optionsFromTheSettings_reloadTheListInTheChosenOrder_inTheSheetOrTheDialog() throws Exception {
        // The sorting setting is a JSON list of key and label pairs, offered in this order: index
        // 0 sorts by price descending, index 1 by title ascending.
        t.prefs().edit().putString("sorting", "[{\"key\": \"price-desc\", \"label\": \"Price, high to low\"}, {\"key\": \"title-asc\", \"label\": \"A to Z\"}]").commit();
        ProductActivity activity = open(intent(category(EVERYTHING, "everything", "Everything")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sort_filter_bar).getVisibility());
        // With no sorting layout set, sort opens a dialog holding a recycler of options; choosing
        // row 1 reloads A to Z, closes the dialog and tints the sort label with the selected
        // color.
        activity.findViewById(R.id.sort_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickRow(sheet.findViewById(R.id.sort_options_recycler), 1);
        settle(activity);
        assertEquals(List.of("Canvas Tote", "Down Vest", "Field Socks"), titles(activity).subList(0, 3));
        assertFalse(sheet.isShowing());
        assertEquals(activity.getResources().getColor(R.color.sort_filter_selected_text_color), ((TextView) activity.findViewById(R.id.sort_text)).getCurrentTextColor());

        // sorting_layout_id "version_1" switches to an AlertDialog list of the same labels; item 0
        // reloads with the highest price first.
        t.prefs().edit().putString("sorting_layout_id", "version_1").commit();
        activity.findViewById(R.id.sort_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Price, high to low", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        settle(activity);
        assertEquals(List.of("Trail Jacket", "Down Vest", "Flannel Shirt", "Linen Shirt"), titles(activity).subList(0, 4));
    }

    @Test
    public void filter_opensTheFilterScreenOfTheSetting_andItsResultReloadsTheList() throws Exception {
        // show_filters enables the filter button, and the filters collection key setting supplies
        // the field name "collection" that appears in the query checked below.
        t.prefs().edit().putBoolean("show_filters", true).putString(t.app.getString(R.string.filters_collection_key), "collection").commit();
        ProductActivity activity = open(intent(category(EVERYTHING, "everything", "Everything")));
        activity.findViewById(R.id.filter_layout).performClick();
        // The filter screen is started for a result, FilterActivity2 by default, and is handed the
        // current category.
        Intent filters = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity2.class.getName(), filters.getComponent().getClassName());
        assertEquals(EVERYTHING, ((CategoryModel) filters.getParcelableExtra(t.app.getString(R.string.categorymodel))).getCategory_id());

        // receiveResult feeds the chosen filters back as an OK result, which reloads the list
        // through the filter endpoint.
        shadowOf(activity).receiveResult(filters, Activity.RESULT_OK, filterResult("Red"));
        settle(activity);
        assertEquals(List.of("Trail Jacket", "Flannel Shirt"), titles(activity));
        // The query joins each selected value and the collection: a color of Red in EVERYTHING
        // gives "(color==Red) AND (collection ==" plus the collection id and ")".
        assertEquals("(color==Red) AND (collection ==" + EVERYTHING + ")", t.backend.requests("/filters/products").get(0).query.get("q"));
        assertEquals(activity.getResources().getColor(R.color.sort_filter_selected_text_color), ((TextView) activity.findViewById(R.id.filter_text)).getCurrentTextColor());

        activity.findViewById(R.id.filter_layout).performClick();
        filters = shadowOf(activity).getNextStartedActivityForResult().intent;
        // No product is Purple, so the reload ends in the empty state with the
        // no-products-for-filter message.
        shadowOf(activity).receiveResult(filters, Activity.RESULT_OK, filterResult("Purple"));
        settle(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state_layout).getVisibility());
        assertEquals(activity.getString(R.string.no_prod_for_filter), ((TextView) activity.findViewById(R.id.empty_state_message)).getText().toString());

        // filter_version "filter_v1.1" makes the same button open FilterActivity3 instead.
        t.prefs().edit().putString("filter_version", "filter_v1.1").commit();
        activity.findViewById(R.id.filter_layout).performClick();
        assertEquals(FilterActivity3.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private Intent filterResult(String colour) throws Exception {
        // Builds what a filter screen returns: one color filter whose only value is marked
        // selected in the selected list and in the count, returned under the list key.
        FilterModel filter = new FilterModel(new JSONObject("{\"id\": \"color\", \"values\": [{\"value\": \"" + colour + "\"}]}"));
        filter.getSelectedValues().add(filter.getValues().get(0));
        filter.setValues_selected_count(1);
        ArrayList<FilterModel> list = new ArrayList<>();
        list.add(filter);
        return new Intent().putParcelableArrayListExtra(t.app.getString(R.string.list), list);
    }

    @Test
    public void categoryStrip_switchesTheCategory() throws Exception {
        ArrayList<CategoryModel> strip = new ArrayList<>();
        strip.add(category(EVERYTHING, "everything", "Everything"));
        strip.add(category(HATS, "hats", "Hats"));
        // Passing a category list under horizontal_category_list shows the strip, with the first
        // category as the one opened.
        Intent intent = intent(strip.get(0)).putParcelableArrayListExtra(t.app.getString(R.string.horizontal_category_list), strip);
        ProductActivity activity = open(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.category_strip_container).getVisibility());
        assertEquals(12, activity.productAdapter.getItemCount());

        // Clicking the second chip retitles the screen and reloads it with that category's
        // products.
        clickRow(activity.findViewById(R.id.category_strip_recycler), 1);
        settle(activity);
        assertEquals("Hats", screenTitle(activity));
        assertEquals(List.of("Wool Beanie", "Sun Hat", "Rain Hat"), titles(activity));
    }

    private void actions(String json) {
        // Card actions are read from this setting, so it is written before a test opens the
        // screen.
        t.prefs().edit().putString(t.app.getString(R.string.product_actions_plp), json).commit();
    }

    private static ViewGroup actionsOf(View card) {
        // Action views are children of this layout in the order of the actions JSON, so child 0 is
        // the first action listed.
        return card.findViewById(R.id.product_actions_layout);
    }

    private static TextView badge(ProductActivity activity) {
        // The cart count lives inside the action view of the toolbar's cart menu item.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getActionView().findViewById(R.id.hotlist_count);
    }

    @Test
    public void addToCartFromACard_directForADefaultVariant_optionsOtherwise_andSoldOutSays() throws Exception {
        // Layout "1" of add-to-cart is a single button; layout "2", used in later tests, is a
        // quantity stepper.
        actions("[{\"type\": \"product_action_addtocart\", \"layout_id\": \"1\"}]");
        ProductActivity activity = open(intent(category(EVERYTHING, "everything", "Everything")));

        // Row 1 has one variant, so the button adds it straight away, shows the added toast and
        // sets the badge to 1.
        actionsOf(row(activity, 1)).getChildAt(0).performClick();
        TestBackend.await(() -> activity.getString(R.string.added_to_cart).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("gid://shopify/ProductVariant/2101", CartManager.getInstance(t.app).getCartItems().get(0).getVariant_id());
        assertEquals("1", badge(activity).getText().toString());
        assertEquals(View.VISIBLE, badge(activity).getVisibility());

        // Row 0 has several variants, so the button opens a variant list; idling the main looper
        // lets the dialog show, and item 2 adds that variant as a second cart line.
        actionsOf(row(activity, 0)).getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("M / Red", shadowOf(options).getItems()[2].toString());
        shadowOf(options).clickOnItem(2);
        TestBackend.await(() -> CartManager.getInstance(t.app).getCartItems().size() == 2);
        assertEquals("gid://shopify/ProductVariant/2003", CartManager.getInstance(t.app).getCartItems().get(1).getVariant_id());
        TestBackend.await(() -> "2".equals(badge(activity).getText().toString()));

        // Row 7 is sold out: the button only shows the no-quantity toast and the cart stays at two
        // lines.
        actionsOf(row(activity, 7)).getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.no_quantity), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CartManager.getInstance(t.app).getCartItems().size());
    }

    @Test
    public void quantityOnACard_addsRaisesLowersAndRemoves() throws Exception {
        actions("[{\"type\": \"product_action_addtocart\", \"layout_id\": \"2\"}]");
        ProductActivity activity = open(intent(category(EVERYTHING, "everything", "Everything")));
        List<ShoppingCartItem> cart = CartManager.getInstance(t.app).getCartItems();
        // Quantities after each click of plus, plus, minus, minus: 1, 2, 1, 0. Before click i the
        // card shows expected[i - 1], or 0 before the first.
        int[] expected = {1, 2, 1, 0};
        int[] buttons = {R.id.quantity_plus, R.id.quantity_plus, R.id.quantity_minus, R.id.quantity_minus};
        for (int i = 0; i < buttons.length; i++) {
            // The card is bound again on every pass so it shows the cart's current quantity.
            View card = row(activity, 1);
            assertEquals(String.valueOf(i == 0 ? 0 : expected[i - 1]), text(card, R.id.quantity_value));
            card.findViewById(buttons[i]).performClick();
            int quantity = expected[i];
            // Waiting for the progress dialog to close as well keeps the next click from landing
            // while an update is still running; at 0 the line leaves the cart.
            TestBackend.await(() -> (cart.isEmpty() ? 0 : cart.get(0).getQuantity()) == quantity && !activity.cartProgressDialog.isShowing());
        }
        assertTrue(cart.isEmpty());
    }

    @Test
    public void quantityOnACardBelowAPromoBanner_refreshesThatCard() throws Exception {
        actions("[{\"type\": \"product_action_addtocart\", \"layout_id\": \"2\"}]");
        // A promo entry for the list page with show true puts a banner row ahead of the products.
        t.prefs().edit().putString(t.app.getString(R.string.tag_analytics_plp) + "promo", "{\"data\": [{\"show\": true, \"api\": {}}]}").commit();
        ProductActivity activity = open(intent(category(EVERYTHING, "everything", "Everything")));
        RecyclerView grid = activity.findViewById(R.id.product_recycler);
        // the banner takes row 0, so the second product's card is row 2
        for (int quantity : new int[]{1, 0}) {
            // findViewHolderForAdapterPosition only finds holders that are laid out, so the grid
            // is measured and laid out before the click and again after it to rebind the card.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 6000);
            grid.findViewHolderForAdapterPosition(2).itemView.findViewById(quantity == 1 ? R.id.quantity_plus : R.id.quantity_minus).performClick();
            TestBackend.await(() -> CartManager.getInstance(t.app).getCartItems().size() == quantity && !activity.cartProgressDialog.isShowing());
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 6000);
            // The card at position 2 must show the new quantity, so the refresh has to reach the
            // card's shifted position and not the product's index 1.
            assertEquals(String.valueOf(quantity), text(grid.findViewHolderForAdapterPosition(2).itemView, R.id.quantity_value));
        }
    }

    @Test
    public void limeSpot_logsTheWholeTimeOnTheList() throws Exception {
        // Limespot is switched on with a token and an expiry an hour ahead, so the screen sends
        // its activity events.
        AppSession.Limespot.enabled = true;
        AppSession.Limespot.token = "ls-token";
        t.prefs().edit().putLong("LIMESPOTEXPIRE_DATE", System.currentTimeMillis() + 3600000).commit();
        try {
            ProductActivity activity = open(intent(category(EVERYTHING, "everything", "Everything")));
            // screenStartTime is private, so reflection moves it 90000 ms into the past; onPause
            // then reports the time on the list in seconds, "90".
            Field openedAt = ProductActivity.class.getDeclaredField("screenStartTime");
            openedAt.setAccessible(true);
            openedAt.setLong(activity, System.currentTimeMillis() - 90000);
            activity.onPause();
            TestBackend.await(() -> t.backend.requests("/limespot/activity").stream().anyMatch(r -> r.body.contains("CollectionTimeSpend")));
            assertTrue(t.backend.requests("/limespot/activity").stream().anyMatch(r -> r.body.contains("\"CollectionTimeSpend\":\"90\"")));
        } finally {
            // The token is static, so it is cleared even when an assertion fails.
            AppSession.Limespot.token = null;
        }
    }

    @Test
    public void wishlistHeartToggles_shareOpensTheSheet_andACardOpensItsDetails() throws Exception {
        // Two actions per card: the heart at child 0 and share at child 1.
        actions("[{\"type\": \"product_action_fav\", \"layout_id\": \"1\"}, {\"type\": \"product_action_share\", \"layout_id\": \"1\"}]");
        ProductActivity activity = open(intent(category(EVERYTHING, "everything", "Everything")));
        WishListManager wishList = WishListManager.getInstance(t.app);

        // The first heart click shows the adding toast and puts one product in the wish list; the
        // second shows the removing toast and empties it.
        actionsOf(row(activity, 0)).getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.adding_to_wishlist), ShadowToast.getTextOfLatestToast());
        TestBackend.await(() -> wishList.getWishList().size() == 1);
        actionsOf(row(activity, 0)).getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.remove_from_wishlist), ShadowToast.getTextOfLatestToast());
        TestBackend.await(() -> wishList.getWishList().isEmpty());

        // Share on row 2 opens a chooser whose inner Intent text begins with that product's title.
        actionsOf(row(activity, 2)).getChildAt(1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Down Vest"));

        // Clicking the card itself opens the details screen with the product under "TAG" and the
        // SOURCE PAGE it was given, "home".
        row(activity, 2).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("gid://shopify/Product/1003", ((ProductModel) details.getParcelableExtra("TAG")).getProduct_id());
        assertEquals("home", details.getStringExtra("SOURCE PAGE"));
    }

    @Test
    public void emptyCategory_unknownCollection_andOfflineWithRetry() throws Exception {
        // Collection 303 exists but is empty: the no-products message shows and retry stays
        // hidden, since reloading would not change it.
        ProductActivity empty = open(intent(category("gid://shopify/Collection/303", "sale", "Sale")));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_state_layout).getVisibility());
        assertEquals(empty.getString(R.string.no_prod_for_category), ((TextView) empty.findViewById(R.id.empty_state_message)).getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.empty_state_retry).getVisibility());

        // An id the backend does not know gives the base_url_failure message instead.
        ProductActivity unknown = open(intent(category("gid://shopify/Collection/999", "", "Gone")));
        assertEquals(unknown.getString(R.string.base_url_failure), ((TextView) unknown.findViewById(R.id.empty_state_message)).getText().toString());

        ConnectivityManager network = (ConnectivityManager) t.app.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored before retrying.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the screen shows the check-internet message with a visible retry
        // button.
        shadowOf(network).setActiveNetworkInfo(null);
        ProductActivity offline = open(intent(category(HATS, "hats", "Hats")));
        assertEquals(offline.getString(R.string.check_internet), ((TextView) offline.findViewById(R.id.empty_state_message)).getText().toString());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.empty_state_retry).getVisibility());
        shadowOf(network).setActiveNetworkInfo(online);
        // After the network is back, retry loads Hats' three products and hides the empty state.
        offline.findViewById(R.id.empty_state_retry).performClick();
        settle(offline);
        assertEquals(View.GONE, offline.findViewById(R.id.empty_state_layout).getVisibility());
        assertEquals(3, offline.products.size());
    }
}
