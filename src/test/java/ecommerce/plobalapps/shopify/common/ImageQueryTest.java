/*
 * Checks how ImageQueryGenerator sizes images on a 720-pixel-wide screen, using AppSession's image
 * config and any stored per-screen config. getCustomImageURL inserts a size suffix before the file
 * extension. getImageQuery defines a Storefront image query whose width, height, scale and crop
 * vary with the screen source and the config.
 */
package ecommerce.plobalapps.shopify.common;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.R;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AppConfigModel;

import static org.junit.Assert.assertEquals;

/** Image URLs and Storefront image queries sized by the image config (screen 720 px wide). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageQueryTest {
    private static final String IMAGE = "https://cdn.example/files/shirt.jpg?v=2";
    private TestBackend t;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private static void imageConfig(String json) {
        AppSession.config = new Gson().fromJson("{\"imageConfigModel\":" + json + "}", AppConfigModel.class);
    }

    private String query(String source) {
        Storefront.ImageQuery builder = new Storefront.ImageQuery();
        ImageQueryGenerator.INSTANCE.getImageQuery(t.app, source, -1).define(builder);
        return builder.toString();
    }

    @Test
    public void customImageUrlsFollowTheImageConfig() {
        // With no image config the URL gets a square size and @2x, and the query string after the
        // extension is kept.
        assertEquals("https://cdn.example/files/shirt_300x300@2x.jpg?v=2", ImageQueryGenerator.INSTANCE.getCustomImageURL(t.app, IMAGE, 300));
        imageConfig("{\"image_view_type\":\"square\",\"image_alignment_type\":\"fill\"}");
        // Square fill replaces @2x with a top crop.
        assertEquals("https://cdn.example/files/shirt_300x300_crop_top.jpg?v=2", ImageQueryGenerator.INSTANCE.getCustomImageURL(t.app, IMAGE, 300));
        imageConfig("{\"image_view_type\":\"vertical\",\"image_alignment_type\":\"fit\"}");
        // Vertical makes the height 1.5 times the width: 301 × 1.5 = 451.5, written as 451.
        assertEquals("https://cdn.example/files/shirt_301x451.jpg?v=2", ImageQueryGenerator.INSTANCE.getCustomImageURL(t.app, IMAGE, 301));
    }

    @Test
    public void productPageQueriesTakeTheStoredPdpConfigFirst() {
        String pdp = t.app.getString(R.string.tag_analytics_pdp);
        assertEquals("id transformedSrc(maxWidth: 360, maxHeight: 400, scale: 2) altText originalSrc", query(pdp));
        imageConfig("{\"image_view_type\":\"vertical\"}");
        assertEquals("id transformedSrc(maxWidth: 360, maxHeight: 400, crop: TOP) altText originalSrc", query(pdp));
        // A config stored under the page key plus "image_config" is used instead of AppSession's
        // and changes the query.
        t.prefs().edit().putString(pdp + "image_config", "{\"image_view_type\":\"vertical\",\"image_alignment_type\":\"fill\"}").commit();
        assertEquals("id transformedSrc(maxWidth: 360, maxHeight: 400) altText originalSrc", query(pdp));
    }

    @Test
    public void listQueriesUseTheHalfWidthOfTheConfig() {
        String plp = t.app.getString(R.string.source_screen_home);
        assertEquals("id transformedSrc(maxWidth: 300, maxHeight: 300, scale: 2) altText originalSrc", query(plp));
        imageConfig("{\"image_view_type\":\"vertical\",\"image_alignment_type\":\"fill\",\"half_width_px\":540}");
        // A half width of 540 gives maxWidth 270, and vertical gives 270 × 1.5 = 405; fill adds
        // the top crop.
        assertEquals("id transformedSrc(maxWidth: 270, maxHeight: 405, scale: 2, crop: TOP) altText originalSrc", query(plp));
        imageConfig("{\"image_view_type\":\"square\",\"half_width_px\":0}");
        // A zero half width falls back to 300 by 300, as with no config.
        assertEquals("id transformedSrc(maxWidth: 300, maxHeight: 300) altText originalSrc", query(plp));
    }
}
