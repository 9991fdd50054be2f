/*
 * Tests ProductDetailsActivity, opened through the inherited open() with a product id or a handle
 * and an optional variant id, against the backend's product data. Each test first writes any
 * display settings into the prefs, opens the screen, and waits with TestBackend.await wherever the
 * product, its description or a cart change arrives asynchronously. The checks cover the displayed
 * prices and details, option values, which are looked up by their tag under the options container,
 * the cart and wish list singletons, and the dialogs and Intents the screen raises. Clicking an
 * option value re-selects the variant, and price, stock and the add button follow it.
 */
package brirelix.android.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.ShoppingCartItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product details screen against the stand-in backend (Storefront products in storefront.json),
 * started with the extras its callers put: the product (TAG), the variant (ID), the currency
 * (TYPE) and the source page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest extends ProductPageTestBase {

    private static String text(ProductDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(ProductDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The value (tag) of an option's row: a chip, button or swatch. */
    private static View value(ProductDetailsActivity activity, String value) {
        // Option values are found by a view tag equal to the value text; the assertion names the
        // missing value instead of failing later on null.
        View view = activity.findViewById(R.id.ace_options_container).findViewWithTag(value);
        assertNotNull("no option value " + value, view);
        return view;
    }

    @Test
    public void productById_showsTitlePricesVendorBarcodeGalleryAndDescription() throws Exception {
        // This theme setting asks for image thumbnails at the bottom, so the thumbnail recycler is
        // shown with one entry per gallery image, three here.
        t.prefs().edit().putString("tag_analytics_pdptheme", "{\"images\": {\"thumbnail_mode\": \"image_thumbnails\", \"thumbnail_position\": \"bottom\"}}").commit();
        ProductDetailsActivity activity = open(JACKET, null, null);
        assertEquals("Trail Jacket", text(activity, R.id.text_view_product_title));
        assertEquals("$80.00", text(activity, R.id.product_price));
        assertEquals("$100.00", text(activity, R.id.product_compare_price));
        // Worked discount: 80 against a compare-at price of 100 is 20% off.
        assertEquals("20% off", text(activity, R.id.discount_view));
        assertEquals("Vendor: Northwind", text(activity, R.id.textViewProductVendor));
        assertEquals("Barcode: 400100", text(activity, R.id.textViewProductBarcode));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_thumbnails)).getAdapter().getItemCount());
        WebView description = activity.findViewById(R.id.webview_description);
        // The description arrives after the product, so the test waits for loadData; the HTML is
        // sent with a style block appended after it.
        TestBackend.await(() -> shadowOf(description).getLastLoadData() != null);
        assertTrue(shadowOf(description).getLastLoadData().data.startsWith("<p>Warm and <b>waterproof</b>.</p><style>"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_banner));
    }

    @Test
    public void productByHandle_withoutCompareAtPriceOrBarcode_andADescriptionPage() throws Exception {
        // Opened by handle. With no compare-at price both compare and discount are hidden, and
        // with no barcode the barcode line shows the product id.
        ProductDetailsActivity activity = open(null, "canvas-tote", null);
        assertEquals("Canvas Tote", text(activity, R.id.text_view_product_title));
        assertEquals("$25.00", text(activity, R.id.product_price));
        assertEquals(View.GONE, visibility(activity, R.id.product_compare_price));
        assertEquals(View.GONE, visibility(activity, R.id.discount_view));
        assertEquals("Vendor: Harbor Goods", text(activity, R.id.textViewProductVendor));
        assertEquals("Barcode: gid://shopify/Product/1002", text(activity, R.id.textViewProductBarcode));
        // A product whose variants offer nothing to choose shows no options container.
        assertEquals(View.GONE, visibility(activity, R.id.ace_options_container));
        WebView description = activity.findViewById(R.id.webview_description);
        TestBackend.await(() -> shadowOf(description).getLastLoadedUrl() != null);
        // This description is loaded as a page URL on the backend, "pages/" plus the handle,
        // rather than as inline data.
        assertEquals(t.backend.url() + "pages/canvas-tote", shadowOf(description).getLastLoadedUrl());
    }

    @Test
    public void aDescriptionWithAHash_reachesTheWebViewWhole() throws Exception {
        ProductDetailsActivity activity = open("gid://shopify/Product/1005", null, null);
        WebView description = activity.findViewById(R.id.webview_description);
        TestBackend.await(() -> shadowOf(description).getLastLoadData() != null);
        // The '#' inside the description reaches loadData as %23, so the text after it is not lost
        // when the WebView reads the data.
        assertTrue(shadowOf(description).getLastLoadData().data.startsWith("<p style=\"color: %232E7D32\">Breathable linen.</p><style>"));
    }

    @Test
    public void aProductWithoutVariants_stillShowsItsDetails() throws Exception {
        // Switches the backend to data whose product has no variants; the title is awaited because
        // it shows only once the product loads.
        t.backend.use("storefront", "storefront_no_variants.json");
        ProductDetailsActivity activity = open("gid://shopify/Product/1901", null, null);
        TestBackend.await(() -> "Gift Card".equals(text(activity, R.id.text_view_product_title)));
        assertEquals("Vendor: Demo Outfitters", text(activity, R.id.textViewProductVendor));
    }

    @Test
    public void aProductThatCantBeLoaded_showsTheFetchFailedDialog_retryAsksAgain_closeLeaves() throws Exception {
        // An unknown product shows the fetch-failed dialog.
        ProductDetailsActivity activity = open("gid://shopify/Product/9999", null, null);
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.product_fetch_fail), shadowOf(failed).getMessage().toString());
        // Retry must ask the server exactly once more, measured against the API request count
        // taken before the click.
        int asked = t.backend.requests("/api/").size();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry fails again and raises a new dialog, so the wait is for a different instance;
        // its negative button then closes the screen.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        assertEquals(asked + 1, t.backend.requests("/api/").size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingOptions_selectsTheVariant_andItsPriceAndStock() throws Exception {
        ProductDetailsActivity activity = open(JACKET, null, null);
        // Choosing M selects a variant priced 85 with no compare-at price, so compare is hidden
        // and the button still adds to cart.
        value(activity, "M").performClick();
        assertEquals("$85.00", text(activity, R.id.product_price));
        assertEquals(View.GONE, visibility(activity, R.id.product_compare_price));
        assertEquals(activity.getString(R.string.addtocart), text(activity, R.id.add_to_cart_text));

        // S with Blue is a variant without stock: the button reads out of stock and is disabled.
        value(activity, "S").performClick();
        value(activity, "Blue").performClick();
        assertEquals("$80.00", text(activity, R.id.product_price));
        assertEquals(activity.getString(R.string.outOfStock), text(activity, R.id.add_to_cart_text));
        assertFalse(activity.findViewById(R.id.rl_cta_add_to_cart).isEnabled());
    }

    @Test
    public void optionStyles_buttonsSwatchesAndTheDropDownList() throws Exception {
        // One style is reused for all three kinds of option; option_styles gives Size a drop-down
        // and Color swatches, and any other option uses the default button style.
        String style = "{\"size\": \"sm\", \"radius\": \"rounded\", \"border\": \"single\", \"border_color_selected\": \"000000\", \"border_color_unselected\": \"9E9E9E\","
                + " \"background_color_unselected\": \"FFFFFF\", \"background_color_selected\": \"000000\", \"font_color_unselected\": \"212121\", \"shape\": \"square\"}";
        t.prefs().edit().putString("variant_swatch_king_config", "{\"styles\": {\"button\": [" + style + "], \"swatch\": [" + style + "], \"drop_down\": [" + style + "]},"
                + " \"option_styles\": [{\"name\": \"Size\", \"style\": \"drop_down\"}, {\"name\": \"Color\", \"style\": \"swatch\"}], \"default\": \"button\"}").commit();
        // Opening with variant 2003 preselects its size, so the drop-down reads M.
        ProductDetailsActivity activity = open(JACKET, null, "gid://shopify/ProductVariant/2003");
        View sizes = activity.findViewById(R.id.text_view_option);
        assertEquals("M", ((TextView) sizes).getText().toString());
        sizes.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView values = list.findViewById(R.id.recycler_view_list);
        // The list's holders exist only after it has been measured and laid out.
        values.measure(0, 0);
        values.layout(0, 0, 500, 1000);
        assertEquals(3, values.getAdapter().getItemCount());
        // Position 0 is S: picking it closes the list, shows S and brings back the 80 price.
        values.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(list.isShowing());
        assertEquals("$80.00", text(activity, R.id.product_price));
        assertEquals("S", text(activity, R.id.text_view_option));

        View blueSwatch = value(activity, "Blue");
        assertEquals("Blue", ((TextView) blueSwatch.findViewById(R.id.item_title)).getText().toString());
        blueSwatch.performClick();
        assertEquals(activity.getString(R.string.outOfStock), text(activity, R.id.add_to_cart_text));

        // A second config with buttons for every option, opened on S_RED, checks that selection
        // moves from S to M and the price follows.
        t.prefs().edit().putString("variant_swatch_king_config", "{\"styles\": {\"button\": [" + style + "]}, \"option_styles\": [], \"default\": \"button\"}").commit();
        activity = open(JACKET, null, S_RED);
        assertTrue(value(activity, "S").isSelected());
        value(activity, "M").performClick();
        assertTrue(value(activity, "M").isSelected());
        assertFalse(value(activity, "S").isSelected());
        assertEquals("$85.00", text(activity, R.id.product_price));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theDropDownsTextSize_isItsSizeOnAHighDensityScreen() throws Exception {
        // On an xxhdpi screen the drop-down's text size must equal the pixel size of the sm
        // dimension; the 0.5 delta allows for float rounding.
        t.prefs().edit().putString("variant_swatch_king_config", "{\"styles\": {\"drop_down\": [{\"size\": \"sm\", \"radius\": \"rounded\", \"border_color_selected\": \"000000\","
                + " \"border_color_unselected\": \"9E9E9E\", \"background_color_unselected\": \"FFFFFF\"}]}, \"option_styles\": [], \"default\": \"drop_down\"}").commit();
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.text_size_sm), ((TextView) activity.findViewById(R.id.text_view_option)).getTextSize(), 0.5);
    }

    @Test
    public void theShopsShippedConfig_showsTheOptionsTheStickerAndTheRelatedProducts() throws Exception {
        // Storing the shipped shop config is what writes the swatch config into the prefs, so the
        // test waits until it is there before opening.
        Utility.getInstance(t.app).storeEcomm(t.json("ecomm_config"));
        TestBackend.await(() -> t.prefs().getString("variant_swatch_king_config", "").contains("option_styles"));
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        // with the shop's variant image automator the product shows once its variant images are fetched
        TestBackend.await(() -> activity.findViewById(R.id.ace_options_container).findViewWithTag("Blue") != null);
        assertEquals("Blue", ((TextView) value(activity, "Blue").findViewById(R.id.item_title)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.sticker_layout));
        TestBackend.await(() -> visibility(activity, R.id.ace_related_layout) == View.VISIBLE);
    }

    /** Add to cart confirms the options, then the service adds the variant and the button says "In cart". */
    @Test
    public void addToCart_sendsTheVariantAndQuantity_showsTheReplyAndTheBadge() throws Exception {
        // Add to cart first shows a confirmation listing each chosen option as "name : value" on
        // its own line.
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        activity.findViewById(R.id.rl_cta_add_to_cart).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Size : S\nColor : Red"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> activity.getString(R.string.ace_in_cart).equals(text(activity, R.id.add_to_cart_text)));
        assertEquals(activity.getString(R.string.added_to_cart), ShadowToast.getTextOfLatestToast());
        ShoppingCartItem line = CartManager.getInstance(t.app).getCartItems().get(0);
        assertEquals(S_RED, line.getVariant_id());
        assertEquals(1, line.getQuantity());
        assertEquals("1", activity.cartBadge.getText().toString());
    }

    @Test
    public void addToCart_refusesMoreThanTheStock_andAsksForAnUnselectedOption() throws Exception {
        // A line of five of S_RED is put in the cart before clicking, so adding one more would
        // exceed the stock this variant has.
        ShoppingCartItem fiveInCart = new ShoppingCartItem();
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        fiveInCart.setProduct(activity.product);
        fiveInCart.setVariant_id(S_RED);
        fiveInCart.setQuantity(5);
        CartManager.getInstance(t.app).add(fiveInCart);
        activity.findViewById(R.id.rl_cta_add_to_cart).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal toast appears, and the quantity and the button text are left unchanged.
        TestBackend.await(() -> activity.getString(R.string.no_quantity).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, CartManager.getInstance(t.app).getCartItems().get(0).getQuantity());
        assertEquals(activity.getString(R.string.addtocart), text(activity, R.id.add_to_cart_text));

        // A variant id the product does not have leaves no variant selected, so add to cart asks
        // for the first option, "Size".
        ProductDetailsActivity noVariant = open(JACKET, null, "gid://shopify/ProductVariant/gone");
        noVariant.findViewById(R.id.rl_cta_add_to_cart).performClick();
        idle();
        assertEquals(noVariant.getString(R.string.please_select) + "Size", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHeartTogglesTheWishlist_andShareOpensTheShareSheet() throws Exception {
        ProductDetailsActivity activity = open(JACKET, null, null);
        ImageView heart = activity.findViewById(R.id.img_cta_wishlist);
        activity.findViewById(R.id.rl_cta_wishlist).performClick();
        // The heart is read as a BitmapDrawable, and the filled bitmap is kept so the second click
        // can be seen to swap it.
        TestBackend.await(() -> WishListManager.getInstance(t.app).indexOf(activity.product) == 0 && heart.getDrawable() instanceof BitmapDrawable);
        Object filled = ((BitmapDrawable) heart.getDrawable()).getBitmap();
        activity.findViewById(R.id.rl_cta_wishlist).performClick();
        // The second click removes the product, indexOf -1, and the drawable's bitmap must differ
        // from the filled one.
        TestBackend.await(() -> WishListManager.getInstance(t.app).indexOf(activity.product) == -1
                && ((BitmapDrawable) heart.getDrawable()).getBitmap() != filled);
        assertNotEquals(filled, ((BitmapDrawable) heart.getDrawable()).getBitmap());

        // Share opens a chooser wrapping an ACTION_SEND whose text starts with the title and then
        // the product's link on the next line.
        activity.findViewById(R.id.share_icon).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Trail Jacket\nhttps://demo-outfitters.example/products/trail-jacket"));
    }

    @Test
    public void back_leavesWithTheScreensTransition() throws Exception {
        ProductDetailsActivity activity = open(JACKET, null, null);
        // Back finishes the screen and sets a pending transition; the enter and exit animations
        // are checked as raw resource ids.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2130772025, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(2130772028, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}

