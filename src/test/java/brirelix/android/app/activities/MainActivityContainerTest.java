/*
 * Tests the activity that hosts one feature fragment, chosen from the container_id in its
 * feature_details extra. intent builds that JSON with the feature name "Feature " plus the id and
 * any extra key/value pairs. open runs setup and drains the main looper so fragment transactions
 * and posted work finish before the asserts. shown finds the fragment in the main content
 * container, lines reads its feature_list adapter as strings, and menu reads the toolbar menu.
 * Each test first sets its state: the cart, wishlist and user singletons, and feature or layout
 * JSON written into named shared preferences.
 */
package brirelix.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brirelix.android.app.R;
import brirelix.android.app.fragments.AddressFormFragment;
import brirelix.android.app.fragments.BannerFragment;
import brirelix.android.app.fragments.CartFragment;
import brirelix.android.app.fragments.CartFragment2;
import brirelix.android.app.fragments.CategoriesFragment;
import brirelix.android.app.fragments.CategoryFragment;
import brirelix.android.app.fragments.CategoryListFragment;
import brirelix.android.app.fragments.CheckoutFragment;
import brirelix.android.app.fragments.ContentFragment;
import brirelix.android.app.fragments.DefaultFragment;
import brirelix.android.app.fragments.EditProfileFragment;
import brirelix.android.app.fragments.FavoritesFragment;
import brirelix.android.app.fragments.FeatureFragment;
import brirelix.android.app.fragments.HomeFragment;
import brirelix.android.app.fragments.ImagesListFragment;
import brirelix.android.app.fragments.ItemListFragment;
import brirelix.android.app.fragments.LiveFragment;
import brirelix.android.app.fragments.MyOrdersFragment;
import brirelix.android.app.fragments.ProfileFragment;
import brirelix.android.app.fragments.SearchResultFragment;
import brirelix.android.app.fragments.SettingsFragment;
import brirelix.android.app.fragments.web.WebFragment;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivityContainer: the feature host, its fragments, menu, cart badge and live banner. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityContainerTest {
    private TestBackend t;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private Intent intent(String containerId, String... extra) throws Exception {
        JSONObject details = new JSONObject().put("container_id", containerId).put("feature_name", "Feature " + containerId);
        // extra holds alternating keys and values; ("app_feature_id", "f12") adds one pair, and an
        // odd count would fail on extra[i + 1].
        for (int i = 0; i < extra.length; i += 2) {
            details.put(extra[i], extra[i + 1]);
        }
        return new Intent(t.app, MainActivityContainer.class).putExtra("feature_details", details.toString());
    }

    private ActivityController<MainActivityContainer> open(Intent intent) {
        ActivityController<MainActivityContainer> controller = Robolectric.buildActivity(MainActivityContainer.class, intent).setup();
        // Runs pending main-looper tasks, so the fragment is attached and its view built before
        // shown is called.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment shown(MainActivityContainer activity) {
        // Null when no fragment was added, as for the unknown container id.
        return activity.getSupportFragmentManager().findFragmentById(R.id.asHomeMainContent);
    }

    private static List<String> lines(Fragment fragment) {
        ListAdapter adapter = ((ListView) fragment.getView().findViewById(R.id.feature_list)).getAdapter();
        List<String> lines = new ArrayList<>();
        // String.valueOf lets items of any type be compared with expected strings.
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add(String.valueOf(adapter.getItem(i)));
        }
        return lines;
    }

    private static Menu menu(MainActivityContainer activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void storeFeature(String store, String id, String json) {
        // commit writes at once, so the activity opened next reads the stored JSON.
        t.app.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(id, json).commit();
    }

    private static ShoppingCartItem cartItem(String title, int quantity) {
        // Both variant_id and the product title are set to the title, which is what the cart lines
        // display.
        return new Gson().fromJson("{\"quantity\":" + quantity + ",\"variant_id\":\"" + title + "\",\"product\":{\"title\":\"" + title + "\"}}", ShoppingCartItem.class);
    }

    @Test
    public void eachContainerShowsItsFragmentWithTheFeatureNameAsTitle() throws Exception {
        // A LinkedHashMap keeps insertion order, so containers are checked in a fixed order; two
        // ids map to FavoritesFragment.
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("CONTAINER_CATEGORY", CategoryFragment.class);
        expected.put("CONTAINER_SETTINGS", SettingsFragment.class);
        expected.put("1", DefaultFragment.class);
        expected.put("2", CartFragment2.class);
        expected.put("3", ContentFragment.class);
        expected.put("4", WebFragment.class);
        expected.put("5", ProfileFragment.class);
        expected.put("6", FavoritesFragment.class);
        expected.put("7", ItemListFragment.class);
        expected.put("8", FeatureFragment.class);
        expected.put("31", CheckoutFragment.class);
        expected.put("CONTAINER_SEARCH", SearchResultFragment.class);
        expected.put("CONTAINER_MY_ORDERS", MyOrdersFragment.class);
        expected.put("CONTAINER_IMAGES_GRID", LiveFragment.class);
        expected.put("CONTAINER_WISHLIST", FavoritesFragment.class);
        expected.put("CONTAINER_IMAGES_LIST", ImagesListFragment.class);
        expected.put("edit_profile_info", EditProfileFragment.class);
        for (Map.Entry<String, Class<?>> entry : expected.entrySet()) {
            // The same position 3 is put on every intent; only the images list passes it on, as
            // the comment below explains.
            MainActivityContainer activity = open(intent(entry.getKey()).putExtra("position", 3)).get();
            Fragment fragment = shown(activity);
            assertEquals(entry.getKey(), entry.getValue(), fragment.getClass());
            assertEquals("Feature " + entry.getKey(), activity.getSupportActionBar().getTitle().toString());
            Bundle args = fragment.getArguments();
            // Every fragment gets the same arguments: the container flag, typeOfCart "secondary",
            // the feature JSON and app details whose platform is "android".
            assertTrue(args.getBoolean("is_MainActivityContainer"));
            assertEquals("secondary", args.getString("typeOfCart"));
            assertEquals(entry.getKey(), new JSONObject(args.getString("feature_details")).getString("container_id"));
            assertEquals("android", new JSONObject(args.getString("app_details")).getString("platform"));
            // the position extra is read once the service is bound, which only the images list waits for
            assertEquals(entry.getKey().equals("CONTAINER_IMAGES_LIST") ? 3 : 0, args.getInt("position"));
        }

        // The web container reads webview_url from elements_json; its fragment's view is the
        // WebView, which loads that address from the fake backend.
        JSONObject web = new JSONObject().put("container_id", "4").put("feature_name", "Lookbook")
                .put("elements_json", new JSONObject().put("webview_url", t.backend.url() + "scripts/lookbook"));
        Fragment page = shown(open(new Intent(t.app, MainActivityContainer.class).putExtra("feature_details", web.toString())).get());
        assertEquals(t.backend.url() + "scripts/lookbook", shadowOf((WebView) page.getView()).getLastLoadedUrl());

        // Clearing the log makes the first entry for the tag the one written by this open;
        // container 99 adds no fragment.
        ShadowLog.clear();
        MainActivityContainer unknown = open(intent("99")).get();
        assertNull(shown(unknown));
        assertTrue(ShadowLog.getLogsForTag("MainMenuTypeThree").get(0).msg.contains("Error in creating fragment"));
    }

    @Test
    public void theFeaturesLayoutIdPicksTheFragment() throws Exception {
        // Each case gives container id, layout id and expected simple class name; for example "8"
        // with layout "50" hosts BannerFragment.
        String[][] cases = {
                {"CONTAINER_CATEGORY", "45", "CategoriesFragment"}, {"CONTAINER_CATEGORY", "34", "CategoryListFragment"},
                {"CONTAINER_CATEGORY", "44", "CategoryListFragment"}, {"CONTAINER_CATEGORY", "46", "CategoryFragment"},
                {"2", "42", "CartFragment"}, {"2", "40", "CartFragment2"},
                {"8", "12", "HomeFragment"}, {"8", "50", "BannerFragment"}, {"8", "33", "FeatureFragment"}};
        for (String[] c : cases) {
            // The feature is stored in DisplayUtils.FEATURES under "f" plus the layout id, so each
            // case has its own feature.
            storeFeature(DisplayUtils.FEATURES, "f" + c[1], "{\"layout_id\":\"" + c[1] + "\"}");
            Fragment fragment = shown(open(intent(c[0], "app_feature_id", "f" + c[1])).get());
            assertEquals(c[0] + " " + c[1], c[2], fragment.getClass().getSimpleName());
        }
        // Without app_feature_id the layout of the config's feature decides; the feature's items are listed.
        storeFeature(DisplayUtils.LAYOUTS, "config_shop_home", "{\"layout_id\":\"12\"}");
        // Container 8 with no feature id takes layout 12 from config_shop_home and so shows
        // HomeFragment.
        assertEquals(HomeFragment.class, shown(open(intent("8")).get()).getClass());
        storeFeature(DisplayUtils.LAYOUTS, "config_shop_categories", "{\"layout_id\":\"45\"}");
        // In the arrangement, "Shirts" is listed, the entry with show false is dropped, and the
        // untitled entry is listed by its type, giving Shirts and promo.
        storeFeature(DisplayUtils.FEATURES, "cats", "{\"layout_id\":\"34\",\"elements_json\":{\"configuration\":{\"arrangement\":["
                + "{\"title\":\"Shirts\"},{\"title\":\"Hidden\",\"show\":false},{\"type\":\"promo\"}]}}}");
        assertEquals(CategoriesFragment.class, shown(open(intent("CONTAINER_CATEGORY")).get()).getClass());
        Fragment categories = shown(open(intent("CONTAINER_CATEGORY", "app_feature_id", "cats")).get());
        assertEquals(CategoryListFragment.class, categories.getClass());
        assertEquals(List.of("Shirts", "promo"), lines(categories));
    }

    @Test
    public void buyNowCheckoutCarriesThePaymentToItsFragment() throws Exception {
        PaymentOptionsModel payment = new PaymentOptionsModel();
        payment.setName("Other");
        payment.setId("other");
        // The buy-now extras are the amount, orderId, the payment model and the flag; the last two
        // are keyed by string resources.
        Intent intent = intent("1").putExtra("payment_amount", 25.5f).putExtra("orderId", "0")
                .putExtra(t.app.getString(R.string.tag_payment_model), payment)
                .putExtra(t.app.getString(R.string.tag_is_from_buy_now), true);
        Fragment fragment = shown(open(intent).get());

        Bundle args = fragment.getArguments();
        // A delta of 0 demands the exact float, so the amount must reach the fragment unchanged.
        assertEquals(25.5f, args.getFloat("payment_amount"), 0f);
        assertEquals("0", args.getString("orderId"));
        assertEquals("other", ((PaymentOptionsModel) args.getParcelable(t.app.getString(R.string.tag_payment_model))).getId());
        assertTrue(args.getBoolean(t.app.getString(R.string.tag_is_from_buy_now)));
        // The amount is shown with two decimals: 25.5 becomes "Amount: 25.50".
        assertEquals(List.of("Amount: 25.50", "Order: 0", "Payment: Other", "Buy now"), lines(fragment));
    }

    @Test
    public void returningRefreshesTheCartProfileAndFavourites() throws Exception {
        ActivityController<MainActivityContainer> cart = open(intent("2"));
        Fragment cartFragment = shown(cart.get());
        assertEquals(List.of(), lines(cartFragment));
        // The item goes straight into CartManager's list; the fragment shows it only after pause
        // and resume, which is the refresh under test.
        CartManager.getInstance(t.app).getCartItems().add(cartItem("Tent", 2));
        cart.pause().resume();
        assertEquals(List.of("Tent × 2"), lines(cartFragment));
        // On the cart screen the cart container is shown and mm_cart is hidden.
        assertEquals(View.VISIBLE, cart.get().findViewById(R.id.cart_container).getVisibility());
        assertEquals(View.GONE, cart.get().findViewById(R.id.mm_cart).getVisibility());

        ActivityController<MainActivityContainer> profile = open(intent("5"));
        assertEquals(List.of("You are not signed in"), lines(shown(profile.get())));
        // Storing user details while the profile is open changes nothing until resume, which then
        // shows the name and e-mail.
        Utility.getInstance(t.app).storeUserDetails("c-1", null, "ada@example.com", "Ada", "Lovelace", "", new Customer());
        profile.pause().resume();
        assertEquals(List.of("Ada Lovelace", "ada@example.com"), lines(shown(profile.get())));

        ActivityController<MainActivityContainer> favourites = open(intent("6"));
        ProductModel product = new Gson().fromJson("{\"title\":\"Stove\"}", ProductModel.class);
        // The wishlist entry likewise appears only after pause and resume.
        WishListManager.getInstance(t.app).getWishList().add(product);
        favourites.pause().resume();
        assertEquals(List.of("Stove"), lines(shown(favourites.get())));
    }

    @Test
    public void theMenuShowsTheCartCountAndOpensTheCart() throws Exception {
        CartManager.getInstance(t.app).getCartItems().add(cartItem("Tent", 1));
        CartManager.getInstance(t.app).getCartItems().add(cartItem("Stove", 1));
        MainActivityContainer search = open(intent("CONTAINER_SEARCH")).get();
        Menu menu = menu(search);
        // On the search container the cart action shows and search is hidden; two cart items make
        // the badge read "2".
        assertTrue(menu.findItem(R.id.action_cart).isVisible());
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        TextView count = menu.findItem(R.id.action_cart).getActionView().findViewById(R.id.hotlist_count);
        assertEquals("2", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        // a screen adds to the cart through the service's cart action, and the badge follows
        Bundle add = new Bundle();
        add.putString("TAG", search.getString(R.string.add));
        add.putParcelable(search.getString(R.string.cart_item), cartItem("Lamp", 1));
        // Request code 9 with TAG set to the add string and a cart item adds it through the
        // service; the badge updates asynchronously, so the test waits for "3".
        search.sendServiceRequest(9, add, null);
        TestBackend.await(() -> "3".equals(((TextView) menu(search).findItem(R.id.action_cart).getActionView().findViewById(R.id.hotlist_count)).getText().toString()));
        menu = menu(search);

        // Clicking the cart action's view opens another container with container_id "2", the cart.
        menu.findItem(R.id.action_cart).getActionView().performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), next.getComponent().getClassName());
        assertEquals("2", new JSONObject(next.getStringExtra("feature_details")).getString("container_id"));

        // The web screen shows the cart, which opens the cart too; the other containers keep the menu as inflated.
        MainActivityContainer web = open(intent("4")).get();
        menu(web).findItem(R.id.action_cart).getActionView().performClick();
        assertEquals("2", new JSONObject(shadowOf(web).getNextStartedActivity().getStringExtra("feature_details")).getString("container_id"));
        // The Lamp added through the service stays in the cart singleton, so a new favourites
        // screen shows "3" and keeps search visible.
        Menu favourites = menu(open(intent("6")).get());
        assertTrue(favourites.findItem(R.id.action_search).isVisible());
        assertEquals("3", ((TextView) favourites.findItem(R.id.action_cart).getActionView().findViewById(R.id.hotlist_count)).getText().toString());
        // The images grid hides both cart and search, and my orders hides search.
        Menu grid = menu(open(intent("CONTAINER_IMAGES_GRID")).get());
        assertFalse(grid.findItem(R.id.action_cart).isVisible());
        assertFalse(grid.findItem(R.id.action_search).isVisible());
        assertFalse(menu(open(intent("CONTAINER_MY_ORDERS")).get()).findItem(R.id.action_search).isVisible());
    }

    /** The shop's config with live streaming on, through the config ingest. */
    private void storeLiveStream(String live) throws Exception {
        // Live streaming is enabled at bottom-right inside settings.integrations of the
        // ecomm_config fixture, and stored through storeEcomm.
        JSONObject integrations = new JSONObject().put("livestreaming", new JSONObject(live).put("enabled", true).put("position", "bottom-right"));
        Utility.getInstance(t.app).storeEcomm(t.json("ecomm_config").put("settings", new JSONObject().put("integrations", integrations)));
    }

    @Test
    public void theLiveBannerShowsAtTheConfiguredCornerAndOpensTheStream() throws Exception {
        storeLiveStream("{\"status\":\"IN_PROGRESS\"}");
        MainActivityContainer activity = open(intent("6")).get();
        RelativeLayout banner = activity.findViewById(R.id.asl_streaming_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // bottom-right becomes the ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT rules, each set to
        // TRUE.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        activity.findViewById(R.id.btn_activitiy_live).performClick();
        assertEquals(LiveStreamingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLiveBannerFollowsTheStatusAndTheSaleEndTime() throws Exception {
        // Times are in seconds. Scheduled in favourites shows the banner, and so does ended with a
        // sale end ten minutes ahead. Ended ten minutes ago hides it, and in_progress in container
        // 1 hides it, so the container counts too.
        long now = System.currentTimeMillis() / 1000;
        String[][] cases = {{"{\"status\":\"scheduled\"}", "6"}, {"{\"status\":\"ended\",\"live_sale_end_time\":" + (now + 600) + "}", "6"},
                {"{\"status\":\"ended\",\"live_sale_end_time\":" + (now - 600) + "}", "6"}, {"{\"status\":\"in_progress\"}", "1"}};
        int[] visibility = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < cases.length; i++) {
            storeLiveStream(cases[i][0]);
            MainActivityContainer activity = open(intent(cases[i][1])).get();
            assertEquals(cases[i][0] + " in " + cases[i][1], visibility[i], activity.findViewById(R.id.asl_streaming_banner).getVisibility());
        }
    }

    @Test
    public void aProfileActionOpensTheAddressForm() throws Exception {
        Customer customer = new Gson().fromJson("{\"id\":\"c-1\",\"defaultAddress\":{\"address1\":\"1 Main St\",\"city\":\"Springfield\"}}", Customer.class);
        Utility.getInstance(t.app).storeUserDetails("c-1", null, "ada@example.com", "Ada", "Lovelace", "", customer);
        MainActivityContainer activity = open(intent("5")).get();
        // An action it does not handle adds no AddressFormFragment.
        activity.handleProfileAction("something_else", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AddressFormFragment));

        // This action opens the form as a dialog, with source_screen "user_profile_page" and
        // fields filled from the customer's default address.
        activity.handleProfileAction("user_profile_page_update_address_35", null);
        shadowOf(Looper.getMainLooper()).idle();
        AddressFormFragment form = (AddressFormFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddressFormFragment).findFirst().get();
        assertEquals("user_profile_page", form.getArguments().getString("source_screen"));
        assertTrue(form.getDialog().isShowing());
        assertEquals("1 Main St", ((EditText) form.getDialog().findViewById(R.id.address_address1)).getText().toString());
        assertEquals("Springfield", ((EditText) form.getDialog().findViewById(R.id.address_city)).getText().toString());
    }

    @Test
    public void theFeatureIdIsForwardedOnlyWhenThereIsOne() throws Exception {
        // Search gets no app_feature_id key when the feature has none; the string "true" for
        // is_deeplink arrives as boolean true, and search_key is passed on.
        Bundle search = shown(open(intent("CONTAINER_SEARCH", "is_deeplink", "true", "search_key", "tent")).get()).getArguments();
        assertFalse(search.containsKey("app_feature_id"));
        assertTrue(search.getBoolean("is_deeplink"));
        assertEquals("tent", search.getString("search_key"));

        Bundle tag = new Bundle();
        tag.putString("category_id", "201");
        Intent category = intent("CONTAINER_CATEGORY", "path", "Men/Shirts", "layout_id", "44").putExtra("TAG", tag);
        // The category id comes from the TAG bundle, while path and layout_id come from the
        // feature JSON; neither app_feature_id nor feature_details is passed.
        Bundle args = shown(open(category).get()).getArguments();
        assertFalse(args.containsKey("app_feature_id"));
        assertEquals("201", args.getString("category_id"));
        assertEquals("Men/Shirts", args.getString("path"));
        assertEquals("44", args.getString("layout_id"));
        assertFalse(args.containsKey("feature_details"));

        storeFeature(DisplayUtils.FEATURES, "cats", "{\"layout_id\":\"46\"}");
        // With a stored feature and its id in the feature JSON, the id is forwarded as
        // app_feature_id.
        Intent withFeature = intent("CONTAINER_CATEGORY", "app_feature_id", "cats").putExtra("TAG", new Bundle());
        assertEquals("cats", shown(open(withFeature).get()).getArguments().getString("app_feature_id"));
    }
}
