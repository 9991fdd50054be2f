package brirelix.android.app.activities;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

import brirelix.android.app.R;
import brirelix.android.app.fragments.CheckoutDialogFragment;
import brirelix.android.app.fragments.ResponseDialogFragment;

public class ProductDetailsActivity extends BaseActivity implements EventListener {

    /**
     * Context
     */
    Context context = null;
    /**
     * Handler of current activity
     */
    private Messenger messenger;
    int currentImageIndex = 0;
    /**
     * Current ProductModel model to show the details
     */
    ProductModel product = null;
    HashMap<String, String> actionParams;
    TextView addToCartText;
    private LinearLayout optionsContainer;
    private LinearLayout belowOptionsContainer;
    private LinearLayout belowImagesContainer;
    private LinearLayout belowHeaderContainer;
    private LinearLayout belowGalleryContainer;
    private Bitmap favouriteOnBitmap = null;
    private ImageView soldOutIcon;
    private ImageView addIcon;
    private ImageView inCartIcon;
    private ImageView cartIcon;
    private TextView addToCartText2;
    /**
     * While true, renderProduct skips hiding out-of-stock products.
     */
    boolean showOutOfStock = true;
    String currencyCode = "";
    /**
     * Empty means the activity log reports the PDP tag as the source page.
     */
    String sourcePage = "";
    ArrayList<IntegrationsModel> integrations;
    ArrayList<IntegrationsModel> integrations2;
    LinearLayout footerLayout;
    RelativeLayout loadingLayout;
    ProgressBar progressBar;
    private HashMap<String, String> orderAttributes;
    ViewPager imagePager;
    public class BlurTransformation implements c.f.a.S {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            // One RenderScript context is created per instance and reused for every bitmap passed
            // to a(Bitmap).
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap src) {
            // The blur writes back into this bitmap, so it must be a mutable ARGB_8888 copy. That
            // matches the four-byte U8_4 element the blur script is created with.
            Bitmap blurredBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);
            // The output allocation takes the input's type, so copyTo below fits the bitmap
            // exactly.
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts. Raising it makes the script
            // throw instead of blurring more.
            script.setRadius(25f);
            script.forEach(output);
            output.copyTo(blurredBitmap);
            // The source bitmap is recycled here, so callers must not draw or reuse it after this
            // returns. Only the blurred copy is valid.
            src.recycle();
            return blurredBitmap;
        }

        @Override
        public String a() {
            // Every instance returns this same constant.
            return "blur";
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> uris,
                                         FileChooserParams params) {
            // Callback to tell the browser you don't have a file
            // receiver available
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = uris;
            // Returning true claims the request. The stored callback must later receive a value or
            // null, or the page cannot open the chooser again.
            return true;
        }

    }
    /**
     * Each row shows one string. Clicks carry the position bound at the time.
     */
    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {
        Context context;
        ArrayList<String> items;
        int selectedIndex=0;

        public StringListAdapter(Context context, ArrayList<String> items, int selectedIndex) {
            this.context = context;
            this.items = items;
            this.selectedIndex=selectedIndex;
        }
        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            holder.label.setText(items.get(position));
            // A new listener is created on every bind, so a recycled row reports its current
            // position.
            holder.itemView.setOnClickListener(new StringItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.ace_layout_string_tile, parent, false);
            return new ItemViewHolder(view);
        }
        /**
         * Holder to hold the list item view
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            ItemViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.quantity_label);
            }
        }
    }



    /**
     * Sends the product-view events. Price comes from the first variant, so an empty variant list
     * throws before anything is sent. All events share one try block: an exception stops every
     * later event and is reported instead.
     */
    private void sendProductViewAnalytics(ProductModel productModel) {
        try {
            Variant defaultVariant = productModel.getVariantList().get(0);
            JSONObject itemViewFeatureNameAction=new JSONObject();
            itemViewFeatureNameAction.put(getString(com.mikelau.croperino.R.string.tag_analytics_feature_name),getString(com.mikelau.croperino.R.string.tag_analytics_pdp));
            itemViewFeatureNameAction.put(getString(com.mikelau.croperino.R.string.tag_analytics_action),getString(com.mikelau.croperino.R.string.action_product_view));


            HashMap<String , Object> valueMap = new HashMap();
            valueMap.put(getString(com.mikelau.croperino.R.string.tag_analytics_macro_product_id), productModel.getProduct_id());
            valueMap.put(getString(com.mikelau.croperino.R.string.tag_analytics_macro_product_title), productModel.getTitle());
            valueMap.put(getString(com.mikelau.croperino.R.string.tag_analytics_macro_product_price), String.valueOf(defaultVariant.getPrice()));
            // Product URL is deep-link host + product sub-URL + product id, concatenated with no
            // separator added.
            String productURL = context.getString(com.mikelau.croperino.R.string.deep_link_host)
                    + context.getString(com.mikelau.croperino.R.string.deep_link_product_suburl)
                    + product.getProduct_id();
            valueMap.put(getString(com.mikelau.croperino.R.string.tag_analytics_macro_product_url), productURL);
            // Empty string when the product has no image info or no image source.
            String imageURL = "";
            if (productModel.getImageInfo() != null
                    && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())) {
                imageURL = productModel.getImageInfo().getSrc();
            }
            valueMap.put(getString(com.mikelau.croperino.R.string.tag_analytics_macro_product_image_url), imageURL);
            AnalyticsTracker.trackFeatureEvent(valueMap,itemViewFeatureNameAction);


            if (com.facebook.I.v()) {
                Bundle ItemParam = new Bundle();
                ItemParam.putString(
                        "fb_content_type", getString(com.mikelau.croperino.R.string.product));
                ItemParam.putString("fb_content_id", productModel.getProduct_id());
                ItemParam.putString("Title", productModel.getTitle());
                if (!TextUtils.isEmpty(productModel.getProductHandle())) {
                    ItemParam.putString("Handle", productModel.getProductHandle());
                }
                AnalyticsTracker.logFacebookEvent("fb_mobile_content_view", -1, ItemParam);
            }

            //LimeSpot
            if (AppSession.LimeSpotConfig.enabled) {
                Bundle limeSpotBundle = new Bundle();
                limeSpotBundle.putString("TAG", "LIMESPOT");
                limeSpotBundle.putString(getString(com.mikelau.croperino.R.string.type), "ACTIVTY_LOG");

                limeSpotBundle.putString("ID", productModel.getProduct_id());

                // The source page falls back to the PDP tag when none was set.
                if (TextUtils.isEmpty(sourcePage)) {
                    limeSpotBundle.putString("SOURCE PAGE", getString(com.mikelau.croperino.R.string.tag_analytics_pdp));
                } else {
                    limeSpotBundle.putString("SOURCE PAGE", sourcePage);
                }
                // Currency code is added only when non-empty. It stays empty by default.
                if (!TextUtils.isEmpty(currencyCode)) {
                    limeSpotBundle.putString("SOURCE", currencyCode);
                }
                limeSpotBundle.putString("ACTIVTY_LOG", "ItemView");
                // Both activity-log bundles use request type 59. Their "TAG" value tells them
                // apart.
                sendRequest(59, limeSpotBundle);


            }

            // Klaviyo
            if (AppSession.KlaviyoConfig.enabled) {
                Bundle klavyio = new Bundle();
                klavyio.putString("TAG", "klaviyo");
                klavyio.putString(this.getString(com.mikelau.croperino.R.string.type), "ACTIVTY_LOG");
                klavyio.putParcelable("OBJECT", product);
                klavyio.putString("SOURCE", getString(com.mikelau.croperino.R.string.tag_analytics_pdp));
                klavyio.putString("ACTIVTY_LOG", "Viewed Product");
                sendRequest(59, klavyio);
            }

            Bundle bundle = new Bundle();
            bundle.putString("item_id", productModel.getProduct_id());
            bundle.putString("content_type", getString(com.mikelau.croperino.R.string.product));
            bundle.putString("item_name", productModel.getTitle());
            // Currency.getInstance throws for a null or unknown code. That skips this event and
            // the one after it.
            bundle.putString("currency", String.valueOf(Currency.getInstance(AppSession.storeInfo.getCurrency())));
            bundle.putString("price", String.valueOf(defaultVariant.getPrice()));
            AnalyticsTracker.logFirebaseEvent("view_item", bundle);

            // Appsflyer
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_content_id", productModel.getProduct_id());
            eventValues.put("af_content_type", getString(com.mikelau.croperino.R.string.product));
            eventValues.put("title", productModel.getTitle());
            eventValues.put("af_currency", String.valueOf(Currency.getInstance(AppSession.storeInfo.getCurrency())));
            // Price is passed as a number here, while the other events receive it as a string.
            eventValues.put("af_price", defaultVariant.getPrice());
            AnalyticsTracker.logAppsFlyerEvent("af_content_view", eventValues);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(
                    this,
                    e,
                    ErrorConstants.appId,
                    ErrorConstants.appName,
                    ProductDetailsActivity.class.getSimpleName());
            errorReportTask.execute();
        }
    }

    /**
     * Opens the buy-now checkout sheet. orderAttributes and actionParams must be non-null, since
     * size() and containsKey are called on them directly.
     */
    public void showCheckoutSheet(String tag) {
        float price = getSelectedPrice();

        CheckoutDialogFragment checkoutBottomSheetDialog = new CheckoutDialogFragment();
        Bundle bundle = new Bundle();
        // Attributes are attached only when there are some. An empty map is left out.
        if (orderAttributes.size() != 0) {
            bundle.putSerializable("order_attributes", orderAttributes);
        }
        bundle.putString("source_screen", getString(com.mikelau.croperino.R.string.tag_analytics_pdp));
        if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
            // The whole actionParams map is passed as hooks, not only the matching entry.
            bundle.putSerializable("hooks", actionParams);
        }
        bundle.putBoolean(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
        bundle.putFloat("payment_amount", price);
        // The tag string is stored under the key named by is_user_loged_in.
        bundle.putString(getString(com.mikelau.croperino.R.string.is_user_loged_in), tag);
        checkoutBottomSheetDialog.setArguments(bundle);
        checkoutBottomSheetDialog.show(getSupportFragmentManager(), checkoutBottomSheetDialog.getTag());
    }

    /**
     * Builds the write-review dialog. Name and email fields are hidden when a customer is logged
     * in.
     */
    private void showWriteReviewDialog(String customerIdLocal) {
        final Dialog dialog = new Dialog(this);
        final Utility utility = Utility.getInstance(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_review);
        dialog.setTitle(getString(com.mikelau.croperino.R.string.writeareview));
        dialog.setCancelable(true);
        final RatingBar mRating = (RatingBar) dialog.findViewById(R.id.review_rating);
        final EditText title = (EditText) dialog.findViewById(R.id.title);
        final EditText comment = (EditText) dialog.findViewById(R.id.comments);
        final EditText reviewerName = (EditText) dialog.findViewById(R.id.name);
        final ProgressBar loading = (ProgressBar) dialog.findViewById(R.id.dialog_loading);
        final EditText emailid = (EditText) dialog.findViewById(R.id.email_id);
        final TextInputLayout emailIdText = (TextInputLayout) dialog.findViewById(R.id.email_text);
        final TextInputLayout nameText = (TextInputLayout) dialog.findViewById(R.id.name_text);
        // Rating always starts at zero for each new dialog.
        mRating.setRating(0);
        final TextView submitReview = (TextView) dialog.findViewById(R.id.submit_btn);
        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            emailIdText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        }
        submitReview.setOnClickListener(new SubmitReviewClickListener( this, utility, comment, reviewerName, mRating, title, emailid, submitReview, loading, customerIdLocal, dialog));
        dialog.show();
    }

    @Override
    public void sendRequest(int type, Bundle data) {
        // Requests go through this screen's messenger, so replies return to its handler.
        sendToService(type, data, messenger);
    }

    /**
     * In both states exactly one of the add, sold-out or in-cart icons is visible, and cartIcon is
     * always hidden. Both text views always get the same label.
     */
    private void updateAddToCartState(Variant defaultVariant) {
        if (defaultVariant.isAddedToCart()) {
            addToCartText2.setText(getString(R.string.ace_in_cart));
            addToCartText.setText(getString(R.string.ace_in_cart));
            addIcon.setVisibility(View.GONE);
            cartIcon.setVisibility(View.GONE);
            soldOutIcon.setVisibility(View.GONE);
            inCartIcon.setVisibility(View.VISIBLE);
        } else {
            addToCartText2.setText(getString(R.string.addtocart));
            addToCartText.setText(getString(R.string.addtocart));
            addIcon.setVisibility(View.VISIBLE);
            cartIcon.setVisibility(View.GONE);
            soldOutIcon.setVisibility(View.GONE);
            inCartIcon.setVisibility(View.GONE);
        }
    }

    public void showResponseDialog(String url, String mScanResult) {
        // Nothing is shown if either value is null or empty. TextUtils.isEmpty covers both.
        if (!TextUtils.isEmpty(url) && !
                TextUtils.isEmpty(mScanResult)) {
            ResponseDialogFragment resultBottomSheetDialog = new ResponseDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("response", mScanResult);
            resultBottomSheetDialog.setArguments(bundle);
            resultBottomSheetDialog.show(getSupportFragmentManager(), resultBottomSheetDialog.getTag());
        }
    }

    /**
     * Render the view Product model
     */
    private void renderProduct(ProductModel productModel) {
        // Out-of-stock handling runs first, ahead of the gallery and data setup.
        if (!this.showOutOfStock) {
            hideOutOfStockProducts();
        }
        setupImageGallery();
        populateData();
        setupThumbnails();
        fetchLocalizedProduct();
        sendProductViewAnalytics(productModel);
        footerLayout.removeAllViews();
        belowGalleryContainer.removeAllViews();
        belowImagesContainer.removeAllViews();
        belowOptionsContainer.removeAllViews();
        belowHeaderContainer.removeAllViews();
        if (this.integrations2 != null && this.integrations2.size() > 0) {
            addIntegrationViews();
        }
        // The footer is made visible only when there are integrations. Otherwise its visibility is
        // left unchanged.
        if (this.integrations != null && this.integrations.size() > 0) {
            footerLayout.setVisibility(View.VISIBLE);
            populateIntegrations();
        }
        loadRelatedProducts();
    }

    /**
     * Handle the login actions
     */
    private void handleLoginResult(Message msg) {
        try {

            Bundle loginData = msg.getData();
            boolean loginResponse = loginData
                    .getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            if (!loginResponse) {
                if (ConnectivityChecker.isConnected()) {
                    showLoadFailedDialog();
                } else {
                    showValidationFailed(getString(com.mikelau.croperino.R.string.check_internet));
                }
                return;
            }
            String Tag = loginData
                    .getString("ID");
            if (!Tag
                    .equalsIgnoreCase(getString(com.mikelau.croperino.R.string.get_view_type))) {
                return;
            }
            // The same string resource is both the expected ID and the key of the native-checkout
            // flag.
            boolean isNativeCheckoutForUserPresent = loginData.getBoolean(getString(com.mikelau.croperino.R.string.get_view_type));
            if (isNativeCheckoutForUserPresent) {
                if (loginData.containsKey("TAG")) {
                    String isNativeCheckoutAvailableForUser = loginData
                            .getString("TAG");
                    // With checkout version "version_1", the bottom sheet opens for any TAG value,
                    // and the required/optional checks below are skipped.
                    if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion)
                            && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                        showCheckoutSheet(isNativeCheckoutAvailableForUser);
                    } else if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.required)) || isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.optional))) {
                        boolean isLogin = loginData.getBoolean(getString(com.mikelau.croperino.R.string.is_user_loged_in));
                        if (isLogin) {
                            initPlaceholder();
                            float price = getSelectedPrice();
                            Intent placeOrderActivity = new Intent(this, OnePageCheckoutActivity.class);
                            if (orderAttributes.size() != 0) {
                                placeOrderActivity.putExtra("order_attributes", orderAttributes);
                            }
                            if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                placeOrderActivity.putExtra("hooks", actionParams);
                            }
                            placeOrderActivity.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                            placeOrderActivity.putExtra("payment_amount", price);
                            // Request codes 300, 201 and 203 identify which screen returned in
                            // onActivityResult. Keep them distinct.
                            startActivityForResult(placeOrderActivity, 300);
                            overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);
                        } else {
                            float price = getSelectedPrice();
                            Intent intent = new Intent(this, LoginActivity.class);
                            if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                intent.putExtra("hooks", actionParams);
                            }
                            if (orderAttributes.size() != 0) {
                                intent.putExtra("order_attributes", orderAttributes);
                            }
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                            intent.putExtra("payment_amount", price);
                            intent.putExtra(getString(com.mikelau.croperino.R.string.tag_analytics_macro_source_screen), getString(com.mikelau.croperino.R.string.tag_source_screen_buy_now));
                            // Guest login is offered only when native checkout is optional. When
                            // it is required, the flag is false.
                            if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.optional))) {
                                intent.putExtra("is_guest_login", true);
                            } else {
                                intent.putExtra("is_guest_login", false);
                            }
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);
                        }
                    } else {
                        Intent intent = new Intent(this, GuestLoginActivity.class);
                        intent.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                        if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                            intent.putExtra("hooks", actionParams);
                        }
                        if (orderAttributes.size() != 0) {
                            intent.putExtra("order_attributes", orderAttributes);
                        }
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra("is_guest_login", true);
                        startActivityForResult(intent, 203);
                        overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);
                    }
                }
                // After the native-checkout branch, nothing below runs, even when TAG is absent.
                return;
            }
            // Web checkout (request 43) is used when the native-login preference is unset, because
            // it defaults to false.
            if (!preferences.getBoolean(getString(com.mikelau.croperino.R.string.tag_isNativeLogin), false)) {
                try {
                    Bundle extras = new Bundle();
                    extras.putSerializable("TAG", getResources().getString(com.mikelau.croperino.R.string.webview));
                    if (orderAttributes.size() != 0) {
                        extras.putSerializable("order_attributes", orderAttributes);
                    }
                    sendRequest(43, extras);
                } catch (Exception e) {
                    // Failures of the web checkout request are ignored
                }
                return;
            }
            // Without TAG no screen is opened and the loader stays hidden.
            if (!loginData.containsKey("TAG")) {
                return;
            }
            String isNativeCheckoutAvailableForUser = loginData
                    .getString("TAG");
            if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.required)) || isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.optional))) {
                boolean isLogin = loginData.getBoolean(getString(com.mikelau.croperino.R.string.is_user_loged_in));
                if (isLogin) {
                    try {
                        // The loader is shown over a transparent background while the web checkout
                        // request is pending.
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                        Bundle extras = new Bundle();
                        extras.putSerializable("TAG", getResources().getString(com.mikelau.croperino.R.string.webview));
                        if (orderAttributes.size() != 0) {
                            extras.putSerializable("order_attributes", orderAttributes);
                        }
                        sendRequest(43, extras);
                    } catch (Exception e) {
                        // Failures of the web checkout request are ignored
                    }
                } else {
                    float price = getSelectedPrice();
                    Intent intent = new Intent(this, LoginActivity.class);
                    if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", actionParams);
                    }
                    if (orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes", orderAttributes);
                    }
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                    intent.putExtra("payment_amount", price);
                    intent.putExtra(getString(com.mikelau.croperino.R.string.tag_analytics_macro_source_screen), getString(com.mikelau.croperino.R.string.tag_source_screen_buy_now));
                    if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(com.mikelau.croperino.R.string.optional))) {
                        intent.putExtra("is_guest_login", true);
                    } else {
                        intent.putExtra("is_guest_login", false);
                    }
                    startActivityForResult(intent, 201);
                    overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);

                }
            } else {
                Intent intent = new Intent(this, GuestLoginActivity.class);
                intent.putExtra(getString(com.mikelau.croperino.R.string.tag_is_from_buy_now), true);
                if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
                    intent.putExtra("hooks", actionParams);
                }
                if (orderAttributes.size() != 0) {
                    intent.putExtra("order_attributes", orderAttributes);
                }
                intent.putExtra("isFromPlaceOrder", true);
                intent.putExtra("is_guest_login", true);
                startActivityForResult(intent, 203);
                overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);

            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(
                    this,
                    e,
                    ErrorConstants.appId,
                    ErrorConstants.appName,
                    ProductDetailsActivity.class.getSimpleName());
            errorReportTask.execute();
        }
    }

}
