/*
 * Checks how the product page shows media and product links: the image, video and YouTube pages of
 * the gallery, image stickers chosen by conditions, and thumbnails placed left or right of the
 * pager. It also covers related products picked by tag, the notify-me and size-chart pages, and
 * the time logged to LimeSpot when the page pauses. Each test writes its config keys, opens a
 * product through the base class's open, and polls the backend's recorded requests or view state
 * before asserting. The vest is used where the gallery needs video and YouTube entries; the jacket
 * is used for stickers, thumbnails and related products.
 */
package brirelix.android.app.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.ImageInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's media, stickers and thumbnails; related products by tag, notify me, size chart and the time on the page. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsMediaTest extends ProductPageTestBase {
    /**
     * Product gid of the vest, whose gallery holds an image, a video and a YouTube entry.
     */
    private static final String VEST = "gid://shopify/Product/1003";

    /**
     * With show_video on, the vest's pager has three pages. The current page starts at 1 because
     * the default variant's media is the video, and pages are found by their position tag through
     * findChildByTag.
     */
    @Test
    public void gallery_videoAndYouTubePagesFromTheTags_theVideoOpensFullScreen_andAnImageOpensTheZoomViewer() throws Exception {
        t.prefs().edit().putBoolean("show_video", true).commit();
        ProductDetailsActivity activity = open(VEST, null, null);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("the default variant's video (image 0) shows first", 1, pager.getCurrentItem());
        View videoPage = activity.findChildByTag(1);
        // A long press on the video starts the image viewer with the video's URL in "video_url".
        videoPage.findViewById(R.id.vv_pdp_video_custom_player).performLongClick();
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(t.backend.url() + "videos/vest.mp4", fullScreen.getStringExtra("video_url"));
        assertTrue(activity.findChildByTag(2).findViewById(R.id.youTubePlayerView) instanceof YouTubePlayerView);

        // Tapping the image starts the same viewer with the whole image list and a "position"; the
        // entry at that position must be the tapped image.
        activity.findChildByTag(0).findViewById(R.id.iv_pdp_image_layout_display_image).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), zoom.getComponent().getClassName());
        ArrayList<ImageInfo> images = zoom.getParcelableArrayListExtra("images");
        assertEquals(t.backend.url() + "images/vest.png", images.get(zoom.getIntExtra("position", -1)).getSrc());

        // with the variant image automator an option change builds the gallery again: each tag's video goes in once
        t.prefs().edit().putString("variant_image_automator", "{\"enabled\": true}").commit();
        // The rebuilt page must be waited on until option M exists. After the click the count is
        // still 3, which shows that rebuilding the gallery didn't add each video a second time.
        ProductDetailsActivity rebuilt = open(VEST, null, null);
        TestBackend.await(() -> rebuilt.findViewById(R.id.ace_options_container).findViewWithTag("M") != null);
        rebuilt.findViewById(R.id.ace_options_container).findViewWithTag("M").performClick();
        assertEquals(3, ((ViewPager) rebuilt.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void anImageThatFailsToLoad_isAskedForOnceMore_atTheGallerysSize() throws Exception {
        open(VEST, null, null);
        // Picasso hands its results to the screen in batches, 200 ms apart
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return t.backend.requests("/images/vest.png&width=").size() == 1;
        });
        // The sleep and the last idle give any further retry time to show up. The count of 2 is
        // the first fetch plus the one resized retry, and no third request.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("the image, then only its resized retry", 2, t.backend.requests("/images/vest.png").size());
    }

    @Test
    public void stickersByConditions_andThumbnailsLeftOrRight_movingThePager() throws Exception {
        t.prefs().edit().putString("product_image_sticker", "[{\"show\": true, \"conditions\": [{\"type\": \"on_sale\", \"value\": \"true\"}],"
                + " \"type\": \"image\", \"url\": \"" + t.backend.url() + "images/sale.png\"}]")
                .putString("tag_analytics_pdptheme", "{\"images\": {\"thumbnail_mode\": \"image_thumbnails\", \"thumbnail_position\": \"left\"}}").commit();
        ProductDetailsActivity onSale = open(JACKET, null, S_RED);
        assertEquals(View.VISIBLE, onSale.findViewById(R.id.sticker_layout).getVisibility());
        TestBackend.await(() -> t.backend.requests("/images/sale.png").size() > 0);
        View thumbnails = onSale.findViewById(R.id.recycler_thumbnails), gallery = onSale.findViewById(R.id.view_pager_container);
        View top = onSale.findViewById(R.id.timage_pager_wrapper);
        // Measuring is exact in width and unspecified in height, so the layout gets a real width
        // for the thumbnail list and the gallery to share.
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        top.layout(0, 0, 1080, top.getMeasuredHeight());
        assertEquals(0, thumbnails.getLeft());
        assertTrue(thumbnails.getWidth() > 0);
        assertEquals(thumbnails.getRight(), gallery.getLeft());
        RecyclerView list = (RecyclerView) thumbnails;
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image9).performClick();
        assertEquals(2, ((ViewPager) onSale.findViewById(R.id.view_pager)).getCurrentItem());

        // On the right, the thumbnail list ends at the 1080 edge and the gallery ends where the
        // list begins.
        t.prefs().edit().putString("tag_analytics_pdptheme", "{\"images\": {\"thumbnail_mode\": \"image_thumbnails\", \"thumbnail_position\": \"right\"}}").commit();
        ProductDetailsActivity notOnSale = open(JACKET, null, "gid://shopify/ProductVariant/2003");
        assertEquals(View.GONE, notOnSale.findViewById(R.id.sticker_layout).getVisibility());
        View right = notOnSale.findViewById(R.id.timage_pager_wrapper);
        right.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        right.layout(0, 0, 1080, right.getMeasuredHeight());
        assertEquals(1080, notOnSale.findViewById(R.id.recycler_thumbnails).getRight());
        assertEquals(notOnSale.findViewById(R.id.recycler_thumbnails).getLeft(), notOnSale.findViewById(R.id.view_pager_container).getRight());
    }

    @Test
    public void relatedProductsByTag_openOnTap_andNotifyMeAndSizeChartOpenTheirPages() throws Exception {
        t.prefs().edit().putString("related_products", "{\"enabled\": true, \"tag_format\": \"RP_\", \"limit\": 2}")
                .putString("notify_me_url", t.backend.url() + "widgets/notify")
                .putString("tag_analytics_pdpsize_chart", "{\"show\": true, \"link\": \"" + t.backend.url() + "widgets/size-chart\", \"position\": \"below_options\"}").commit();
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        ViewGroup related = activity.findViewById(R.id.ace_related_flow);
        assertEquals(1, related.getChildCount());
        TestBackend.await(() -> activity.findViewById(R.id.ace_related_layout).getVisibility() == View.VISIBLE);
        assertEquals("Canvas Tote", ((TextView) related.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

        // Notify me opens the configured URL with the current variant gid URI-encoded as
        // variant_id, while the size chart opens its link unchanged.
        activity.findViewById(R.id.rl_cta_notify_me).performClick();
        WebView notify = ShadowDialog.getLatestDialog().findViewById(R.id.dialogWebView);
        assertEquals(t.backend.url() + "widgets/notify?variant_id=" + android.net.Uri.encode(S_RED), shadowOf(notify).getLastLoadedUrl());
        activity.findViewById(R.id.size_chart).performClick();
        WebView chart = ShadowDialog.getLatestDialog().findViewById(R.id.dialogWebView);
        assertEquals(t.backend.url() + "widgets/size-chart", shadowOf(chart).getLastLoadedUrl());

        // Tapping a related product loads it into this same activity, so the title changes to that
        // product's once the load finishes.
        related.getChildAt(0).performClick();
        TestBackend.await(() -> "Canvas Tote".equals(text(activity.findViewById(R.id.text_view_product_title))));
    }

    @Test
    public void limeSpot_logsTheWholeTimeOnThePage_whenItPasses() throws Exception {
        AppSession.Limespot.enabled = true;
        AppSession.Limespot.token = "ls-token";
        t.prefs().edit().putLong("LIMESPOTEXPIRE_DATE", System.currentTimeMillis() + 3600000).commit();
        try {
            ProductDetailsActivity activity = open(JACKET, null, S_RED);
            Field openedAt = ProductDetailsActivity.class.getDeclaredField("lastRefreshTime");
            openedAt.setAccessible(true);
            openedAt.setLong(activity, System.currentTimeMillis() - 125000);
            activity.onPause();
            TestBackend.await(() -> t.backend.requests("/limespot/activity").stream().anyMatch(r -> r.body.contains("ItemTimeSpend")));
            JsonObject log = t.backend.requests("/limespot/activity").stream().filter(r -> r.body.contains("ItemTimeSpend")).findFirst().get().json().getAsJsonObject();
            assertEquals("125", log.get("ItemTimeSpend").getAsString());
            assertEquals(JACKET, log.get("ID").getAsString());
        } finally {
            AppSession.Limespot.token = null;
        }
    }
}
