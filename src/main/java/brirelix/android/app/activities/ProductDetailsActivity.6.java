package brirelix.android.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;

import com.mikelau.croperino.R;
import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppSession;
import privaza.android.baselib.utils.DisplayUtils;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.ProductVariantResolver;
import brirelix.android.app.helpers.AnalyticsLogger;
import brirelix.android.app.helpers.AnalyticsTracker;
import brirelix.android.app.helpers.AppConfigManager;

public class ProductDetailsActivity extends BaseActivity implements EventListener {

    ViewPager imagePager;
    RelativeLayout addToCartButton;
    RelativeLayout secondaryButton;
    RelativeLayout bottomBar;
    AppConfigManager dataBuilder;
    TextView addToCartText;
    LinearLayout defaultContainer;
    RelativeLayout imageArea;
    RelativeLayout loadingLayout;
    ArrayList<ProductOptions> productOptions;
    ArrayList<String> optionLabels;
    JSONObject buttonConfig;
    Context context = null;
    String[] optionNames;
    /**
     * These start as empty strings rather than null because equalsIgnoreCase is called on them
     * directly.
     */
    String variantId = "", optionTitle = "", thumbnailMode = "";
    String addToCartLabel = "";
    String thumbnailPosition = "";
    private String buttonPaddingMode = "no_padding";
    /**
     * Holds the thumbnail area size set by layoutThumbnails: screen width minus margins for side
     * thumbnails, -1 for bottom thumbnails.
     */
    int activeRequestId = -1;
    RecyclerView optionRecycler;
    Variant selectedVariant = null;
    private ProductVariantResolver variantResolver;
    ProductModel product = null;
    ProgressBar saveProgress;
    ImageThumbnailAdapter optionAdapter;
    int selectedOptionIndex = 0;
    boolean showOutOfStock = true, showPrimaryButton = true, showPrice2 = true;
    private TextView stickerPlaceholder;
    private TextView brandText, stockText;
    private ImageView backIcon, addIcon, cartIcon, inCartIcon, soldOutIcon;
    private TextView cartBadge;
    ImageView stickerImage = null;
    private TextView addToCartText2;
    private RelativeLayout buyNowButton;
    private LinearLayout infoRow3;
    private String pendingMessage = "";
    private Bitmap favouriteOnBitmap = null;

    // Blurs the loaded image with RenderScript
    public class BlurTransformation implements c.f.a.S {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap source) {
            // The blur runs on a mutable ARGB_8888 copy because the U8_4 allocation below expects
            // four 8-bit channels and the result is written back into this same bitmap.
            Bitmap blurred = source.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(renderScript, blurred, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            RenderScript script = renderScript;
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
            blur.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts; larger values throw instead of
            // blurring more.
            blur.setRadius(25.0F);
            blur.forEach(output);
            output.copyTo(blurred);
            // The source bitmap is recycled here, so callers must use only the returned copy and
            // never touch the bitmap they passed in.
            source.recycle();
            return blurred;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // A chooser request that is still pending is answered with null before it is replaced,
            // so the earlier page request does not wait forever.
            if (ProductDetailsActivity.this.filePathCallback != null) {

                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;
            }

            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            // Returning true tells the WebView that this app now owns the callback and must answer
            // it later, with a result or with null.
            return true;

        }
    }

    public void layoutThumbnails() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optionRecycler.getLayoutParams();
        RelativeLayout.LayoutParams parentParam = (RelativeLayout.LayoutParams) imageArea.getLayoutParams();

        Resources resources = context.getResources();
        Float thumbMargin = resources.getDimension(2131165653);
        // Padding and sticker margin are doubled because they apply on both sides. For example, 8
        // + 2×4 + 2×6 = 28 px is taken from the screen width.
        Float optionRecyclerPadding = resources.getDimension(2131165649) * 2;
        Float stickerMargin = resources.getDimension(2131165628) * 2;
        //space taken by margins and paddings
        Float modifiedEvaluation = thumbMargin + optionRecyclerPadding + stickerMargin;

        // Only "left", "right" and "bottom" (ignoring case) change anything; any other value
        // leaves the layout and activeRequestId untouched.
        if (thumbnailPosition.equalsIgnoreCase("left")) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            optionRecycler.setLayoutManager(layoutManager);

            //For setting thumbnail Area size as foreach view size
            activeRequestId = DisplayUtils.getInstance(getApplicationContext()).getScreenWidth() - modifiedEvaluation.intValue();

        } else if (thumbnailPosition.equalsIgnoreCase("right")) {

            //move the image area to the left of the thumbnails
            parentParam.removeRule(RelativeLayout.RIGHT_OF);
            // The opposite parent alignment is removed first, because RelativeLayout cannot place
            // the image area against both parent edges and beside the list at once.
            parentParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            parentParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            parentParam.addRule(RelativeLayout.LEFT_OF, optionRecycler.getId());

            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // The changed params are set again so the views lay out with the new rules.
            imageArea.setLayoutParams(parentParam);
            optionRecycler.setLayoutParams(params);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            optionRecycler.setLayoutManager(layoutManager);

            //For setting thumbnail Area size as foreach view size
            activeRequestId = DisplayUtils.getInstance(getApplicationContext()).getScreenWidth() - modifiedEvaluation.intValue();
        } else if (thumbnailPosition.equalsIgnoreCase("bottom")) {
            parentParam.removeRule(RelativeLayout.RIGHT_OF);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Top alignment is dropped so that the BELOW rule, not the parent top, sets where the
            // list starts.
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.BELOW, imageArea.getId());
            optionRecycler.setLayoutParams(params);
            imageArea.setLayoutParams(parentParam);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            optionRecycler.setLayoutManager(layoutManager);

            activeRequestId = -1;
        }
    }

    // Shows the first configured sticker whose conditions match the selected variant
    public void loadImageStickers() {
        try {

            String stickerConfig = preferences.getString("product_image_sticker", "");
            if (TextUtils.isEmpty(stickerConfig)) {
                return;
            }

            JSONArray stickerConfigs = new JSONArray(stickerConfig);
            for (int i = 0; i < stickerConfigs.length(); i++) {
                JSONObject imageConfig = stickerConfigs.getJSONObject(i);
                if (imageConfig.has("show") && imageConfig.getBoolean("show") && !imageConfig.isNull("conditions")) {

                    JSONArray conditions = imageConfig.getJSONArray("conditions");
                    // An entry whose conditions array is empty is never shown.
                    if (conditions.length() > 0) {
                        AppConfigManager configManager = new AppConfigManager();

                        // Without a selected variant no entry can match, so every entry is
                        // skipped.
                        if (selectedVariant == null) {
                            continue;
                        }
                        ConfigModel checker = new ConfigModel();
                        checker.object1 = selectedVariant;
                        checker.object2 = product;

                        boolean isValid = configManager.matchesConditions(conditions, checker);
                        // A failing entry hides the row, but a later matching entry shows it
                        // again, so the row ends hidden only when no entry matches.
                        if (!isValid) {
                            infoRow3.setVisibility(View.GONE);
                            continue;
                        }

                        infoRow3.setVisibility(View.VISIBLE);
                        stickerPlaceholder.setVisibility(View.GONE);

                        if (imageConfig.has("type")) {
                            String type = imageConfig.getString("type");
                            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                String url = imageConfig.getString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    saveProgress.setVisibility(View.VISIBLE);
                                    c.f.a.C.a(context)
                                            .a(url)
                                            .a(stickerImage, new StickerLoadCallback(this));

                                }
                            }
                        }

                        if (imageConfig.has("position")) {
                            String position = imageConfig.getString("position");
                            AnalyticsTracker.ImageLoader.setPosition(infoRow3, position);
                        }

                        if (imageConfig.has("image_layout")) {
                            try {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);

                                JSONObject imageLayout = imageConfig.getJSONObject("image_layout");
                                // sticker size is a multiple of the pager width
                                double imageWidth = imagePager.getWidth();

                                if (imageLayout.has("width_multiplier")) {
                                    // getWidth is 0 until the pager has been laid out, and then
                                    // the sticker gets zero size. Example: pager width 1000 and
                                    // width_multiplier 0.3 give 300 px.
                                    int width = (int) (imageWidth * imageLayout.getDouble("width_multiplier"));
                                    params.width = width;
                                    stickerImage.getLayoutParams().width = width;
                                }
                                if (imageLayout.has("height_multiplier")) {
                                    // Height is also scaled from the pager width, not its height,
                                    // so a multiplier of 0.5 on a 1000 px pager gives 500 px.
                                    int height = (int) (imageWidth * imageLayout.getDouble("height_multiplier"));
                                    params.height = height;
                                }

                                stickerImage.setLayoutParams(params);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A broken image_layout skips this entry, so a later matching
                                // entry can still replace what this one set up.
                                continue;
                            }
                        }

                        // Only the first entry that matches and applies without error is shown;
                        // later entries are not looked at.
                        break;


                    }
                }
            }
        } catch (Exception e) {
            // Any JSON error stops all sticker processing silently, and changes already made to
            // the views stay.
            e.printStackTrace();
        }

    }

    public void applyButtonTheme() {

        // Every failure is swallowed without a report, and changes already applied before it stay.
        try {
            if (buttonConfig != null) {
                addToCartButton.setVisibility(View.GONE);
                secondaryButton.setVisibility((View.GONE));
                bottomBar.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 when option labels exist, otherwise 2.
                if (optionLabels != null && optionLabels.size() > 0) {
                    param.weight = 1;
                } else {
                    param.weight = 2;
                }
                bottomBar.setLayoutParams(param);
                bottomBar.bringToFront();
                if (!buttonConfig.isNull("title")) {
                    stockText.setText(buttonConfig.getString("title"));
                    // Source is cleared first so that a title whose behaviour is add_to_cart
                    // leaves no older Source behind.
                    if (AppSession.eventProperties.containsKey("Source")) {
                        AppSession.eventProperties.remove("Source");
                    }
                    // Source is recorded when behaviour is missing or holds any value other than
                    // add_to_cart.
                    if (buttonConfig.has("behaviour")) {
                        if (!buttonConfig.getString("behaviour").equalsIgnoreCase("add_to_cart")) {
                            AppSession.eventProperties.put("Source", buttonConfig.getString("title"));
                        }
                    } else {
                        AppSession.eventProperties.put("Source", buttonConfig.getString("title"));
                    }
                }
                if (!buttonConfig.isNull("theme")) {
                    String theme = buttonConfig.getString("theme");
                    // Only the exact theme "add_to_cart" (ignoring case) uses the add-to-cart
                    // colours; every other value gets the solid style.
                    if (theme.equalsIgnoreCase("add_to_cart")) {
                        bottomBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_background_color));
                        stockText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                        backIcon.setImageDrawable(getResources().getDrawable(2131230812));
                        backIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                    } else {
                        bottomBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_background_color));
                        stockText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                        backIcon.setImageDrawable(getResources().getDrawable(2131230831));
                        backIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_text_color));
                    }
                }

                if (!buttonConfig.isNull("icon")) {
                    JSONObject icon = buttonConfig.getJSONObject("icon");
                    // If icon has no "show" key this throws, and the catch below ends the method;
                    // this is the last step, so only the icon visibility is affected.
                    if (!icon.getBoolean("show")) {
                        backIcon.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void setupThumbnails() {
        if (!TextUtils.isEmpty(thumbnailMode)) {
            // A new adapter is built on each call that has a product. Without a product, an
            // adapter from an earlier call is still scrolled and refreshed below.
            if (thumbnailMode.equalsIgnoreCase("image_thumbnails") && product != null) {
                layoutThumbnails();
                optionRecycler.setHasFixedSize(true);
                optionAdapter = new ImageThumbnailAdapter(getApplicationContext());
                optionRecycler.setAdapter(optionAdapter);
            }
        }
        if (!TextUtils.isEmpty(thumbnailMode)) {
            if (thumbnailMode.equalsIgnoreCase("image_thumbnails") && optionAdapter != null) {
                // Keeps the thumbnail list on the image the pager is showing.
                optionRecycler.scrollToPosition(imagePager.getCurrentItem());
                optionAdapter.notifyDataSetChanged();
            }
        }
    }

    final void showValidationFailed(String message) {
        try {
            AnalyticsLogger.log("PDPg-showValidationFailedPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(2131820938));
            // The dialog cannot be cancelled, so the user has to confirm with OK.
            alertDialog.setCancelable(false);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getString(R.string.Ok), new ValidationDialogListener(this));

            AlertDialog dialog = alertDialog.create();
            dialog.show();
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY,
                    ErrorConstants.ERROR_TYPE,
                    ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }

    private void handleRequestStatus(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            // A failed request leaves the favourite icon as it is.
            if (status) {
                updateFavouriteIcon();
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY,
                    ErrorConstants.ERROR_TYPE,
                    ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Needs a non-null product and a selectedOptionIndex inside optionNames. With no variants it
     * returns early and leaves the button state as it was.
     */
    private void refreshVariant(boolean isFromHome) {

        if (product.getVariantList() == null || product.getVariantList().size() <= 0) {
            return;
        }
        selectedVariant = variantResolver.findVariant(product, variantId);
        String variantValue = optionNames[selectedOptionIndex];
        if (!TextUtils.isEmpty(optionTitle)) {
            brandText.setText(optionTitle + " : " + variantValue);
        }
        // Stock is judged only when the variant asks for a quantity check; otherwise the button
        // always stays enabled.
        if (selectedVariant != null && selectedVariant.isQuantityCheck()) {
            if (selectedVariant.getQuantity() > 0) {
                setButtonOutOfStock(false);
                updateAddToCartState(selectedVariant);
            } else {
                // Only on the "zepo" platform does a quantity of -1 keep the variant purchasable.
                // For example, quantity -1 is in stock on "zepo" but out of stock elsewhere, and
                // quantity 0 is out of stock everywhere.
                if (!AppSession.appSettings.getPlatform().equalsIgnoreCase("zepo")) {
                    setButtonOutOfStock(true);

                } else if (selectedVariant.getQuantity() == -1) {
                    setButtonOutOfStock(false);
                } else {
                    setButtonOutOfStock(true);

                }
            }
        } else {
            setButtonOutOfStock(false);
            if (selectedVariant != null) {
                updateAddToCartState(selectedVariant);
            }
        }
    }

    private void handleValidateResponse(Message msg) {
        try {
            loadingLayout.setVisibility(View.GONE);
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            String tag = bundle.getString("TAG");
            // Responses with any other tag are ignored after the loading view is hidden. A missing
            // tag throws and is reported below.
            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (status) {
                    pendingMessage = bundle.getString(getString(R.string.cartValid));
                    // The validity flag arrives as the string "true"; any other value, including
                    // an empty string, counts as invalid.
                    if (pendingMessage.equalsIgnoreCase("true")) {
                        //cart is valid, continue with buy now
                        loadingLayout.setVisibility(View.VISIBLE);
                        Bundle paymentBundle = new Bundle();
                        paymentBundle.putString("ID", getString(R.string.get_view_type));
                        paymentBundle.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                        performAction(16, paymentBundle);
                    } else {
                        // An invalid cart with no message key shows nothing to the user.
                        if (bundle.containsKey(getString(R.string.message))) {
                            String validateFailedMessage = bundle.getString(getString(R.string.message));
                            showValidationFailed(validateFailedMessage);

                        }
                    }
                } else {
                    if (bundle.containsKey(getString(R.string.message))) {
                        String validateFailedMessage = bundle.getString(getString(R.string.message));
                        showValidationFailed(validateFailedMessage);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY,
                    ErrorConstants.ERROR_TYPE,
                    ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }

    private void handleCheckoutResponse(Message msg) {

        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            if (status) {
                try {
                    //proceeding payment
                    PaymentOptionsModel mPaymentModel = new PaymentOptionsModel();
                    mPaymentModel.setName("Other");
                    mPaymentModel.setId("other");
                    JSONObject jsonObjectFeature = new JSONObject();
                    jsonObjectFeature.put("feature_name", getString(R.string.title_checkout));
                    jsonObjectFeature.put("container_id", "1");
                    Intent mChat = new Intent(ProductDetailsActivity.this, MainActivityContainer.class);
                    mChat.putExtra("feature_details", jsonObjectFeature.toString());
                    mChat.putExtra("payment_amount", getSelectedPrice());
                    // No order exists yet at this point, so the order id is sent as "0".
                    mChat.putExtra("orderId", "0");
                    mChat.putExtra(getString(R.string.tag_payment_model), mPaymentModel);
                    mChat.putExtra(getString(R.string.tag_is_from_buy_now), true);
                    // The result of this screen comes back under request code 301.
                    startActivityForResult(mChat, 301);
                    overridePendingTransition(2130772027, 2130772026);
                } catch (Exception e) {
                    new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY,
                            ErrorConstants.ERROR_TYPE,
                            getClass().getSimpleName());
                }
            } else {
                if (bundle.containsKey(getString(R.string.message))) {
                    String validateFailedMessage = bundle.getString(getString(R.string.message));
                    showValidationFailed(validateFailedMessage);

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY,
                    ErrorConstants.ERROR_TYPE,
                    ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }

    @Override
    protected void updateCartCount() {

        if (cartBadge != null) {
            ArrayList<ShoppingCartItem> carts = getCartItems();
            // When the cart is empty or null, the badge keeps its earlier text.
            if (carts != null && carts.size() > 0) {
                cartBadge.setText(String.valueOf(carts.size()));
            }
        }
    }

    public void setButtonOutOfStock(boolean isOutOFStock) {
        AnalyticsLogger.log("PDPg-setButtonOutOFStock-isOutOFStock-" + isOutOFStock);
        if (!isOutOFStock) {

            addToCartButton.setEnabled(true);
            addToCartText.setText(addToCartLabel);
            addToCartButton.setBackgroundColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_background_color));
            addToCartText.setTextColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
            addToCartText2.setText(addToCartLabel);
            addToCartText2.setTextColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
            addIcon.setVisibility(View.VISIBLE);
            cartIcon.setVisibility(View.GONE);
            inCartIcon.setVisibility(View.GONE);
            soldOutIcon.setVisibility(View.GONE);

            // With both buttons turned off the whole button row is hidden, but only while in
            // stock; the out-of-stock branch always shows it.
            if (!showPrimaryButton && !showPrice2) {
                defaultContainer.setVisibility(View.GONE);
            } else {
                defaultContainer.setVisibility(View.VISIBLE);
                // Two buttons share the row equally, each with weight 1.
                if (showPrimaryButton && showPrice2) {

                    //Set layout params for two button scenario
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1.0F;

                    params.setMarginEnd((int) getResources().getDimension(2131165628));
                    if (!TextUtils.isEmpty(buttonPaddingMode) && buttonPaddingMode.equalsIgnoreCase("padding")) {
                        params.setMarginEnd((int) getResources().getDimension(2131165628));
                    }
                    addToCartButton.setLayoutParams(params);
                    addToCartButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.VISIBLE);
                    //Set layout params for two button scenario end
                    //Gone Buy Now button
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params2.weight = 1.0F;
                    secondaryButton.setLayoutParams(params2);
                    buyNowButton.setVisibility((View.GONE));

                    // In this mode the buy-now button replaces the secondary button, unless the
                    // product has a single option that is the default title or is named
                    // differently from optionTitle.
                    if (!TextUtils.isEmpty(buttonPaddingMode) && buttonPaddingMode.equalsIgnoreCase("addtocart_variant_option")) {

                        ArrayList<ProductOptions> options = null;
                        // With dependent options, the options are narrowed from the current
                        // selection before they are counted.
                        if (AppSession.appSettings.is_dependant_product_options()) {
                            options = dataBuilder.getDependentOptions(product, productOptions, optionNames, showOutOfStock);
                        } else {
                            options = productOptions;
                        }
                        boolean showAddToCart = true;

                        // With zero or several options, showAddToCart stays true.
                        if (options != null && options.size() == 1) {

                            showAddToCart = !options.get(0).getValues().contains(getString(R.string.default_title_value));


                            if (!optionTitle.equalsIgnoreCase(options.get(0).getName())) {

                                showAddToCart = false;
                            }

                        }

                        if (showAddToCart) {
                            secondaryButton.setVisibility(View.GONE);
                            buyNowButton.setVisibility((View.VISIBLE));
                            // Without option labels, add to cart fills the row with weight 2 and
                            // the other two buttons are hidden.
                            if (optionLabels == null || optionLabels.size() <= 0) {
                                //Gone Buy Now button
                                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                params3.weight = 2.0F;
                                addToCartButton.setLayoutParams(params3);
                                addToCartButton.setVisibility(View.VISIBLE);
                                secondaryButton.setVisibility(View.GONE);
                                buyNowButton.setVisibility((View.GONE));
                            }
                        }
                    }


                } else if (!showPrimaryButton && showPrice2) {
                    // With only the second button on, the add-to-cart button fills the row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 2.0F;
                    addToCartButton.setLayoutParams(params);
                    addToCartButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);

                } else if (showPrimaryButton && !showPrice2) {
                    // With only the primary button on, the secondary button fills the row and add
                    // to cart is hidden.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 2.0F;
                    secondaryButton.setLayoutParams(params);
                    secondaryButton.setVisibility(View.VISIBLE);

                    addToCartButton.setVisibility(View.GONE);
                }
            }


        } else {

            addToCartText.setText(getString(R.string.outOfStock));
            addToCartText.setTextColor(ContextCompat.getColor(this, R.color.text_new_gray_color));
            // Out of stock keeps the button visible but disabled and grey, with every cart icon
            // hidden.
            addToCartButton.setEnabled(false);
            addToCartText2.setText(getString(R.string.outOfStock));
            addToCartText2.setTextColor(ContextCompat.getColor(this, R.color.text_new_gray_color));
            addToCartButton.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_gray_color));
            addIcon.setVisibility(View.GONE);
            cartIcon.setVisibility(View.GONE);
            inCartIcon.setVisibility(View.GONE);
            soldOutIcon.setVisibility(View.GONE);

            defaultContainer.setVisibility(View.VISIBLE);

            //Set layout params for two button scenario
            LinearLayout.LayoutParams params;

            // With option labels, add to cart shares the row with the buy-now button; otherwise it
            // takes the full width.
            if (optionLabels != null && optionLabels.size() > 0) {
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0F;

                buyNowButton.setVisibility((View.VISIBLE));
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 2.0F;
            }
            addToCartButton.setLayoutParams(params);
            addToCartButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.GONE);
        }
    }


}
