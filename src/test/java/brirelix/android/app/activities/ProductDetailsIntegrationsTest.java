/*
 * Checks that the product page builds its third-party integrations from JSON kept in shared
 * preferences: embedded web pages and hooks placed by position, variant and add-to-cart observers,
 * a quantity selector, inline reviews and recommendation carousels. Every test first writes the
 * config keys, then opens the jacket through the base class's open, and then waits on the
 * backend's recorded requests or on view state, because the page fetches its content off the main
 * thread. Tests that change static AppSession fields put them back in a finally block, since that
 * state outlives one test.
 */
package brirelix.android.app.activities;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import privaza.android.baselib.common.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's integrations (GetConfigHandler's PDP config) against the stand-in backend's services. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsIntegrationsTest extends ProductPageTestBase {

    /**
     * Returns the carousel list inside a footer integration view; the recommendation test reads
     * each list's adapter through it.
     */
    private static RecyclerView carousel(View integration) {
        RecyclerView list = integration.findViewById(R.id.product_recyclerview);
        // Passing 0 for both specs measures with UNSPECIFIED, and the layout then gives a fixed
        // 1000×400 box, so the list has bounds before anything reads it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        return list;
    }

    /**
     * One config covers three placements: an inline page below the header, a dialog link below the
     * options, and a cached page below the images. It also holds an onload hook and a
     * variant_change observer, so one page load exercises all of them.
     */
    @Test
    public void webViewsAndHooks_postTheProductOrFetchTheirPage_byPosition_andObserversRunOnVariantChange() throws Exception {
        String base = t.backend.url();
        // The size-guide link has replace_link_macro "product_handle", so that word in its query
        // is swapped for the product's handle. "pdp_webviewsbadge2" pairs the stored page's id
        // "badge" with its version "2", and its HTML is what the badge shows without a fetch. The
        // restricted id list names fit-finder, which is why the default buttons are hidden further
        // down.
        t.prefs().edit().putString("tag_analytics_pdpscripts", "{\"webviews\": ["
                + "{\"show\": true, \"id\": \"fit-finder\", \"link\": \"" + base + "widgets/fit-finder\", \"position\": \"below_header\", \"display\": \"inline\"},"
                + "{\"show\": true, \"id\": \"size-guide\", \"link\": \"" + base + "widgets/size-guide?handle=product_handle\", \"position\": \"below_options\","
                + " \"request_method\": \"GET\", \"display\": \"dialog\", \"title\": \"Size guide\", \"replace_link_macro\": \"product_handle\"}],"
                + " \"hooks\": [{\"call\": true, \"event\": \"onload\", \"link\": \"" + base + "hooks/pdp\", \"request_method\": \"POST\", \"id\": \"pdp-hook\"}]}")
                .putString("tag_analytics_pdpstored_webiew", "[{\"show\": true, \"id\": \"badge\", \"version\": \"2\", \"link\": \"" + base + "widgets/badge\", \"position\": \"below_images\","
                        + " \"observer\": [{\"enabled\": true, \"on\": \"variant_change\", \"action\": \"javascript:onVariant('variant_id')\"}]}]")
                .putString("pdp_webviewsbadge2", "<p>cached badge</p>")
                .putString("tag_analytics_pdprestricted_action_ids", "[\"fit-finder\"]").commit();
        // Opens the jacket at the S_RED variant; the posted page and the later option click depend
        // on this starting variant.
        ProductDetailsActivity activity = open(JACKET, null, S_RED);

        ViewGroup belowHeader = activity.findViewById(R.id.below_header_container);
        assertEquals(1, belowHeader.getChildCount());
        WebView fitFinder = belowHeader.getChildAt(0).findViewById(R.id.webview);
        // The inline page loads only after the product is posted to its link, so the test polls
        // until loadDataWithBaseURL has been called. The backend's reply repeats the title and the
        // variant id it received.
        TestBackend.await(() -> shadowOf(fitFinder).getLastLoadDataWithBaseURL() != null);
        assertEquals("<html><body><h1>Trail Jacket</h1><p>" + S_RED + "</p></body></html>", shadowOf(fitFinder).getLastLoadDataWithBaseURL().data);
        // The page gets the activity's bridge object under the name "AndroidBridge", so scripts in
        // it can call back into the screen.
        assertTrue(shadowOf(fitFinder).getJavascriptInterface("AndroidBridge") instanceof ProductDetailsActivity.JavascriptBridge);
        assertEquals("its page takes the buttons' place", View.GONE, activity.findViewById(R.id.layout_default).getVisibility());

        // The onload hook fires once per page load, and its JSON body carries the event name and
        // the screen "pdp".
        TestBackend.await(() -> t.backend.requests("/hooks/pdp").size() == 1);
        JsonObject hook = t.backend.requests("/hooks/pdp").get(0).json().getAsJsonObject();
        assertEquals("onload", hook.get("event").getAsString());
        assertEquals("pdp", hook.get("screen").getAsString());

        // The dialog-mode page shows only as a titled row, and its page is fetched ahead of time
        // with GET, using the handle put in by the macro.
        ViewGroup belowOptions = activity.findViewById(R.id.below_options_container);
        View sizeGuide = belowOptions.getChildAt(0);
        assertEquals("Size guide", text(sizeGuide.findViewById(R.id.text)));
        TestBackend.await(() -> t.backend.requests("/widgets/size-guide").size() == 1);
        assertEquals("trail-jacket", t.backend.requests("/widgets/size-guide").get(0).query.get("handle"));
        // The listener keeps the fetched HTML in a private one-element String array named fetched.
        // The test reads it by reflection so the click happens only after the prefetch is done;
        // clicking sooner would race the fetch.
        Field fetched = ProductDetailsActivity.InlineLinkListener.class.getDeclaredField("fetched");
        fetched.setAccessible(true);
        Object link = shadowOf(sizeGuide).getOnClickListener();
        // The lambda can't throw a checked exception, so IllegalAccessException is wrapped in an
        // AssertionError.
        TestBackend.await(() -> {
            try {
                return !((String[]) fetched.get(link))[0].isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        sizeGuide.performClick();
        // Idling the main looper lets the fragment transaction started by the click commit before
        // the fragment is looked up by its tag "integration".
        idle();
        DialogWebViewFragment page = (DialogWebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("integration");
        assertEquals("<html><body><h1>size-guide</h1><p>trail-jacket</p></body></html>", page.getArguments().getString("response"));

        // The badge's HTML comes from the cached preference, so it is already loaded without
        // waiting on the backend.
        WebView badge = ((ViewGroup) activity.findViewById(R.id.below_images_container)).getChildAt(0).findViewById(R.id.webview);
        assertEquals("<p>cached badge</p>", shadowOf(badge).getLastLoadDataWithBaseURL().data);
        // Choosing size M moves to variant 2003. The observer's action then runs with its
        // "javascript:" prefix dropped and the text variant_id replaced by the new variant's gid.
        activity.findViewById(R.id.ace_options_container).findViewWithTag("M").performClick();
        assertEquals("onVariant('gid://shopify/ProductVariant/2003')", shadowOf(badge).getLastEvaluatedJavascript());
    }

    /**
     * A cta_click observer runs when add to cart is tapped, with "quantity" in its script replaced
     * by the current quantity, 1 by default. The add still goes on to its confirmation dialog
     * naming the size.
     */
    @Test
    public void aCtaClickObserverWithAQuantityScript_runsIt_andAddToCartGoesOn() throws Exception {
        t.prefs().edit().putString("tag_analytics_pdpstored_webiew", "[{\"show\": true, \"id\": \"bundle\", \"version\": \"1\", \"link\": \"" + t.backend.url() + "widgets/bundle\","
                + " \"position\": \"below_images\", \"observer\": [{\"enabled\": true, \"on\": \"cta_click\", \"action\": \"javascript:onCta(quantity)\"}]}]").commit();
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        WebView bundle = ((ViewGroup) activity.findViewById(R.id.below_images_container)).getChildAt(0).findViewById(R.id.webview);
        activity.findViewById(R.id.rl_cta_add_to_cart).performClick();
        idle();
        assertEquals("onCta(1)", shadowOf(bundle).getLastEvaluatedJavascript());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Size : S"));
    }

    /**
     * Starting from quantity 1, two increments and one decrement give 2. Typing 0 and pressing
     * done is refused and the box returns to 2, while 4 is taken and stored in activity.quantity.
     */
    @Test
    public void quantitySelector_andInlineReviews_withRatingWriteAndShowAll() throws Exception {
        t.prefs().edit().putString("tag_analytics_pdpquantity_selector", "{\"show\": true}")
                .putString("tag_analytics_pdpreviews", "{\"show\": true, \"type\": \"judgeme\"}").commit();
        // The reviews base URL is set on the session config that setUp built, after that config
        // was replaced, so the reviews integration fetches from the backend.
        AppSession.config.setJson(new JSONObject().put("reviews_url", t.backend.url() + "reviews"));
        ProductDetailsActivity activity = open(JACKET, null, S_RED);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.quantity_buttons).getVisibility());
        EditText box = activity.findViewById(R.id.quantity_value);
        activity.findViewById(R.id.increment_quantity).performClick();
        activity.findViewById(R.id.increment_quantity).performClick();
        activity.findViewById(R.id.decrement_quantity).performClick();
        assertEquals("2", box.getText().toString());
        box.setText("0");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("a quantity below 1 isn't taken", "2", box.getText().toString());
        box.setText("4");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(4, activity.quantity);

        // With display left unset, the reviews show inline as the footer's first child. Its count
        // and rating come from an async fetch, hence the wait before reading the rating of 4.5.
        View reviews = ((ViewGroup) activity.findViewById(R.id.footer_layout)).getChildAt(0);
        TestBackend.await(() -> "2".equals(text(reviews.findViewById(R.id.review_count))));
        assertEquals(4.5f, ((RatingBar) reviews.findViewById(R.id.ratingBar1)).getRating(), 0.01);

        // Submitting the empty form shows the "fields required" toast and keeps the dialog open.
        // Once rating, title, comments, name and email are filled in, the submit posts, the dialog
        // closes, and the backend's count rises from 2 to 3.
        reviews.findViewById(R.id.writeReview).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals(activity.getString(R.string.review_fields_required), ShadowToast.getTextOfLatestToast());
        ((RatingBar) form.findViewById(R.id.review_rating)).setRating(3);
        ((EditText) form.findViewById(R.id.title)).setText("Fine");
        ((EditText) form.findViewById(R.id.comments)).setText("Does the job.");
        ((EditText) form.findViewById(R.id.name)).setText("Cy");
        ((EditText) form.findViewById(R.id.email_id)).setText("cy@example.com");
        form.findViewById(R.id.submit_btn).performClick();
        TestBackend.await(() -> !form.isShowing());
        assertEquals(activity.getString(R.string.review_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(3, reviewCount());

        // "View more" opens a dialog web view at reviews_url with the product gid URI-encoded as
        // product_id.
        reviews.findViewById(R.id.viewmore).performClick();
        WebView all = ShadowDialog.getLatestDialog().findViewById(R.id.dialogWebView);
        assertEquals(t.backend.url() + "reviews?product_id=" + android.net.Uri.encode(JACKET), shadowOf(all).getLastLoadedUrl());

        // With display "dialog", the footer shows one button labelled with the reviews string
        // instead of the inline block, and it opens the same URL as "view more" did.
        t.prefs().edit().putString("tag_analytics_pdpreviews", "{\"show\": true, \"type\": \"judgeme\", \"display\": \"dialog\"}").commit();
        ProductDetailsActivity withButton = open(JACKET, null, S_RED);
        View button = ((ViewGroup) withButton.findViewById(R.id.footer_layout)).getChildAt(0);
        assertEquals(withButton.getString(R.string.reviews), text(button.findViewById(R.id.text)));
        button.performClick();
        WebView dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialogWebView);
        assertEquals(shadowOf(all).getLastLoadedUrl(), shadowOf(dialog).getLastLoadedUrl());
    }

    /** The jacket's reviews the backend counts now. */
    private int reviewCount() throws Exception {
        // Calls the backend directly with a blocking OkHttp GET and reads "count" from the JSON
        // reply. It uses the same product_id query as the app, so it sees the review the form just
        // sent.
        okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(t.backend.url() + "reviews?product_id=" + android.net.Uri.encode(JACKET)).build()).execute();
        return new JSONObject(answer.body().string()).getInt("count");
    }

    /**
     * Four carousels fill the footer in this order: the shopify recommendation, one nosto slot,
     * then the LimeSpot "Related" and "Upsell" slots. The LimeSpot token starts null, so its
     * settings must be fetched, but the test expects that fetch only once for both slots.
     */
    @Test
    public void recommendations_shopifyNostoAndLimeSpot_fillTheirCarousels_refreshingLimeSpotSettingsOnce() throws Exception {
        t.prefs().edit().putString("tag_analytics_pdpbelow_description", "{\"arrangement\": [{\"show\": true, \"source\": \"shopify\", \"type\": \"recommendation\", \"label\": \"You may also like\"}]}")
                .putString("nosto", "on").putString("tag_analytics_pdpnosto", "{\"arrangement\": [{\"show\": true, \"type\": \"productpage-nosto-1\", \"label\": \"Nosto picks\", \"limit\": \"1\"}]}")
                .putString("tag_analytics_pdpLIMESPOT", "{\"arrangement\": [{\"show\": true, \"type\": \"Related\", \"label\": \"Related\"}, {\"show\": true, \"type\": \"Upsell\", \"label\": \"Upsell\"}]}").commit();
        // These static session fields turn the nosto and LimeSpot sources on; the finally block
        // resets the account id and the token for later tests.
        AppSession.Nosto.nostoAccountId = "nosto-demo";
        AppSession.Limespot.enabled = true;
        AppSession.Limespot.token = null;
        try {
            ProductDetailsActivity activity = open(JACKET, null, S_RED);
            ViewGroup footer = activity.findViewById(R.id.footer_layout);
            assertEquals(4, footer.getChildCount());
            // There is one recommendations request per LimeSpot slot, so two. The wait then checks
            // that the first three carousels have turned visible once their products came back.
            TestBackend.await(() -> t.backend.requests("/limespot/recommendations").size() == 2);
            TestBackend.await(() -> footer.getChildAt(0).findViewById(R.id.products_container).getVisibility() == View.VISIBLE
                    && footer.getChildAt(1).findViewById(R.id.products_container).getVisibility() == View.VISIBLE
                    && footer.getChildAt(2).findViewById(R.id.products_container).getVisibility() == View.VISIBLE);
            assertEquals("shopify: the other jacket type", 1, carousel(footer.getChildAt(0)).getAdapter().getItemCount());
            // The nosto arrangement's "limit" of "1" caps the carousel at one product, and the
            // request carries the session's account id as "account".
            assertEquals("nosto: limited to 1", 1, carousel(footer.getChildAt(1)).getAdapter().getItemCount());
            assertEquals("nosto-demo", t.backend.requests("/nosto/recommendations").get(0).query.get("account"));
            assertEquals(1, t.backend.requests("/limespot/settings").size());
            assertEquals("LimeSpot Related: the vest", 1, carousel(footer.getChildAt(2)).getAdapter().getItemCount());
            // Only the Upsell slot's title is checked; its product count is not.
            TextView title = footer.getChildAt(3).findViewById(R.id.title);
            assertEquals("Upsell", title.getText().toString());
        } finally {
            AppSession.Nosto.nostoAccountId = null;
            AppSession.Limespot.token = null;
        }
    }
}
