package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import ecommerce.plobalapps.shopify.api.ProductDetailsTask;
import ecommerce.plobalapps.shopify.api.cart.CartManager;
import ecommerce.plobalapps.shopify.api.related.RelatedProductsTask;
import org.json.JSONObject;
import privaza.android.baselib.interfaces.EventListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppSession;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.ProductVariantResolver;
import brirelix.android.app.R;
import brirelix.android.app.helpers.AppConfigManager;

/**
 * this class is used to represent the details of product
 */
public class ProductDetailsActivity extends BaseActivity implements EventListener {

    PageIndicator pageIndicator;
    ViewPager viewPager;
    private ProductVariantResolver variantResolver;
    private WebView descriptionWebView;
    private RatingBar ratingBar;
    private TextView ratingCountText;
    private String defaultVariantId;
    ArrayList<String> integrationIds;
    int variantIndex = 0;
    String variantId = "";
    ProductModel product = null;
    Variant selectedVariant = null;
    int quantity = 1;

    Context context = null;
    private Bitmap favouriteOnBitmap = null;
    private LayoutInflater inflater;

    LinearLayout footerLayout;
    private LinearLayout belowOptionsContainer;
    private LinearLayout belowImagesContainer;
    private LinearLayout belowGalleryContainer;
    private LinearLayout belowHeaderContainer;
    LinearLayout defaultContainer;
    private RelativeLayout bannerLayout;
    private ProgressBar loadingBar;

    private boolean isPaused = false;
    boolean showOutOfStock = true;

    String currencyCode = "";
    String sourcePage = "";

    AppConfigManager dataBuilder;
    JSONObject appConfigJson;
    JSONObject configJson;

    RelativeLayout loadingLayout;

    public class BlurTransformation implements c.f.a.S {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap source) {

            Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            source.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    public void addIntegrationViews() {
        try {

            for (int i = 0; i < integrations2.size(); i++) {

                IntegrationsModel integrationsModel = integrations2.get(i);
                View contentView = null;

                switch (integrationsModel.getType()) {
                    case "webview":
                        RelativeLayout integrationWebViewRead = findViewById(R.id.integrationWebViewRead);

                        if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && integrationIds.contains(integrationsModel.getIntegration_id())) {
                            defaultContainer.setVisibility(View.GONE);
                            integrationWebViewRead.setVisibility(View.VISIBLE);
                            integrationWebViewRead.bringToFront();
                        }

                        contentView = inflater.inflate(R.layout.integration_pdp_web_view, null);
                        final ProgressBar loadingObjWebView = (ProgressBar) contentView.findViewById(R.id.webViewLoadingProgressBar);
                        final WebView _WebView = (WebView) contentView.findViewById(R.id.integration_web_view);

                        WebSettings webSettings = _WebView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);


                        _WebView.getSettings().setUserAgentString(_WebView.getSettings().getUserAgentString() + " " + getString(com.mikelau.croperino.R.string.native_useragent));

                        String cachedWebViewContent = "";

                        String version2 = "";

                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version2 = integrationsModel.getVersion();
                        }

                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String integrationId2 = integrationsModel.getIntegration_id();
                            cachedWebViewContent = sharedPreferences.getString("pdp_webviews" + integrationId2 + version2, "");
                        }

                        if (TextUtils.isEmpty(cachedWebViewContent)) {
                            _WebView.loadUrl(integrationsModel.getValue());
                        } else {
                            _WebView.loadDataWithBaseURL(integrationsModel.getValue(), cachedWebViewContent, "text/html; charset=UTF-8", null, null);
                        }

                        ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                        JSONObject responseJson = new JSONObject();
                        if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                            integrations4.add(integrationsModel);
                        }

                        _WebView.setWebViewClient(new IntegrationWebViewClient(this, integrationsModel, integrationWebViewRead, loadingObjWebView, _WebView));
                        _WebView.setWebChromeClient(new FileChooserChromeClient());
                        _WebView.addJavascriptInterface(new JavascriptBridge(this), "AndroidBridge");
                        break;
                    default:
                        break;

                }

                if (contentView != null) {
                    String updatePosition = integrationsModel.getPosition();
                    switch (updatePosition) {
                        case "below_header":
                            integrationsModel.setDetailsObject(contentView);
                            belowHeaderContainer.addView(contentView);
                            break;
                        case "below_image_gallery":
                            integrationsModel.setDetailsObject(contentView);
                            belowGalleryContainer.addView(contentView);
                            break;
                        case "below_images":
                            integrationsModel.setDetailsObject(contentView);
                            belowImagesContainer.addView(contentView);
                            break;
                        case "below_options":
                            integrationsModel.setDetailsObject(contentView);
                            belowOptionsContainer.addView(contentView);
                            break;
                        default:
                            integrationsModel.setDetailsObject(contentView);
                            footerLayout.addView(contentView);
                            break;
                    }

                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    private class DescriptionWebViewClient extends WebViewClient {

        String host;

        DescriptionWebViewClient(String baseHost) {
            host = baseHost;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            loadingBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // links without a host (mailto:, tel:) give a null host
            if (host.equals(uri.getHost())) {
                return false;
            }
            return false;
        }
    }

    /**
     * Method to handle the add to cart response
     *
     * @param message is the response from the end point
     */
    private void handleAddToCartResult(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            loadingLayout.setVisibility(View.GONE);
            loadingLayout.setBackgroundColor(getResources().getColor(com.mikelau.croperino.R.color.pdp_background_color));

            if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getString(com.mikelau.croperino.R.string.add))) {
                if (bundle.containsKey(getString(com.mikelau.croperino.R.string.add))) {

                    String addToCartMsg = bundle.getString(getString(com.mikelau.croperino.R.string.add));

                    showMessage(addToCartMsg);

                    addToCartMsg.contains(context.getString(com.mikelau.croperino.R.string.no_quantity));

                    if (requestStatus) {
                        if (bundle.containsKey(getString(com.mikelau.croperino.R.string.cart_item))) {
                            ShoppingCartItem item = bundle.getParcelable(getString(com.mikelau.croperino.R.string.cart_item));
                            int selvariantIndex = variantResolver.findVariantIndex(product, item.getVariant_id());
                            if (selvariantIndex != -1) {
                                if (product.getVariantList() != null && product.getVariantList().size() > selvariantIndex) {
                                    Variant variant = product.getVariantList().get(selvariantIndex);
                                    boolean isVariantAdded = true;
                                    if (bundle.containsKey("is_added_to_cart")) {
                                        isVariantAdded = bundle.getBoolean("is_added_to_cart");
                                    } else {
                                        isVariantAdded = true;
                                    }
                                    if (isVariantAdded) {
                                        variant.setAddedToCart(true);
                                    }
                                    if (selectedVariant != null && selectedVariant.getVariants_Id().equalsIgnoreCase(variant.getVariants_Id())) {

                                        //populate the variant detail to the ui
                                        updateAddToCartState(variant);
                                        logEvent("cart_update");

                                    }
                                    if (AppSession.Cart.refreshAfterAdd) {
                                        ProgressDialog pd = new ProgressDialog(ProductDetailsActivity.this);
                                        pd.setCancelable(false);
                                        pd.setMessage(getString(com.mikelau.croperino.R.string.please_wait));
                                        pd.show();
                                        CartManager.INSTANCE.syncCart(ProductDetailsActivity.this, new CartAddCallback(ProductDetailsActivity.this, pd));

                                    }
                                }

                            }

                        }
                    }

                }
            }
            hideProgress();
        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * method which gets called on complete service binding to this activity and other processing related to bundle
     *
     * @param className
     * @param service
     */
    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {


        try {
            Intent intent = getIntent();
            if (intent != null) {
                loadingLayout.setBackgroundColor(getResources().getColor(com.mikelau.croperino.R.color.pdp_background_color));

                product = intent.getParcelableExtra("TAG");

                if (intent.hasExtra("ID")) {
                    variantId = intent.getStringExtra("ID");
                }
                if (intent.hasExtra("TYPE"))
                    currencyCode = intent.getStringExtra("TYPE");
                if (intent.hasExtra("SOURCE PAGE"))
                    sourcePage = intent.getStringExtra("SOURCE PAGE");
            }

            loadAnalyticsConfig();

        } catch (Exception e) {

            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();

        }


    }

    ArrayList<IntegrationsModel> integrations2;

    ArrayList<IntegrationsModel> integrations4;

    /**
     * method to handle description result
     *
     * @param message is the response from acquiring desc
     */
    private void handleDescriptionResult(Message message) {

        String userAgent = descriptionWebView.getSettings().getUserAgentString();
        descriptionWebView.getSettings().setUserAgentString(userAgent + " " + getString(com.mikelau.croperino.R.string.native_useragent));
        try {
            Bundle bundle = message.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            boolean descUrl = bundle.getBoolean(getString(com.mikelau.croperino.R.string.is_desc_url), false);
            if (requestStatus) {

                String defaultDesc = product.getDescription();

                if (AppSession.Language.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_description)) {
                    defaultDesc = product.product_selected_lang_description;
                }

                String description = bundle.getString(getString(com.mikelau.croperino.R.string.bundle_pdp_desc), defaultDesc);

                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                if (descUrl) {
                    if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
                        descriptionWebView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        DescriptionWebViewClient webViewClient = new DescriptionWebViewClient(description);
                        descriptionWebView.setWebViewClient(webViewClient);
                        descriptionWebView.loadUrl(description);
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else {

                    boolean descWithCss = false;
                    if (bundle.containsKey(getString(com.mikelau.croperino.R.string.is_desc_with_css))) {
                        descWithCss = bundle.getBoolean(getString(com.mikelau.croperino.R.string.is_desc_with_css));
                    }

                    if (!descWithCss) {
                        if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
                            description = description.replace("\\\"", "\"").replace("\\n", "");

                            description = description + "<style>table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {width:95%!important; height:auto!important;}</style>";
                            descriptionWebView.loadData(description, "text/html; charset=UTF-8", null);
                            bannerLayout.setVisibility(View.VISIBLE);
                        } else {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
                            description = description.replace("\\\"", "\"").replace("\\n", "");
                            description = description.replace("#", "%23");
                            bannerLayout.setVisibility(View.VISIBLE);
                            descriptionWebView.loadData(description, "text/html; charset=UTF-8", null);
                        } else {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    }


                }


            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            bannerLayout.setVisibility(View.GONE);

        }
    }

    private void logEvent(String event) {

        dispatchObserverAction(event, null, null);

    }

    /**
     * This function is used to track the product and its selected variant in analytics
     *
     * @param eventName
     * @param placementArea
     */
    public void logProductEvent(String eventName, String placementArea) {

        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("Product Id", product.getProduct_id());
        map.put("Product Title", product.getTitle());
        map.put("Quantity", quantity);
        map.put("Variant Id", selectedVariant.getVariants_Id());
        map.put("Element Id", placementArea);
        map.put("Currency", AppSession.shop.getCurrency());
        map.put("Variant Name", selectedVariant.getTitle());
        map.put("Price", selectedVariant.getPrice());
        map.put("Product URL", context.getString(com.mikelau.croperino.R.string.deep_link_host) + context.getString(com.mikelau.croperino.R.string.deep_link_product_suburl) + product.getProduct_id());
        String imageUrl = "";
        if (selectedVariant.getImageInfoArrayList() != null && selectedVariant.getImageInfoArrayList().size() > 0) {
            imageUrl = ((ImageInfo) selectedVariant.getImageInfoArrayList().get(0)).getSrc();
        }
        if (TextUtils.isEmpty(imageUrl) && product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
            imageUrl = product.getImageInfo().getSrc();
        }
        map.put("Product Image URL", imageUrl);

        AnalyticsTracker.trackEvent(eventName, map);

        Bundle b = new Bundle();
        b.putString("item_id", product.getProduct_id());
        b.putString("item_name", product.getTitle());
        b.putInt("quantity", quantity);
        b.putString("item_variant", selectedVariant.getVariants_Id());
        b.putString("element_id", placementArea);
        b.putString("currency", AppSession.shop.getCurrency());
        b.putString("variant_name", selectedVariant.getTitle());
        b.putFloat("price", selectedVariant.getPrice());

        eventName = eventName.toLowerCase();
        eventName = eventName.replace(" ", "_");
        AnalyticsTracker.trackEvent(eventName, b);


        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_quantity", quantity);
        eventValue.put("item_variant", selectedVariant.getVariants_Id());
        eventValue.put("element_id", placementArea);
        eventValue.put("currency", AppSession.shop.getCurrency());
        eventValue.put("variant_name", selectedVariant.getTitle());
        eventValue.put("af_content_id", product.getProduct_id());
        eventValue.put("title", product.getTitle());
        eventValue.put("af_price", selectedVariant.getPrice());
        eventName = eventName.toLowerCase();
        eventName = eventName.replace(" ", "_");
        AnalyticsTracker.trackEvent(eventName, eventValue);
    }

    private void loadRelatedProducts(String key) {

        ArrayList<ProductModel> relatedProductsList = new ArrayList<>();
        RelatedProductsTask relatedItemsTask = new RelatedProductsTask(product.getProduct_id(), 1, 3, context, key);
        relatedItemsTask.fetch().a(f.b.a.b.b_2.a()).b(f.b.i.b_2.c()).a
                (new RelatedItemsCallback(ProductDetailsActivity.this, relatedProductsList));

    }

    private void onProductLoaded(boolean requestStatus, ProductModel returnedProduct) {

        try {
            loadingLayout.setVisibility(View.GONE);

            if (requestStatus) {
                product = returnedProduct;
                ArrayList<Variant> variantList = product.getVariantList();

                if (variantList != null || variantList.size() == 1) {
                    boolean selectInStockVariant = true;
                    int inStockVariantIndex = 0;

                    if (!showOutOfStock) {
                        if (!TextUtils.isEmpty(variantId)) {
                            boolean deliverableVariant = false;

                            for (int i = 0; i < variantList.size(); i++) {
                                Variant variant = variantList.get(i);
                                if (variantId.equals(variant.getVariants_Id())) {
                                    if (!variant.isQuantityCheck()) {
                                        deliverableVariant = true;
                                        selectInStockVariant = false;
                                    } else {
                                        variantId = "";
                                        deliverableVariant = true;
                                        selectInStockVariant = true;
                                    }

                                    break;
                                }
                            }

                            if (!deliverableVariant) {
                                variantId = "";
                            }

                        }

                        // pick the first variant that can be bought
                        if (selectInStockVariant) {
                            for (int j = 0; j < variantList.size(); j++) {
                                Variant variant = variantList.get(j);
                                if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                                    selectInStockVariant = false;
                                    inStockVariantIndex = j;
                                    break;
                                }
                            }
                        }
                    }

                    if (TextUtils.isEmpty(variantId)) {
                        variantId = variantList.get(inStockVariantIndex).getVariants_Id();
                    }

                }

                if (TextUtils.isEmpty(variantId) && variantList != null && variantList.size() > 0) {
                    variantId = variantList.get(0).getVariants_Id();
                }

                defaultVariantId = variantId;

                initBasicInfo();

                if (configJson != null) {
                    new ProductDetailsTask(getApplicationContext(), returnedProduct, configJson).fetch().b(f.b.i.b_2.b())
                            .a(f.b.a.b.b_2.a()).c(new ProductLoadCallback(ProductDetailsActivity.this, returnedProduct));
                } else {
                    renderProduct(returnedProduct);
                }

            } else {

                showFetchFailedDialog();

            }

            if (appConfigJson != null) {

                ConfigModel configModel = new ConfigModel();
                configModel.object3 = ratingCountText;
                configModel.object4 = ratingBar;
                ratingCountText.setTag(product.getProduct_id());
                dataBuilder.loadRatings(getApplicationContext(), product, appConfigJson, configModel);
            }

        } catch (Exception e) {

            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();

        }

        isPaused = true;
    }

    private void startBuyNow(boolean is_added_to_cart) {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(Color.TRANSPARENT);

            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
            shoppingCartItem.setProduct(product);
            shoppingCartItem.setQuantity(quantity);
            shoppingCartItem.setVariantIndex(variantIndex);
            shoppingCartItem.setVariant_id(selectedVariant.getVariants_Id());
            if (customAttributes.size() > 0) {

                shoppingCartItem.setCustomAttributes(customAttributes);
            }

            Bundle data = new Bundle();
            data.putString("TAG", getString(com.mikelau.croperino.R.string.tag_buy_now));

            data.putParcelable(getString(com.mikelau.croperino.R.string.tag_buy_now_model), shoppingCartItem);
            data.putBoolean("send_order_details", true);
            data.putBoolean("is_added_to_cart", is_added_to_cart);

            sendRequest(31, data);

        } catch (Exception e) {

            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();

        }

    }


    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {
        ArrayList<String> items;
        Context context;
        int selectedIndex = 0;


        public StringListAdapter(Context _context, ArrayList<String> _items, int _selectedIndex) {
            context = _context;
            items = _items;
            selectedIndex = _selectedIndex;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.control_text_stack, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            String item = items.get(position);
            holder.label.setText(item);

            holder.itemView.setOnClickListener(new ItemClickListener(this, position));


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            ItemViewHolder(View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.titleText);
            }
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {

            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = callback;

            return true;
        }
    }

    /**
     * Dispatches service responses by their request code.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleAddToCartResult(msg);
                    break;
                case 10:
                    handleRequestStatus(msg);
                    break;
                case 16:
                    handleValidateResponse(msg);
                    break;
                case 31:
                    handleCheckoutResponse(msg);
                    break;
                case 43:
                    handleLoginResult(msg);
                    break;
                case 50:
                    handleDescriptionResult(msg);
                    break;
                case 59:
                    handleRecommendationResult(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }

    }
}
