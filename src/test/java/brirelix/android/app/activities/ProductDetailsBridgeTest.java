/*
 * Drives the product page's JavaScript bridge the way a page script would, from a separate thread,
 * and checks what each call changes: the views, the cart, the checkout request and the screens the
 * activity starts. Each test opens a product through the base class's open and fetches the bridge
 * registered on the description WebView. It runs a call with js, which waits for the main looper
 * before any assertion. The upload test chains several steps so the page's callback is answered
 * once per pick: the chrome client's file chooser, the upload dialog, a permission result
 * delivered by reflection and an activity result. Cart contents, preferences and recorded backend
 * requests all come from the shared fixture t.
 */
package brirelix.android.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import privaza.android.baselib.helper.CartManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The description page's JavaScript bridge (AndroidBridge), called as WebView calls it: on its own thread. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsBridgeTest extends ProductPageTestBase {

    /**
     * Lets a bridge call throw checked exceptions, so js can catch them on the worker thread and
     * rethrow them on the test thread.
     */
    interface Call {
        void run(ProductDetailsActivity.JavascriptBridge bridge) throws Exception;
    }

    /** Calls the bridge of the activity's description page from another thread, then lets the screen run. */
    private static void js(ProductDetailsActivity activity, Call call) throws Exception {
        // The cast fails the test if the object registered under "AndroidBridge" is not the
        // activity's JavascriptBridge.
        ProductDetailsActivity.JavascriptBridge bridge = (ProductDetailsActivity.JavascriptBridge)
                shadowOf((WebView) activity.findViewById(R.id.webview_description)).getJavascriptInterface("AndroidBridge");
        // One-slot array because the lambda can only capture effectively final locals; the worker
        // writes the failure here and the test thread reads it after join.
        Exception[] failed = new Exception[1];
        // The call runs off the main thread, as a script call does, so any work the bridge must do
        // on the UI thread has to be posted rather than done inline.
        Thread javaBridge = new Thread(() -> {
            try {
                call.run(bridge);
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "JavaBridge");
        javaBridge.start();
        // Joining before idle matters: whatever the bridge posts to the main looper exists only
        // once the call has returned, so idling earlier could leave it unrun.
        javaBridge.join();
        // Rethrows so an assertion or exception raised inside the bridge fails the test instead of
        // dying with the worker thread.
        if (failed[0] != null) throw failed[0];
        // Runs the posted UI work so the assertions after js see the updated views.
        idle();
    }

    @Test
    public void ctaAndAttributes_aPageSetsTheButtonAndItsBehaviour_andTheAttributesGoWithTheCartAndCheckout() throws Exception {
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        js(activity, b -> b.setCustomCTA("{\"label\": \"Add with engraving\"}"));
        assertEquals("Add with engraving", text(activity.findViewById(R.id.add_to_cart_text)));
        // An empty reset puts the string resource addtocart back as the button label.
        js(activity, b -> b.resetCTA(""));
        assertEquals(activity.getString(R.string.addtocart), text(activity.findViewById(R.id.add_to_cart_text)));

        js(activity, b -> b.addLineItemProperty("{\"engraving\": \"AL\", \"wrap\": \"no\"}"));
        js(activity, b -> b.removeLineItemProperty("wrap"));
        // A false validation for an id stores its message, and the next add to cart shows that
        // message as a toast instead of the confirmation dialog.
        js(activity, b -> b.validateData("{\"valid\": false, \"id\": \"engraving\", \"message\": \"Engraving: 3 letters at most\"}"));
        activity.findViewById(R.id.rl_cta_add_to_cart).performClick();
        idle();
        assertEquals("Engraving: 3 letters at most", ShadowToast.getTextOfLatestToast());
        // A null latest dialog proves the confirmation was never built, not just hidden.
        assertNull("blocked: no confirmation", ShadowAlertDialog.getLatestAlertDialog());
        js(activity, b -> b.validateData("{\"valid\": true, \"id\": \"engraving\"}"));
        // The quantity arrives as the string "2", yet the cart item reports the integer 2.
        js(activity, b -> b.setQuantity("{\"quantity\": \"2\"}"));
        activity.findViewById(R.id.rl_cta_add_to_cart).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Adding goes through the backend asynchronously, so the test polls the cart instead of
        // idling once.
        TestBackend.await(() -> CartManager.getInstance(t.app).getCartItems().size() == 1);
        assertEquals(2, CartManager.getInstance(t.app).getCartItems().get(0).getQuantity());
        // "wrap" was removed before the add, so only engraving reaches the item's custom
        // attributes.
        assertEquals("{engraving=AL}", CartManager.getInstance(t.app).getCartItems().get(0).getCustomAttributes().toString());

        js(activity, b -> b.addOrderAttributeProperty("{\"gift\": \"yes\", \"note\": \"none\"}"));
        js(activity, b -> b.removeOrderAttributeProperty("note"));
        // The buy_now behaviour hides the add to cart button and shows the bottom bar with the
        // page's title.
        js(activity, b -> b.setBuyNowBehaviour("{\"title\": \"Buy it now\", \"behaviour\": \"buy_now\", \"theme\": \"solid\"}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_cta_add_to_cart).getVisibility());
        assertEquals("Buy it now", text(activity.findViewById(R.id.bottom_bar_text)));
        activity.findViewById(R.id.bottom_bar).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The checkout screen starts only after the /checkouts request, so its appearance means
        // the request has been recorded.
        TestBackend.await(() -> shadowOf(activity).getNextStartedActivityForResult() != null);
        JsonObject checkout = t.backend.requests("/checkouts").get(0).json().getAsJsonObject();
        // "note" was removed, so only gift reaches the checkout attributes, while the line keeps
        // quantity 2 and the engraving property from the cart.
        assertEquals("{\"gift\":\"yes\"}", checkout.get("attributes").toString());
        JsonObject line = checkout.getAsJsonArray("line_items").get(0).getAsJsonObject();
        assertEquals(2, line.get("quantity").getAsInt());
        assertEquals("{\"engraving\":\"AL\"}", line.get("properties").toString());
    }

    /**
     * Each redirectTo feature id, openURLNew type and openAR call should start its own screen or
     * fragment; the intents are taken in order with getNextStartedActivity.
     */
    @Test
    public void redirectsLinksAndAr_openTheirScreens() throws Exception {
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        ShadowActivity screen = shadowOf(activity);
        js(activity, b -> b.redirectTo("{\"app_feature_id\": \"loginscreen\"}"));
        Intent login = screen.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFromPlaceOrder", false));
        js(activity, b -> b.redirectTo("{\"app_feature_id\": \"registerscreen\"}"));
        Intent register = screen.getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), register.getComponent().getClassName());
        // Masking checks this flag alone, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, register.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        js(activity, b -> b.openURLNew("{\"type\": \"browser\", \"url\": \"https://example.com/care\"}"));
        Intent browser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/care", browser.getDataString());
        js(activity, b -> b.openURLNew("{\"type\": \"in_app\", \"url\": \"https://example.com/care\", \"title\": \"Care\"}"));
        // feature_details is a JSON string; the in-app page's URL sits under
        // elements_json.webview_url.
        JSONObject inApp = new JSONObject(screen.getNextStartedActivity().getStringExtra("feature_details"));
        assertEquals("4", inApp.getString("container_id"));
        assertEquals("https://example.com/care", inApp.getJSONObject("elements_json").getString("webview_url"));
        js(activity, b -> b.openURLNew("{\"type\": \"dialog\", \"url\": \"https://example.com/chart.png\"}"));
        // The dialog type starts no activity; it adds a fragment tagged "image".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("image"));

        js(activity, b -> b.openAR("https://example.com/jacket.glb"));
        Intent ar = screen.getNextStartedActivity();
        // The model URL is appended unencoded after file=, and the intent is bound to a single
        // package.
        assertEquals("https://arvr.google.com/scene-viewer/1.0?file=https://example.com/jacket.glb", ar.getDataString());
        assertEquals("com.google.android.googlequicksearchbox", ar.getPackage());

        // Kept last because it finishes the activity that the earlier calls needed.
        js(activity, b -> b.redirectTo("{\"app_feature_id\": \"previousmenu\"}"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getDataInit_answersTheQuantityLimitPage_withTheProduct() throws Exception {
        // The quantity_limit web view is configured through preferences before open, which reads
        // them; commit rather than apply makes the write synchronous.
        t.prefs().edit().putString("tag_analytics_pdpscripts", "{\"webviews\": [{\"show\": true, \"id\": \"quantity_limit\", \"link\": \""
                + t.backend.url() + "widgets/quantity\", \"position\": \"below_options\", \"display\": \"inline\"}]}").commit();
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        // The configured web view is inflated as the first child of below_options_container, and
        // its WebView has the id webview.
        WebView page = ((ViewGroup) activity.findViewById(R.id.below_options_container)).getChildAt(0).findViewById(R.id.webview);
        // getData is called on the description page's bridge, but the answer is evaluated in the
        // quantity_limit page.
        js(activity, b -> b.getData("{\"type\": \"init\", \"callback\": \"onInit\"}"));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The answer has the shape onInit("init",{"json_data":{...}}): the callback name, the
        // quoted type, then one JSON object.
        assertTrue(script, script.startsWith("onInit(\"init\",{\"json_data\":"));
        // Cutting the onInit("init", prefix and the final ")" leaves exactly the JSON argument.
        JSONObject data = new JSONObject(script.substring("onInit(\"init\",".length(), script.length() - 1)).getJSONObject("json_data");
        assertEquals("quantity_limit", data.getString("element_id"));
        // The page receives the variant the product was opened with.
        assertEquals(S_RED, data.getJSONObject("pdp").getString("selected_variant_id"));
    }

    /** A link as the page's web view hands it over: one on the page's site stays, another site's opens outside the app. */
    private static void keepsToItsSite(ProductDetailsActivity activity, WebView page, String ownLink) {
        // Calls the client's override directly, as the WebView does for each navigation.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // false means the WebView loads the link itself.
        assertFalse(client.shouldOverrideUrlLoading(page, ownLink));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/offer"));
        // true means the client handled the link by starting an outside view, which is the next
        // started intent.
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/offer", outside.getDataString());
    }

    /**
     * The size chart dialog's web view and the description page both apply the same link rule.
     */
    @Test
    public void pagesWithTheBridge_theSizeChartDialogAndTheDescriptionPage_keepToTheirSite() throws Exception {
        t.prefs().edit().putString("tag_analytics_pdpsize_chart", "{\"show\": true, \"link\": \"" + t.backend.url() + "widgets/size-chart\", \"position\": \"below_options\"}").commit();
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        activity.findViewById(R.id.size_chart).performClick();
        // The own link is the configured size chart link plus a query, still on the backend's
        // site.
        keepsToItsSite(activity, ShadowDialog.getLatestDialog().findViewById(R.id.dialogWebView), t.backend.url() + "widgets/size-chart?unit=cm");

        // Opened by the handle "canvas-tote" instead of an id; its description page loads from the
        // backend's pages path.
        ProductDetailsActivity tote = open(null, "canvas-tote", null);
        WebView description = tote.findViewById(R.id.webview_description);
        // The link check runs only after the description has loaded a URL.
        TestBackend.await(() -> shadowOf(description).getLastLoadedUrl() != null);
        keepsToItsSite(tote, description, t.backend.url() + "pages/canvas-tote-care");
    }

    /** A callback the page's file input hands over; remembers what it was answered. */
    static class Answers implements ValueCallback<Uri[]> {
        /**
         * One entry per answer; an entry may be null, which tells the page nothing was picked.
         */
        final List<Uri[]> values = new ArrayList<>();

        @Override
        public void onReceiveValue(Uri[] value) {
            values.add(value);
        }
    }

    /** The system's answer to the screen's permission request (its permissions and results; none when cancelled). */
    private static void answer(Activity activity, int requestCode, String[] permissions, int[] results) throws Exception {
        // dispatchRequestPermissionsResult is not public, so reflection reaches it; it takes the
        // request code and an intent that carries the names and results under the platform's
        // extras.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, requestCode, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The page's file input asks, and its script opens the upload dialog. */
    private static Answers choose(ProductDetailsActivity activity) throws Exception {
        WebView description = activity.findViewById(R.id.webview_description);
        Answers answers = new Answers();
        // The callback is handed over first, as the file input would do, so the dialog that
        // openFileChooser shows has a pending callback to answer.
        shadowOf(description).getWebChromeClient().onShowFileChooser(description, answers, null);
        js(activity, ProductDetailsActivity.JavascriptBridge::openFileChooser);
        return answers;
    }

    /**
     * Five rounds, each with a fresh callback: a browser pick that is granted, a camera capture
     * that is granted, a browser pick that is granted then cancelled, a camera that is denied, and
     * a browser request that is dismissed; each checks the answer its callback got.
     */
    @Test
    public void fileUpload_browserOrCamera_afterThePermission_handsTheFilesBack_andEveryOtherEndAnswersThePage() throws Exception {
        ProductDetailsActivity activity = open(JACKET, null, S_RED);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE}, camera = {Manifest.permission.CAMERA};
        int[] granted = {PackageManager.PERMISSION_GRANTED}, denied = {PackageManager.PERMISSION_DENIED};

        Answers files = choose(activity);
        Dialog upload = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_browser), text(upload.findViewById(R.id.title_dialog)));
        // The file browser asks for storage permission before any picker starts.
        upload.findViewById(R.id.click_file_browser).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is answered under the code the file browser's request used here, 4, with the
        // permission granted.
        answer(activity, 4, storage, granted);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The picker starts for a result with code 402 and wraps a GET_CONTENT intent inside a
        // chooser as EXTRA_INTENT.
        assertEquals(402, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(6, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);
        Uri invoice = Uri.parse("content://files/invoice.pdf");
        // The returned data URI goes back to the page as a one-element array, and the upload
        // dialog closes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(invoice));
        assertArrayEquals(new Uri[]{invoice}, files.values.get(0));
        assertTrue(!upload.isShowing());

        Answers photo = choose(activity);
        // The click_gallery button leads to the camera permission and a capture intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.click_gallery).performClick();
        answer(activity, 2, camera, granted);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture result carries a 4x4 bitmap under "data"; the page is answered with a file
        // URI whose path ends in .jpg.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals("file", photo.values.get(0)[0].getScheme());
        assertTrue(photo.values.get(0)[0].getPath().endsWith(".jpg"));

        Answers cancelled = choose(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.click_file_browser).performClick();
        answer(activity, 4, storage, granted);
        // A cancelled result with no data still answers the callback, with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Exactly one answer, so the callback is not left pending and is not answered twice.
        assertEquals("a cancelled pick is answered", 1, cancelled.values.size());
        assertNull(cancelled.values.get(0));

        Answers refused = choose(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.click_gallery).performClick();
        // A denied camera starts no capture; the page gets null and the user gets a toast.
        answer(activity, 2, camera, denied);
        assertNull(refused.values.get(0));
        assertEquals(activity.getString(R.string.no_file_browser_permission), ShadowToast.getTextOfLatestToast());

        Answers dismissed = choose(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.click_file_browser).performClick();
        // Empty name and result arrays are what a dismissed permission request delivers.
        answer(activity, 4, new String[0], new int[0]);
        assertNull("a cancelled permission request is answered", dismissed.values.get(0));
    }
}
