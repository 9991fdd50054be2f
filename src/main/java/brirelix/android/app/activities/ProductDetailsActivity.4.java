package brirelix.android.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import ecommerce.plobalapps.shopify.network.json.JsonRequest;
import ecommerce.plobalapps.shopify.network.post.JsonPostRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.callbacks.EventListener;
import privaza.android.baselib.helpers.AppSession;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.helpers.ImageLoading;
import privaza.android.baselib.helpers.ProductVariantResolver;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import brirelix.android.app.R;
import brirelix.android.app.helpers.AnalyticsLogger;
import brirelix.android.app.helpers.AppConfigManager;

public class ProductDetailsActivity extends BaseActivity implements EventListener {

    ImageLoading imageLoader;
    JSONObject configJson;
    ProgressBar progressBar;
    private String defaultVariantId;
    private boolean isInitialized;
    private ProductVariantResolver variantResolver;
    private Dialog dialog2;
    /**
     * Section to define Views to be accessed
     */
    private ImageView favouriteImage;
    JSONObject configurationJson;

    /**
     * Section to define variables for logic-related usage
     */
    Context context = null;
    int pageCount = 0;
    int variantIndex = 0;
    String variantId = "";

    ProductModel product = null;
    Variant selectedVariant = null;
    JSONObject buttonConfig;
    JSONObject bannerJson;
    ArrayList<IntegrationsModel> integrations;
    ArrayList<IntegrationsModel> integrations4;

    private Bitmap favouriteOffBitmap = null, favouriteOnBitmap = null;
    private ImageView favouriteIcon = null;

    int quantity = 1;
    private boolean inWishlist = false;
    ArrayList<ProductOptions> productOptions;
    private JSONObject actionsData;

    LinkedHashMap<String, String> customAttributes;
    boolean autoSelectVideo = false;
    String currencyCode = "";
    String sourcePage = "";
    RelativeLayout loadingLayout;

    /**
     * The image pager.
     */
    ViewPager imagePager;

    /**
     * Transformation that blurs a bitmap
     */
    public class BlurTransformation implements c.f.a.S {

        /**
         * The render script.
         */
        private RenderScript renderScript;

        /**
         * Instantiates a new blur transformation.
         *
         * @param context the context
         */
        public BlurTransformation(Context context) {
            // One RenderScript context per transformation, reused by every blur call on it.
            renderScript = RenderScript.create(context);
        }

        /**
         * Blurs a mutable ARGB_8888 copy of the input. That 4-byte-per-pixel format matches the
         * U8_4 element the blur script is created with. Radius 25 is the largest value
         * ScriptIntrinsicBlur accepts.
         */
        @Override
        public final Bitmap a(Bitmap bitmap) {

            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Allocate memory for Renderscript to work with
            Allocation input =

                    Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl
                            .MIPMAP_FULL, Allocation.USAGE_SHARED);

            // The output gets its own allocation of the same type, so the blur reads from input
            // and writes to output. The result is copied back over the pixels input was built from
            // only after forEach has run.
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);
            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25);
            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);
            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);
            // The source bitmap is recycled here, so callers must not use it after this returns.
            // Only the returned copy stays valid.
            bitmap.recycle();

            return blurredBitmap;

        }

        @Override
        public final String a() {
            // The same string for every instance and every input bitmap.
            return "blur";
        }
    }

    private void bindVariantInfo() {
        TextView barcodeTextView = (TextView) findViewById(R.id.textViewProductBarcode);
        TextView vendorTextView = (TextView) findViewById(R.id.textViewProductVendor);
        TextView productTypeTextView = (TextView) findViewById(R.id.textViewProductType);
        TextView productSkuTextView = (TextView) findViewById(R.id.textViewProductSKU);
        TextView productStatusTextView = (TextView) findViewById(R.id.textViewProductStatus);
        RelativeLayout layoutBar = (RelativeLayout) findViewById(R.id.bottom_product_text);
        ImageView imageViewDivider = (ImageView) findViewById(R.id.img_view_divider_1);
        // Layout config is applied before any text is bound.
        applyLayoutConfig(layoutBar, imageViewDivider);
        if (selectedVariant != null && !TextUtils.isEmpty(selectedVariant.getBarcode())) {
            barcodeTextView.setText(String.format("%s %s", getString(R.string.product_barcode), selectedVariant.getBarcode()));
        } else {
            // With no selected variant, or an empty variant barcode, the product id is shown under
            // the barcode label. product must be non-null.
            barcodeTextView.setText(String.format("%s %s", getString(R.string.product_barcode), product.getProduct_id()));
        }
        if (!TextUtils.isEmpty(product.getVendor())) {
            vendorTextView.setText(String.format("%s %s", getString(R.string.product_vendor), product.getVendor()));
        } else {
            vendorTextView.setVisibility(View.GONE);
        }

        // SKU and type rows are always hidden, whatever the variant holds.
        productSkuTextView.setVisibility(View.GONE);
        productTypeTextView.setVisibility(View.GONE);

    }

    /**
     * Method to bind the product title.
     */
    final void bindTitle() {

        TextView title_textView = (TextView) findViewById(R.id.text_view_product_title);

        String title_to_bind = product.getTitle();
        // The translated title is used only when languages are enabled, the language call has
        // completed and the translation is non-empty. Otherwise the product title is used.
        if (AppSession.LanguageFlags.languageEnabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_title)) {
            title_to_bind = product.product_selected_lang_title;
        }
        if (!TextUtils.isEmpty(title_to_bind)) {
            // The title is parsed as HTML, so tags and entities are rendered rather than shown.
            title_textView.setText(Html.fromHtml(title_to_bind));
        } else {
            title_textView.setText("");
        }
        if (bannerJson != null && bannerJson.has("position")) {
            try {
                String position = bannerJson.getString("position");
                if (position.equals("center")) {
                    // This mutates the existing layout params. Nothing here re-adds
                    // ALIGN_PARENT_START, so once centred the title stays centred for the life of
                    // the view.
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) title_textView.getLayoutParams();
                    param.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    title_textView.setLayoutParams(param);
                    title_textView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each action counts only if params.with_customer_details is present. With customer details,
     * with_cart_details true buys now directly. With customer details and with_cart_details false,
     * the cart item properties from params.data are copied first. With customer details and no
     * with_cart_details key, nothing happens. Without customer details, true POSTs customer and
     * product JSON to params.url, and false sends params.data to params.url. Any exception stops
     * the remaining actions silently.
     */
    final void handleActions() {
        try {
            if (actionsData != null && actionsData.has("actions")) {
                JSONArray actions = actionsData.getJSONArray("actions");
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject jsonObject = actions.getJSONObject(i);
                    if (jsonObject.has("params")) {
                        JSONObject params = jsonObject.getJSONObject("params");
                        if (params.has("with_customer_details")) {

                            boolean with_customer_details = params.getBoolean("with_customer_details");
                            if (with_customer_details) {
                                if (params.has("with_cart_details")) {
                                    boolean with_cart_details = params.getBoolean("with_cart_details");
                                    if (with_cart_details) {
                                        startBuyNow(false);
                                    } else {
                                        if (params.has("data")) {
                                            JSONObject data = params.getJSONObject("data");
                                            if (data.has("json_data")) {
                                                JSONObject json_data = data.getJSONObject("json_data");
                                                if (json_data.has("cart")) {
                                                    JSONObject cart = json_data.getJSONObject("cart");
                                                    JSONArray items = cart.getJSONArray("items");
                                                    for (int k = 0; k < items.length(); k++) {
                                                        JSONObject cartItem = items.getJSONObject(k);
                                                        if (cartItem.has("properties")) {
                                                            JSONObject properties = cartItem.getJSONObject("properties");
                                                            Iterator<String> keySetIterator = properties.keys();

                                                            while (keySetIterator.hasNext()) {
                                                                String key = keySetIterator.next();

                                                                try {
                                                                    String value = properties.getString(key);
                                                                    // Properties from all cart items go into one map, so
                                                                    // a key repeated in a later item overwrites the
                                                                    // earlier value. A value that cannot be read as a
                                                                    // string is skipped. customAttributes must be
                                                                    // non-null here.
                                                                    customAttributes.put(key, value);
                                                                } catch (Exception e) {
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // This runs even when data, json_data or cart is absent,
                                        // with customAttributes left as they were.
                                        startBuyNow(false);
                                    }
                                }
                            } else {
                                if (params.has("with_cart_details")) {
                                    boolean with_cart_details = params.getBoolean("with_cart_details");
                                    if (with_cart_details) {
                                        final AppConfigManager appManager = AppConfigManager.getInstance();
                                        JSONObject jsonObject1 = appManager.buildCustomerJson(getApplicationContext(), (AddressModel) null);

                                        // If building the product JSON throws, the POST still goes
                                        // out without the cart field.
                                        try {
                                            jsonObject1.put("screen", "pdp");
                                            jsonObject1.put("cart", appManager.buildProductJson(getApplicationContext(), product, selectedVariant, quantity, customAttributes));

                                        } catch (Exception e) {

                                        }
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        // Colour 0 is fully transparent, so the overlay shows
                                        // progress without hiding the page.
                                        loadingLayout.setBackgroundColor(0);
                                        new JsonPostRequest(params.getString("url"), jsonObject1).createObservable()
                                                .a(f.b.a.b.b_2.a()).b(f.b.i.b_2.c()).a(new PostResponseListener(this));
                                    } else {
                                        JSONObject json_data = params.getJSONObject("data");
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(0);
                                        JSONObject headers = new JSONObject();
                                        try {
                                            headers.put("Version-No", String.valueOf(44));
                                        } catch (Exception ignored) {

                                        }
                                        new JsonRequest(params.getString("url"), json_data, headers).createObservable()
                                                .a(f.b.a.b.b_2.a()).b(f.b.i.b_2.c()).a(new JsonResponseListener(this));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void showFetchFailedDialog() {
        AnalyticsLogger.log("PDPg-productDetailsFetchFails");
        String productFetchFail = getResources().getString(R.string.product_fetch_fail);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(productFetchFail)
                .setPositiveButton(getString(R.string.tryagain), new RetryFetchListener(this))
                .setNegativeButton(getString(R.string.btn_close), new CloseDialogListener(this));

        AlertDialog actualDialog = builder.create();
        // Not cancelable, so back or an outside tap cannot dismiss it. The user must pick retry or
        // close.
        actualDialog.setCancelable(false);
        actualDialog.show();

    }

    private void updateFavouriteIcon() {
        int wishlistItemIndex = imageLoader.indexOfProduct(product);
        Bitmap favouriteBitmap;
        // -1 from the lookup means the product is not in the wishlist. Both icons always get the
        // same bitmap.
        if (wishlistItemIndex != -1) {
            inWishlist = true;
            favouriteBitmap = favouriteOnBitmap;
        } else {
            inWishlist = false;
            favouriteBitmap = favouriteOffBitmap;
        }
        favouriteIcon.setImageBitmap(favouriteBitmap);
        favouriteImage.setImageBitmap(favouriteBitmap);

    }

    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {
        int selectedIndex = 0;
        Context context;
        ArrayList<String> items;

        /**
         * Instantiates a new string list adapter.
         *
         * @param context          the context
         * @param items            the items
         * @param newSelectedIndex the new selected index
         */
        public StringListAdapter(Context context, ArrayList<String> items, int newSelectedIndex) {
            this.context = context;
            this.items = items;
            selectedIndex = newSelectedIndex;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.textView.setText(items.get(position));

            // The position is captured at bind time, so the adapter must be notified when items
            // change, or clicks report stale positions.
            holder.itemView.setOnClickListener(new ItemClickListener(this, position));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot must be false, because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_option_dialog_item, parent
                    , false);
            return new ItemViewHolder(view);
        }

        /**
         * Holder for a single option row.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * The text view.
             */
            TextView textView;

            /**
             * Instantiates a new item view holder.
             *
             * @param itemView the itemView
             */
            ItemViewHolder(View itemView) {
                super(itemView);

                textView = (TextView) itemView.findViewById(R.id.text_view_option);
            }

        }
    }

    final void handleButtonClick() {

        try {
            String behaviour = "";
            String id = "";
            if (buttonConfig != null) {
                if (buttonConfig.has("behaviour")) {
                    behaviour = buttonConfig.getString("behaviour");
                }
                if (buttonConfig.has("id")) {
                    id = buttonConfig.getString("id");
                }
            }
            if (TextUtils.isEmpty(behaviour)) {
                // With no behaviour configured, the click falls back to the variant check using
                // the current quantity.
                checkVariantAndProceed(quantity);
            } else {
                if (behaviour.equalsIgnoreCase("buy_now")) {
                    addVariantToCart(quantity, true, true);
                } else if (behaviour.equalsIgnoreCase("add_to_cart")) {
                    addToCart();
                } else if (behaviour.equalsIgnoreCase("call_js_function")) {
                    // Ids are matched case-insensitively. An unknown behaviour string does nothing
                    // here and only reaches the logging below.
                    if (integrations4.size() > 0 && !TextUtils.isEmpty(id)) {
                        for (int i = 0; i < integrations4.size(); i++) {
                            IntegrationsModel integrationModel = integrations4.get(i);
                            if (id.equalsIgnoreCase(integrationModel.getIntegration_id())) {
                                try {

                                     /* Handling for EVENT_ONCLICK*/
                                    AppConfigManager app_manager = AppConfigManager.getInstance();

                                    JSONObject jsonObject1;
                                    if (SDKUtility.getCustomer() != null) {
                                        AddressModel address = SDKUtility.getCustomer().defaultAddress;
                                        jsonObject1 = app_manager.buildCustomerJson(this.getApplicationContext(), address);
                                    } else {
                                        jsonObject1 = app_manager.buildCustomerJson(this.getApplicationContext(), (AddressModel) null);
                                    }
                                    JSONObject json_final = new JSONObject();

                                    AppConfigManager appConfigManager = AppConfigManager.getInstance();

                                    jsonObject1.put("x-plobal-shop-url", AppSession.config.getMyshopify_domain());
                                    jsonObject1.put("screen", "pdp");
                                    jsonObject1.put("event", "onload");
                                    jsonObject1.put("pdp", appConfigManager.buildProductJson(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
                                    try {
                                        ArrayList<ShoppingCartItem> shoppingCartItems = getCartItems();

                                        jsonObject1.put("cart", appConfigManager.buildCartJson(getApplicationContext(), shoppingCartItems, integrations));
                                    } catch (Exception ignored) {
                                    }
                                    if (!TextUtils.isEmpty(integrationModel.getIntegration_id())) {
                                        jsonObject1.put("element_id", integrationModel.getIntegration_id());
                                    }

                                    json_final.put("json_data", jsonObject1);

                                    if (actionsData != null) {
                                        JSONArray actions = actionsData.getJSONArray("actions");
                                        if (actions != null) {
                                            if (actions.length() > 0) {
                                                // Only the first action's "call" is run. A missing
                                                // "actions" array throws and lands in the catch
                                                // below, which only prints the trace.
                                                JSONObject onClickAction = actions.getJSONObject(0);
                                                String value = onClickAction.getString("call");

                                                if (!TextUtils.isEmpty(value)) {
                                                    if (integrationModel.getDetailsObject() instanceof View) {
                                                        View mainLayout = (View) integrationModel.getDetailsObject();
                                                        // The integration's details object must be a View
                                                        // whose layout holds webViewIntegration2, or nothing
                                                        // is evaluated.
                                                        final WebView mWebView = (WebView) mainLayout.findViewById(R.id.webViewIntegration2);
                                                        // Every "all_data" in the call string becomes the
                                                        // full request JSON, and every "javascript:" is
                                                        // stripped, because evaluateJavascript takes plain
                                                        // script. For example, "javascript:cb(all_data)"
                                                        // becomes "cb({"json_data":{...}})".
                                                        value = value.replace("all_data", json_final.toString());
                                                        value = value.replace("javascript:", "");

                                                        mWebView.evaluateJavascript(value, new EvaluateJsCallback(this));

                                                    }
                                                }
                                            }
                                        }
                                    }
                                    /* completion of code for EVENT_ONCLICK*/
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // This runs for every integration in the loop, matched or not, so the
                            // loading overlay is hidden even when no id matched.
                            loadingLayout.setVisibility(View.GONE);

                        }
                    }
                }

            }
            // Logging needs a non-null title. Any exception above also returns before anything is
            // logged.
            if (buttonConfig == null || buttonConfig.isNull("title")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            String element_id = "";
            if (!buttonConfig.isNull("element_id")) {
                element_id = buttonConfig.getString("element_id");
            }
            // A logging failure is swallowed so it cannot affect the click.
            logProductEvent(buttonConfig.getString("title"), element_id);
        } catch (Exception exception) {

        }

    }

    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Only one chooser request is held at a time. A pending one is answered with null
            // first, so the WebView is not left waiting on a callback that would never be invoked.
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }

            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            // Returning true takes ownership of the stored callback. A later path must call
            // onReceiveValue on it, with null on cancel, or the WebView will not open another
            // chooser.
            return true;
        }
    }

    private void showFileBrowserDialog() {
        try {
            String fileBrowser;
            // A new dialog replaces dialog2 on every call. Setup errors are swallowed and no
            // dialog is shown.
            dialog2 = new Dialog(this);
            dialog2.requestWindowFeature(1);
            dialog2.setContentView(R.layout.file_browser_dialog);
            RelativeLayout click_file_browser = (RelativeLayout) dialog2.findViewById(R.id.click_file_browser);
            RelativeLayout click_gallery = (RelativeLayout) dialog2.findViewById(R.id.click_gallery);
            TextView tv_title = (TextView) dialog2.findViewById(R.id.title_dialog);

            fileBrowser = getString(R.string.file_browser);
            tv_title.setText(fileBrowser);

            click_file_browser.setOnClickListener(new FileBrowserClickListener(this));
            click_gallery.setOnClickListener(new GalleryClickListener(this));
            dialog2.setOnCancelListener(new DialogCancelListener(this));
            dialog2.show();

        } catch (Exception e) {
            e.getMessage();
        }

    }

    private void trackPageView() {
        try {
            JSONObject eventJsonObject = new JSONObject();
            String PDP = getString(R.string.tag_analytics_pdp);
            eventJsonObject.put(getString(R.string.tag_analytics_feature_name), PDP);
            eventJsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackEvent(macros, eventJsonObject);
        } catch (Exception e) {
            // Analytics failures are reported, never thrown to the caller.
            new ErrorReportTask(ProductDetailsActivity.this, e, AppSession.config.getApp_id(), "", ProductDetailsActivity.class.getSimpleName()).execute();
        }

    }

    private void addToCart() {
        try {
            if (checkErrors()) {
                // -1 means no option is left unselected. Any other value is the index of the
                // option the user still has to pick.
                int selected_index = findSelectedVariantIndex();
                if (selected_index == -1) {
                    JSONObject product_json;
                    String variant_id = "";
                    if (configurationJson != null && !configurationJson.isNull("product")) {
                        product_json = configurationJson.getJSONObject("product");
                        if (!product_json.isNull("selected_variant")) {
                            variant_id = product_json.getString("selected_variant");
                        }
                    }
                    if (TextUtils.isEmpty(variant_id)) {
                        addVariantToCart(quantity, false, true);
                    } else {
                        // When the configuration names a selected_variant, the cart item is built
                        // from the configuration's product JSON, not from the product field. The
                        // local variable shadows that field.
                        product_json = configurationJson.getJSONObject("product");
                        ShopDataHelper shopDataHelper = new ShopDataHelper(context);
                        Utility utility = Utility.getInstance(context);
                        ProductModel product = shopDataHelper.parseProduct(product_json, "", false);
                        Variant variant = utility.getVariantByVariantId(variant_id, product.getVariantList());

                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                        shoppingCartItem.setProduct(product);
                        shoppingCartItem.setQuantity(quantity);
                        shoppingCartItem.setVariantIndex(variant.getPosition());
                        shoppingCartItem.setVariant_id(variant_id);
                        // An empty attribute map is left off the cart item.
                        if (customAttributes.size() > 0) {
                            shoppingCartItem.setCustomAttributes(customAttributes);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        if (TextUtils.isEmpty(sourcePage)) {
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                        } else {
                            bundle.putString("SOURCE PAGE", sourcePage);
                        }
                        if (!TextUtils.isEmpty(currencyCode)) {
                            bundle.putString("SOURCE", currencyCode);
                        }
                        bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                        bundle.putBoolean("is_added_to_cart", false);
                        sendToService(9, bundle);

                    }
                } else {

                    String product_title = "Product";
                    // Falls back to "Product" when the index is past the end of the option list.
                    if (productOptions.size() > selected_index) {
                        product_title = productOptions.get(selected_index).getName();
                    }
                    Toast t = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + product_title, Toast.LENGTH_SHORT);
                    // The offset is the action bar height plus 20 raw pixels, not dp. If the
                    // height resolves to 168 px, the toast sits 188 px below the top.
                    int toastYOffset = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + 20;
                    t.setGravity(Gravity.TOP | Gravity.CENTER, 0, toastYOffset);
                    t.show();
                }
            }
            // Logged whether or not checkErrors passed, using the variantId field rather than the
            // variant just added.
            AnalyticsLogger.log("PDPg-AddToCartClickListener-onClick-variant-id-" + variantId);
        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.errorTitle, ErrorConstants.errorMessage, ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Method to change the image on variant selection.
     */
    private void changeImageOnVariantSelection() {
        AnalyticsLogger.log("PDPg-changeImageOnVarientSelection");

        // With no variants, selectedVariant becomes null and the rest of the method is skipped,
        // including the variant_change event.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantResolver.resolveVariant(product, variantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            boolean isVideoSet = false;
            // Auto-selecting a video applies only when autoSelectVideo is set and configJson is
            // null. The first pass looks for video or youtube media whose image id equals
            // variantId.
            if (autoSelectVideo && configJson == null) {
                ArrayList<ImageInfo> imageInfos = product.getImageInfoList();
                int index_of_video = -1;
                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageInfo imageInfo = imageInfos.get(i);
                    if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("video") || imageInfo.getType().equals("youtube"))) {
                        if (variantId.equalsIgnoreCase(imageInfo.getImageId())) {
                            index_of_video = i;
                            break;
                        }
                    }
                }
                // The fallback runs only for the default variant and picks the first video entry
                // with image id "0". A null defaultVariantId never matches.
                if (index_of_video == -1 && selectedVariant.getVariants_Id().equals(defaultVariantId)) {
                    for (int j = 0; j < imageInfos.size(); j++) {
                        ImageInfo imageInfo = imageInfos.get(j);
                        if (!TextUtils.isEmpty(imageInfo.getType()) && (imageInfo.getType().equals("video") || imageInfo.getType().equals("youtube"))) {
                            if (imageInfo.getImageId().equals("0")) {
                                index_of_video = j;
                                break;
                            }
                        }
                    }
                }

                if (index_of_video != -1) {
                    imagePager.setCurrentItem(index_of_video);
                    isVideoSet = true;
                }
            }

            if (!isVideoSet) {
                // Moves the pager to the product image whose id matches the variant's first image,
                // compared case-insensitively. No match leaves the pager where it was.
                if (configJson == null) {
                    ArrayList<ImageInfo> imageInfos = selectedVariant.getImageInfoArrayList();
                    if (imageInfos != null && imageInfos.size() > 0) {
                        String imageId = imageInfos.get(0).getImageId();

                        ArrayList<ImageInfo> image_List = product.getImageInfoList();
                        int index = -1;
                        for (int i = 0; i < image_List.size(); i++) {
                            if (imageId.equalsIgnoreCase(image_List.get(i).getImageId())) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            imagePager.setCurrentItem(index);
                        }
                    }
                } else {
                    // With a configuration present, the gallery is rebuilt instead, and thumbnails
                    // are set up after it.
                    setupImageGallery();
                    setupThumbnails();
                }

            }
            logEvent("variant_change");

        }
    }

}
