/*
 * Checks how DynamicLayoutUtility maps layout JSON into models: home arrangements with their
 * banners, the tabbed home and the navigation drawer. Each test pulls one configuration object out
 * of the layouts JSON and compares the types, positions and model fields of the result. The shop
 * URL is stored first, and AppSession.config is set where the home test needs the search option.
 */
package ecommerce.plobalapps.shopify.common;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import brirelix.android.app.testing.TestBackend;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ThemeModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DynamicLayoutUtility turns the layout JSON into its models. */
@RunWith(RobolectricTestRunner.class)
public class DynamicLayoutTest {
    private TestBackend t;
    private JSONObject layouts;
    private final DynamicLayoutUtility layout = DynamicLayoutUtility.getInstance();

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com").commit();
        layouts = t.json("layouts");
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * Walks group, then id, then elements_json, down to the configuration object each layout call
     * takes.
     */
    private JSONObject configuration(String group, String id) throws Exception {
        return layouts.getJSONObject(group).getJSONObject(id).getJSONObject("elements_json").getJSONObject("configuration");
    }

    @Test
    public void homeArrangementWithItsBanners() throws Exception {
        // show_search_on_top makes a dummy search bar the first section, at position 0.
        AppSession.config = new Gson().fromJson("{\"menuThemeModel\":{\"show_search_on_top\":true}}", AppConfigModel.class);
        ArrayList<LayoutModel> home = layout.getArrangementList(t.app, configuration("layouts", "24").getJSONArray("arrangement"));

        List<String> sections = new ArrayList<>();
        for (LayoutModel section : home) sections.add(section.getType() + "@" + section.getPosition());
        // The positions are not consecutive (2 is missing), so the sections are not renumbered 0
        // to 3.
        assertEquals(List.of("HOME_DUMMY_SEARCH_BAR@0", "banner@1", "productcollection@3", "banner_dynamic_shelf@4"), sections);

        LayoutModel hero = home.get(1);
        List<String> banners = new ArrayList<>();
        for (BannerModel banner : hero.getList()) banners.add(banner.getBanner_id());
        // Of the hero's banners, only ban-1 and ban-5 survive the hidden, missing-image and expiry
        // filters.
        assertEquals("hidden, image-less and expired banners are dropped", List.of("ban-1", "ban-5"), banners);
        assertEquals(2, hero.getLimit());
        BannerModel summer = hero.getList().get(0);
        // Banner targets become CategoryModels holding the collection handle and the tags.
        assertEquals("summer", summer.getCategoryModel().getHandle());
        assertEquals("sale", summer.getCategoryModel().getTags());
    }

    @Test
    public void tabbedHomeKeepsTheEnabledTabs() throws Exception {
        List<String> tabs = new ArrayList<>(layout.getHomeLayout50ArrangementList(t.app, configuration("features", "home-tabs")).keySet());
        // Keys join the tab id and title with ":::"; the disabled tab2 is left out and the order
        // is kept.
        assertEquals(List.of("tab1:::Women", "tab3:::Men"), tabs);
    }

    @Test
    public void drawerWithItsThemeAndCategoryTree() throws Exception {
        // The drawer input combines theme colors and submenu depth with the configuration and its
        // arrangement.
        JSONObject drawer = new JSONObject().put("text_color", "#111111").put("bg_color", "#FAFAFA").put("submenu_levels", 2)
                .put("configuration", configuration("layouts", "25"))
                .put("arrangement", configuration("layouts", "25").getJSONArray("arrangement"));
        // In the result, object1 holds the entries, object2 the drawer theme and object3 the
        // category config.
        ConfigModel model = layout.getDrawerArrangementList(t.app, drawer).blockingFirst();

        assertEquals("#111111", ((ThemeModel) model.object2).getText_color());
        assertEquals(2, ((ThemeModel) model.object2).getSubmenu_levels());
        CategoryConfigModel config = (CategoryConfigModel) model.object3;
        assertEquals("#222222", config.getTheme_model().getText_color());
        assertTrue(config.isIs_Subcategories_on_plp());
        // show_title is true unless the config turns it off.
        assertTrue("titles show unless the config hides them", config.isShow_title());

        List<?> entries = (List<?>) model.object1;
        assertEquals(List.of("category", "category", "category", "promo"), types(entries));
        CategoryModel shirts = ((LayoutModel) entries.get(0)).getCategoryModel();
        // The leading space in " new" shows that tags are split on commas without trimming.
        assertEquals(List.of("sale", " new"), shirts.getTagsForCategory());
        CategoryModel about = ((LayoutModel) entries.get(1)).getCategoryModel();
        // A webview entry carries its target in its tags, here "about".
        assertEquals("webview", about.getCategoryType());
        assertEquals("about", about.getTags());
        CategoryModel outdoor = ((LayoutModel) entries.get(2)).getCategoryModel();
        // An entry can carry its own theme.
        assertEquals("#0B3D2E", outdoor.getTheme_model().getBg_color());
    }

    private static List<String> types(List<?> entries) {
        List<String> types = new ArrayList<>();
        for (Object entry : entries) types.add(((LayoutModel) entry).getType());
        return types;
    }
}
