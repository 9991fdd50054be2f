/*
 * Walks buy now and add to cart on the product page against the test backend: a tap on the
 * secondary CTA, a confirmation, then the screen the checkout route starts and the request code
 * and extras it uses. The screens are started after asynchronous backend calls, so next polls
 * until one appears. Preferences and backend fixtures set before open choose the route: web
 * checkout, native checkout by the shop's account setting and the login, or the checkout dialog
 * fragment when checkoutVersion is set. Results fed back with receiveResult drive each next step.
 * Other tests cover stock validation, the confirmation config, hidden out-of-stock variants and an
 * option combination with no variant.
 */
package brirelix.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import brirelix.android.app.R;
import brirelix.android.app.fragments.CheckoutDialogFragment;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.helper.CartManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy now through the service's checkout actions (31, 16, 43), the checkout routes, and add to cart's confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsCheckoutTest extends ProductPageTestBase {


    /** Taps buy now and confirms the options; returns the screen the checkout route opened. */
    private ShadowActivity.IntentForResult buyNow(ProductDetailsActivity activity) throws Exception {
        // rl_cta_secondary is the buy now button; idle lets the options confirmation appear before
        // its positive button is pressed.
        activity.findViewById(R.id.rl_cta_secondary).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(activity);
    }

    private static ShadowActivity.IntentForResult next(ProductDetailsActivity activity) throws Exception {
        // One-slot array so the lambda can keep the intent it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes what it returns, so the assignment inside the
        // condition keeps the first hit; polling for it again would miss it.
        TestBackend.await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    @Test
    public void buyNow_validatesTheItem_opensTheWebCheckout_thenTheOnePageCheckoutWithItsOrder() throws Exception {
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        ShadowActivity.IntentForResult checkout = buyNow(activity);
        assertEquals(MainActivityContainer.class.getName(), checkout.intent.getComponent().getClassName());
        assertEquals(301, checkout.requestCode);
        // feature_details is a JSON string.
        assertEquals("1", new JSONObject(checkout.intent.getStringExtra("feature_details")).getString("container_id"));
        assertTrue(checkout.intent.getBooleanExtra(activity.getString(R.string.tag_is_from_buy_now), false));
        JsonObject line = t.backend.requests("/checkouts").get(0).json().getAsJsonObject().getAsJsonArray("line_items").get(0).getAsJsonObject();
        assertEquals(S_RED, line.get("variant_id").getAsString());
        assertEquals(1, line.get("quantity").getAsInt());
        // Exactly one validation request comes with the checkout.
        assertEquals(1, t.backend.requests("/checkout/validate").size());

        // A successful result from the web checkout, with orderId "0", moves on to the one-page
        // checkout.
        shadowOf(activity).receiveResult(checkout.intent, Activity.RESULT_OK, new Intent().putExtra("orderId", "0"));
        ShadowActivity.IntentForResult onePage = next(activity);
        assertEquals(OnePageCheckoutActivity.class.getName(), onePage.intent.getComponent().getClassName());
        assertEquals(300, onePage.requestCode);
        Bundle extra = onePage.intent.getBundleExtra("EXTRA");
        // "0" counts as no order, so the EXTRA bundle has no orderId key.
        assertFalse("order 0 is no order", extra.containsKey("orderId"));
        assertEquals("checkout_type_webview", onePage.intent.getStringExtra(activity.getString(R.string.type)));
    }

    @Test
    public void buyNow_nativeCheckout_routesByTheShopsAccountSettingAndTheLogin_andItsResultsComeBack() throws Exception {
        // Native checkout is switched on and the shop settings fixture requires accounts, so buy
        // now first leads to login.
        t.prefs().edit().putBoolean(t.app.getString(R.string.tag_isNativeCheckout), true).commit();
        t.backend.use("shop_settings", "shop_settings_required.json");
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        // Called directly on the test thread rather than through a worker; the hooks it stores are
        // handed to the login screen.
        ProductDetailsActivity.JavascriptBridge page = (ProductDetailsActivity.JavascriptBridge)
                shadowOf((WebView) activity.findViewById(R.id.webview_description)).getJavascriptInterface("AndroidBridge");
        page.setCustomCTABehaviour("{\"actions\": [{\"call\": \"setCheckoutBehaviourWithAddress\", \"params\": {\"url\": \"https://example.com/address\"}}]}");
        ShadowActivity.IntentForResult login = buyNow(activity);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(201, login.requestCode);
        // The default is true, so false proves the extra was set to false.
        assertFalse("accounts required: no guests", login.intent.getBooleanExtra("is_guest_login", true));
        HashMap<?, ?> hooks = (HashMap<?, ?>) login.intent.getSerializableExtra("hooks");
        // hooks maps each action name to its params, kept as a JSON string.
        assertEquals("https://example.com/address", new JSONObject((String) hooks.get("setCheckoutBehaviourWithAddress")).getString("url"));

        // A customer id is stored before the login result arrives, and the flow then continues to
        // the one-page checkout.
        t.app.getSharedPreferences(Utility.USER_BASIC_DETAILS, 0).edit().putString(Utility.ID, "cust-1").commit();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("login", 10));
        ShadowActivity.IntentForResult onePage = next(activity);
        assertEquals(OnePageCheckoutActivity.class.getName(), onePage.intent.getComponent().getClassName());
        assertEquals(300, onePage.requestCode);
        // The one-page checkout gets 80 as the payment amount.
        assertEquals(80f, onePage.intent.getFloatExtra("payment_amount", 0), 0.001);

        // /api/ requests are counted before the failure result, so the wait below can detect a new
        // one.
        int asked = t.backend.requests("/api/").size();
        shadowOf(activity).receiveResult(onePage.intent, Activity.RESULT_OK, new Intent().putExtra(activity.getString(R.string.tag_checkout_failure), true));
        // A checkout failure result leads the screen to make at least one more backend call.
        TestBackend.await(() -> t.backend.requests("/api/").size() > asked);

        // With accounts disabled in the shop settings, buy now routes to guest login with code
        // 203.
        t.backend.use("shop_settings", "shop_settings_disabled.json");
        ShadowActivity.IntentForResult guest = buyNow(activity);
        assertEquals(GuestLoginActivity.class.getName(), guest.intent.getComponent().getClassName());
        assertEquals(203, guest.requestCode);

        // checkoutVersion is static and shared across tests, so finally resets it to null even if
        // the wait fails.
        ErrorConstants.checkoutVersion = "version_1";
        try {
            activity.findViewById(R.id.rl_cta_secondary).performClick();
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // This route shows a CheckoutDialogFragment instead of starting an activity.
            TestBackend.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CheckoutDialogFragment));
        } finally {
            ErrorConstants.checkoutVersion = null;
        }
    }

    /**
     * Variant 2005 is opened with the quantity selector shown; the stock dialog below reports one
     * left, and one increment raises the quantity to 2.
     */
    @Test
    public void buyNow_moreThanTheStock_showsTheValidationDialog_andNoCheckout() throws Exception {
        t.prefs().edit().putString("tag_analytics_pdpquantity_selector", "{\"show\": true}").commit();
        ProductDetailsActivity activity = open(JACKET, null, "gid://shopify/ProductVariant/2005");
        activity.findViewById(R.id.increment_quantity).performClick();
        activity.findViewById(R.id.rl_cta_secondary).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message ends with the chosen quantity, 2.
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("2"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog replaces the confirmation, which is the stock validation.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("Only 1 of L / Red left", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, t.backend.requests("/checkouts").size());
        // A failed validation leaves no selected item, makes no checkout request and starts no
        // screen.
        assertNull(CartManager.getInstance(t.app).getSelectedItem());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void addToCart_confirmsByTheDisplayConfig_andAVariantInTheCartOpensTheCart() throws Exception {
        // "always" hides the confirmation; after the add the label turns to ace_in_cart, and a
        // second tap opens the cart instead of adding again.
        t.prefs().edit().putString("tag_analytics_pdpconfirmation_popup", "{\"hide\": \"always\"}").commit();
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        activity.findViewById(R.id.rl_cta_add_to_cart).performClick();
        TestBackend.await(() -> activity.getString(R.string.ace_in_cart).equals(text(activity.findViewById(R.id.add_to_cart_text))));
        assertNull("no confirmation", ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.rl_cta_add_to_cart).performClick();
        idle();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), cart.getComponent().getClassName());
        assertEquals("2", new JSONObject(cart.getStringExtra("feature_details")).getString("container_id"));
        // The second tap opened the cart without adding a second item.
        assertEquals(1, CartManager.getInstance(t.app).getCartItems().size());

        // "single_variant" skips the confirmation for this vest, opened with no variant, whose add
        // goes straight through and makes two cart items in all.
        t.prefs().edit().putString("tag_analytics_pdpconfirmation_popup", "{\"hide\": \"single_variant\"}").commit();
        ProductDetailsActivity vest = open("gid://shopify/Product/1003", null, null);
        vest.findViewById(R.id.rl_cta_add_to_cart).performClick();
        TestBackend.await(() -> CartManager.getInstance(t.app).getCartItems().size() == 2);
        assertNull("one variant: no confirmation", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void outOfStockHidden_theInStockVariantOpenedStays_andItsOptionsAreConfirmed() throws Exception {
        // Out-of-stock variants are hidden, while single_variant hiding still lets this product
        // show the confirmation.
        t.prefs().edit().putBoolean("show_out_of_stock_products_pdp", false)
                .putString("tag_analytics_pdpconfirmation_popup", "{\"hide\": \"single_variant\"}").commit();
        ProductDetailsActivity activity = open(JACKET, null, "gid://shopify/ProductVariant/2003");
        assertEquals("$85.00", text(activity.findViewById(R.id.product_price)));
        activity.findViewById(R.id.rl_cta_add_to_cart).performClick();
        idle();
        // The opened variant stays selected: its price is shown and the confirmation names its
        // size.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Size : M"));
    }

    @Test
    public void aCombinationTheProductDoesntSell_cantBeAdded() throws Exception {
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        // Options are picked by their view tags; L with Blue matches no variant, so the label
        // reads outOfStock and the button is disabled.
        activity.findViewById(R.id.ace_options_container).findViewWithTag("L").performClick();
        activity.findViewById(R.id.ace_options_container).findViewWithTag("Blue").performClick();
        assertEquals(activity.getString(R.string.outOfStock), text(activity.findViewById(R.id.add_to_cart_text)));
        assertFalse(activity.findViewById(R.id.rl_cta_add_to_cart).isEnabled());
    }
}
