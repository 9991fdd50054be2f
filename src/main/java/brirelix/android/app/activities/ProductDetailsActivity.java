package brirelix.android.app.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.mikelau.croperino.R;
import ecommerce.privaza.shopify.common.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.core.AppDataHelper;
import privaza.android.baselib.core.AppSession;
import privaza.android.baselib.core.ImageLoader;
import privaza.android.baselib.core.ThemeHelper;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductListingConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import brirelix.android.app.utils.AnalyticsLogger;
import brirelix.android.app.utils.AnalyticsTracker;
import brirelix.android.app.utils.AppConfigManager;

/**
 * Product detail screen. It sends requests to a service and gets replies through a Messenger. It
 * also listens for local API broadcasts and serves WebView file-chooser and camera results.
 */
public class ProductDetailsActivity extends BaseActivity implements EventListener
{
    /**
     * Lists plain strings, one row each. selectedIndex starts at the index given by the caller.
     */
    class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder>
    {
        int selectedIndex = 0;
        Context context;
        ArrayList<String> items;

        public StringListAdapter(Context context, ArrayList<String> items, int startIndex)
        {
            this.context = context;
            this.items = items;
            this.selectedIndex = startIndex;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position)
        {
            holder.label.setText(items.get(position));
            // The position is fixed when the row is bound. If the list changes, the adapter must
            // be notified so clicks still map to the right entry.
            holder.itemView.setOnClickListener(new ItemClickListener(this, position));
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131558853, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * holder for the view
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder
        {
            TextView label;

            ItemViewHolder(View itemView)
            {
                super(itemView);
                label = (TextView) itemView.findViewById(2131363524);
            }
        }
    }

    /**
     * Reports the share to analytics under the product-detail tag and logs the product id. It
     * reads product, so product must be set before the icon is tapped.
     */
    class ShareClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
            ProductDetailsActivity activity = ProductDetailsActivity.this;
            tracker.shareProduct(activity, activity.product, ProductDetailsActivity.this.getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener" + "-onClick" + "-id-" + ProductDetailsActivity.this.product.getProduct_id());
        }
    }

    /**
     * handles the replies delivered through the messenger
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 9:
                    ProductDetailsActivity.this.handleAddToCartResult(msg);
                    break;
                case 10:
                    ProductDetailsActivity.this.handleRequestStatus(msg);
                    break;
                case 16:
                    ProductDetailsActivity.this.handleVariantResult(msg);
                    break;
                case 31:
                    ProductDetailsActivity.this.handleValidateResponse(msg);
                    break;
                case 43:
                    ProductDetailsActivity.this.handleCheckoutResponse(msg);
                    break;
                case 50:
                    ProductDetailsActivity.this.handleDescriptionResult(msg);
                    break;
                case 59:
                    ProductDetailsActivity.this.handleRecommendationResult(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    PageIndicator pageIndicator;
    IntegrationsModel reviewIntegration;
    private Messenger messenger;
    HashMap<String, ArrayList<ImageInfo>> variantImagesMap;
    private ImagePagerAdapter imagePagerAdapter;
    TextView addToCartText;
    JSONObject configJson;
    private LinearLayout actionsContainer;
    private TextView cartBadge;
    JSONObject designJson;
    private LinearLayout ctaContainer;
    TextView buyNowText;
    JSONObject sizeChartJson;
    private TextView discountView;
    JSONObject reviewsJson;
    private ProgressBar loadingBar;
    RelativeLayout addToCartButton;
    private JSONObject appConfigJson;
    ProgressBar progressBar;
    private RelativeLayout buyNowButton;
    String[] optionNames;
    RelativeLayout wishlistButton;
    private boolean isProductLoaded;
    RelativeLayout notifyMeButton;
    ArrayList<ProductOptions> productOptions;
    private AnimatorSet cartAnimator;
    Dialog sizeSelectorDialog;
    private ImageLoader imageLoader;
    private long openedAtSeconds;
    AppConfigManager configManager;
    HashMap<String, String> analyticsAttributes;
    RelativeLayout loadingLayout;
    private RelativeLayout mediaContainer;
    private JSONObject variantConfigJson;
    private ImageView soldOutIcon;
    JSONObject badgeJson;
    private ImageView addIcon;
    private ImageView inCartIcon;
    private ImageView buyNowIcon;
    private ImageView notifyIcon;
    JSONObject wishlistJson;
    private WebView descriptionWebView;
    JSONObject pricingJson;
    private RelativeLayout bannerLayout;
    JSONObject deliveryJson;
    private RatingBar ratingBar;
    private TextView ratingCountText;
    AppDataHelper dataHelper;
    private String productHandle;
    private TextView vendorText;
    private LayoutInflater inflater;
    private int selectedOptionTextColor;
    ArrayList<IntegrationsModel> reviewIntegrations;
    LinearLayout defaultContainer;
    ArrayList<IntegrationsModel> recommendationIntegrations;
    ArrayList<String> selectedOptionValues;
    private ImageView productImage;
    private TextView priceText;
    boolean reviewsEnabled;
    private int selectedVariantPosition;
    private TextView originalPriceText;
    ArrayList<String> optionValues;
    private TextView variantTitleText;
    private TextView skuText;
    ViewPager.OnPageChangeListener pageChangeListener;
    private TextView titleText;
    HashMap<Integer, com.pierfrancescosoffritti.androidyoutubeplayer.a.a.a_2> videoPlayers;
    private ImageView closeIcon;
    private RelativeLayout skuLayout;
    ImageThumbnailAdapter thumbnailAdapter;
    RelativeLayout topContainer;
    RecyclerView optionRecycler;
    RelativeLayout bannerContainer;
    RelativeLayout pagerContainer;
    ConstraintLayout constraintContainer;
    RatingBar reviewRatingBar;
    TextView reviewCountText;
    LinearLayout optionsContainer;
    private TextView loadingText;
    private LinearLayout colorOptionsLayout;
    RecyclerView relatedRecycler;
    private LinearLayout materialOptionsLayout;
    ProgressBar reviewsProgress;
    private LinearLayout quantityLayout;
    LinkedHashMap<String, String> customAttributes;
    private LinearLayout sizeOptionsLayout;
    private HashMap<String, String> orderAttributes;
    private LinearLayout styleOptionsLayout;
    private HashMap<String, String> errorMessages;
    ProgressBar saveProgress;
    ArrayList<IntegrationsModel> integrations;
    private TextView sizeChartText;
    ArrayList<String> variantTitles;
    private TextView viewMoreText;
    JSONObject metafieldsJson;
    private View dividerView;
    private Dialog imagePickerDialog;
    ViewPager imagePager;
    View reviewsFooter;
    ValueCallback<Uri[]> filePathCallback;
    Context context = null;
    int pageCount = 0;
    int variantIndex = 0;
    int currentImageIndex = 0;
    String variantId = "";
    ProductModel product = null;
    Variant selectedVariant = null;
    private Bitmap favouriteOffBitmap = null;
    private Bitmap favouriteOnBitmap = null;
    private FavouriteClickListener favouriteClickListener = null;
    private AddToCartClickListener addToCartClickListener = null;
    private ShareClickListener shareClickListener = null;
    private ImageView favouriteIcon = null;
    private ImageView backIcon = null;
    ImageView cartIcon = null;
    private ImageView shareIcon = null;
    /**
     * Quantity starts at one item per add.
     */
    int quantity = 1;
    private boolean inWishlist = false;
    boolean isAddedToCart = false;
    boolean isBuyNowClicked = false;
    private boolean isPaused = false;
    private String pendingMessage = "";
    String screenTitle = "";
    boolean showOutOfStock = true;
    boolean showSku = true;
    boolean showVendor = true;
    boolean hasVideo = false;
    private long lastClickTime = 0L;
    String sourcePage = "";
    String collectionHandle = "";
    List<IntegrationsModel> activeIntegrations = new ArrayList<>();
    private ProgressDialog loadingDialog = null;
    private HashMap<String, JSONArray> metafieldArrays = new HashMap<>();
    private HashMap<String, JSONObject> metafieldObjects = new HashMap<>();
    JSONObject currentStyle = null;
    boolean showReviews = true;
    boolean showRecommendations = true;
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    int reviewPage = 0;
    String reviewSort = "";
    private String variantsOptionType = "";
    private String ctaType = "no_padding";
    String sizeChartUrl = "";
    String sizeChartTitle = "";
    int activeRequestId = -1;
    View.OnClickListener sizeChartClickListener = new SizeChartClickListener(this);
    View.OnClickListener wishlistClickListener = new WishlistClickListener(this);
    private BroadcastReceiver apiCallReceiver = new ApiCallReceiver(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            AnalyticsLogger.log("PDPg-onActivityResult-requestCode" + requestCode);

            // Only results that carry an Intent are handled. When data is null, every branch is
            // skipped, including the chooser and camera cases. Any exception inside a branch is
            // dropped by the empty catch below.
            if (data != null)
                switch (requestCode)
                {
                    // Request 0 cancels a pending chooser by answering null, then clears the
                    // callback and closes the picker dialog. A null callback here throws, and the
                    // outer catch hides it.
                    case 0:
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                        imagePickerDialog.dismiss();
                        break;
                    case (201):
                        if (data != null)
                        {
                            // A login extra of 10 resumes the buy-now flow. The overlay is shown
                            // with a transparent background, and request 16 is sent with the
                            // buy-now flag set.
                            if (data.getIntExtra("login", 0) == 10)
                            {
                                if (ConnectivityChecker.isConnected())
                                {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(0);
                                    Bundle loginBundleOb = new Bundle();
                                    loginBundleOb.putString("ID", getString(R.string.get_view_type));
                                    loginBundleOb.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                                    sendServiceRequest(16, loginBundleOb);
                                } else
                                {
                                    showMessage(getString(R.string.check_internet));
                                }
                            }
                            //Check For Checkout Failure
                            else if (data.hasExtra(getString(R.string.tag_checkout_failure)))
                            {
                                // The cart is reloaded only when cartValid is the string "false",
                                // compared ignoring case. Any other value leaves the screen as it
                                // is.
                                if (data.hasExtra(getString(R.string.cartValid)) &&
                                        data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false"))
                                {
                                    loadProduct();
                                }
                            }
                        }
                        break;
                    // Request 300 is the one used below to open the one-page checkout. A checkout
                    // failure reported from it, or from 203, reloads the product.
                    case 203:
                    case 300:
                        if (data.hasExtra(getString(R.string.tag_checkout_failure)))
                            loadProduct();
                        break;
                    case (301):
                        //For new one page checkout
                        if (data != null && (data.hasExtra("url") || data.hasExtra("orderId")))
                        {
                            Intent nintent = new Intent(this, OnePageCheckoutActivity.class);
                            nintent.putExtra("payment_amount", selectedVariant.getPrice());

                            Bundle bundle = new Bundle();
                            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                            paymentOptionsModel.setName("Other");
                            paymentOptionsModel.setId("other");
                            if (data.hasExtra("orderId"))
                            {
                                String orderId = data.getStringExtra("orderId");
                                if (!TextUtils.isEmpty(orderId) && !orderId.equals("0"))
                                {
                                    bundle.putSerializable("orderId", orderId);
                                }
                            }
                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                            nintent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            nintent.putExtra(getString(R.string.type), "checkout_type_webview");
                            nintent.putExtra("EXTRA", bundle);
                            // The checkout result comes back under request code 300 and is handled
                            // above.
                            startActivityForResult(nintent, 300);
                        }
                        break;
                    case 402:
                    {
                        // Results from the file chooser are answered here. Each request must be
                        // answered once, and the callback is then cleared. Without a callback
                        // there is nothing to answer, so the branch returns early.
                        if (filePathCallback == null)
                            return;

                        Uri[] results;
                        if (data != null && resultCode == RESULT_OK)
                        {
                            String dataString = data.getDataString();
                            ClipData clipData = data.getClipData();
                            Uri[] clipUris;
                            if (clipData != null)
                            {
                                clipUris = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++)
                                {
                                    clipUris[i] = clipData.getItemAt(i).getUri();
                                }
                            } else
                            {
                                clipUris = null;
                            }
                            // If both a data string and clip data come back, only the data string
                            // is used, as a single uri. With no data string, every clip item
                            // becomes one uri, so picking three images gives an array of three.
                            results = dataString != null ? new Uri[]{Uri.parse(dataString)} : clipUris;
                        } else
                        {
                            results = null;
                        }
                        // Handing over null tells the WebView that nothing was chosen. Clearing
                        // the field stops a later result from answering the same request twice.
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                        imagePickerDialog.dismiss();
                        break;
                    }
                    case 403:
                    {
                        if (filePathCallback == null)
                            return;

                        Uri[] results;
                        if (data != null && resultCode == RESULT_OK)
                        {
                            // the captured photo is stored as a jpeg file and handed over as a file uri
                            Bitmap photo = (Bitmap) data.getExtras().get("data");
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                            String fileName = new Date().getTime() + ".jpg";
                            File file = new File(Environment.getExternalStorageDirectory(), fileName);
                            try
                            {
                                FileOutputStream outputStream = new FileOutputStream(file);
                                outputStream.write(bytes.toByteArray());
                                outputStream.close();
                            } catch (IOException e)
                            {
                                // A failed write is only printed. The uri for the file is still
                                // handed to the WebView below.
                                e.printStackTrace();
                            }
                            results = new Uri[]{Uri.fromFile(file)};
                        } else
                        {
                            results = null;
                        }
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                        imagePickerDialog.dismiss();
                        break;
                    }
                }
        } catch (Exception e)
        {
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The exit animation is set right after super.onBackPressed finishes the activity. That is
        // when a pending transition takes effect.
        overridePendingTransition(2130772025, 2130772028);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131558449);
        AnalyticsLogger.log("PDPg-onCreate");
        // The application context is kept so that helpers and singletons do not hold on to this
        // activity.
        context = getApplicationContext();
        dataHelper = AppDataHelper.getInstance(context);
        // The messenger must exist before any service request is sent, because replies are
        // delivered through it to MessageHandler.
        messenger = new Messenger(new MessageHandler());
        imageLoader = ImageLoader.getInstance();
        loadingLayout = (RelativeLayout) findViewById(2131363209);
        loadingLayout.setOnClickListener(new LoadingOverlayClickListener(this));
        inflater = getLayoutInflater();
        analyticsAttributes = new HashMap<>();
        // Opening time in whole seconds. Integer division drops the milliseconds, so 1 500 999 ms
        // becomes 1500 s.
        openedAtSeconds = Calendar.getInstance().getTimeInMillis() / 1000L;
        loadingBar = (ProgressBar) findViewById(2131363301);
        buyNowText = (TextView) findViewById(2131362012);
        discountView = (TextView) findViewById(2131362026);
        screenTitle = getString(2131820624);
        appConfigJson = AppSession.appConfig;
        mediaContainer = (RelativeLayout) findViewById(2131362748);
        descriptionWebView = (WebView) findViewById(2131363776);
        // The bridge is reachable from page scripts as the global AndroidBridge. Only methods
        // annotated for JavaScript are exposed.
        JavascriptBridge bridge = new JavascriptBridge(this);
        descriptionWebView.addJavascriptInterface(bridge, "AndroidBridge");
        defaultContainer = (LinearLayout) findViewById(2131362859);
        ratingCountText = (TextView) findViewById(2131363233);
        ratingBar = (RatingBar) findViewById(2131363237);
        optionsContainer = (LinearLayout) findViewById(2131361890);
        loadingText = (TextView) findViewById(2131363210);
        colorOptionsLayout = (LinearLayout) findViewById(2131361887);
        materialOptionsLayout = (LinearLayout) findViewById(2131361888);
        styleOptionsLayout = (LinearLayout) findViewById(2131361889);
        sizeOptionsLayout = (LinearLayout) findViewById(2131361886);
        quantityLayout = (LinearLayout) findViewById(2131362845);
        integrations = new ArrayList<>();
        showOutOfStock = Utility.getInstance(context)
                .showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_pdp));
        configManager = AppConfigManager.getInstance();
        selectedOptionTextColor = getResources().getColor(R.color.variant_option_selected_text_color);
        imagePager = (ViewPager) findViewById(2131363913);
        pagerContainer = (RelativeLayout) findViewById(2131363914);
        pageIndicator = (PageIndicator) findViewById(2131363915);
        topContainer = (RelativeLayout) findViewById(2131362904);
        actionsContainer = (LinearLayout) findViewById(2131361891);
        ctaContainer = (LinearLayout) findViewById(2131362837);
        viewMoreText = (TextView) findViewById(2131363810);
        sizeChartText = (TextView) findViewById(2131363208);
        sizeChartText.setOnClickListener(sizeChartClickListener);
        dividerView = findViewById(2131362885);
        skuText = (TextView) findViewById(2131363448);
        skuLayout = (RelativeLayout) findViewById(2131363447);
        titleText = (TextView) findViewById(2131363771);
        priceText = (TextView) findViewById(2131363798);
        originalPriceText = (TextView) findViewById(2131363799);
        variantTitleText = (TextView) findViewById(2131363777);
        customAttributes = new LinkedHashMap<>();
        orderAttributes = new HashMap<>();
        errorMessages = new HashMap<>();
        progressBar = (ProgressBar) findViewById(2131363303);
        optionRecycler = (RecyclerView) findViewById(2131363889);
        pageIndicator.setSelectedColor(themeHelper.getAccentColor());
        // OR keeps the existing paint flags and adds strike-through, so the original price is
        // drawn crossed out.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        favouriteOffBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231125);
        favouriteOnBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231126);
        // Only the "on" heart is tinted with the theme. The "off" bitmap keeps its resource
        // colours.
        favouriteOnBitmap = ThemeHelper.tintBitmap(favouriteOnBitmap);
        favouriteClickListener = new FavouriteClickListener();
        favouriteIcon = (ImageView) findViewById(2131362559);
        closeIcon = (ImageView) findViewById(2131363205);
        shareIcon = (ImageView) findViewById(2131363147);
        bannerLayout = (RelativeLayout) findViewById(2131362858);
        cartIcon = (ImageView) findViewById(2131363146);
        saveProgress = (ProgressBar) findViewById(2131363302);
        cartAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), 2130837507);
        addToCartClickListener = new AddToCartClickListener();
        shareClickListener = new ShareClickListener();
        shareIcon.setOnClickListener(shareClickListener);
        notifyMeButton = (RelativeLayout) findViewById(2131363372);
        notifyIcon = (ImageView) findViewById(2131362702);
        wishlistButton = (RelativeLayout) findViewById(2131363371);
        wishlistButton.setOnClickListener(wishlistClickListener);
        ((ImageView) findViewById(2131362701))
                .setColorFilter(ContextCompat.getColor(this, R.color.solid_style_text_color));
        favouriteIcon = (ImageView) findViewById(2131362559);
        favouriteIcon.setOnClickListener(favouriteClickListener);
        notifyMeButton.setOnClickListener(new NotifyMeClickListener(this));
        cartBadge = (TextView) findViewById(2131362010);
        addToCartText = (TextView) findViewById(2131362011);
        addToCartButton = (RelativeLayout) findViewById(2131363370);
        buyNowButton = (RelativeLayout) findViewById(2131363373);
        addIcon = (ImageView) findViewById(2131362699);
        addIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
        soldOutIcon = (ImageView) findViewById(2131362697);
        inCartIcon = (ImageView) findViewById(2131362698);
        buyNowIcon = (ImageView) findViewById(2131362700);
        buyNowIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
        addToCartButton.setOnClickListener(addToCartClickListener);
        buyNowButton.setOnClickListener(new BuyNowClickListener(this));
        // Registered on the local broadcast manager and unregistered in onDestroy. Both calls must
        // stay paired, or the receiver outlives the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));
        try
        {
            if (!TextUtils.isEmpty("YOUR_PRODUCT_DETAILS_ACTIONS_HERE"))
            {
                JSONObject actions = new JSONObject("YOUR_PRODUCT_DETAILS_ACTIONS_HERE");
                String orientation;
                if (actions.has("orientation"))
                {
                    orientation = actions.getString("orientation");
                    switch (orientation)
                    {
                        case "horizontal":
                            ctaContainer.setOrientation(LinearLayout.HORIZONTAL);
                            break;
                        case "vertical":
                            ctaContainer.setOrientation(LinearLayout.VERTICAL);
                            break;
                        case "none":
                            ctaContainer.setVisibility(View.GONE);
                            break;
                    }
                } else
                {
                    orientation = "";
                }
                // The position is applied only when an orientation was given and it is not "none".
                // A hidden row is never positioned.
                if (!TextUtils.isEmpty(orientation) && !orientation.equals("none") && actions.has("position"))
                {
                    String position = actions.getString("position");
                    AnalyticsTracker.INSTANCE.applyPosition(ctaContainer, position);
                }
            }
        } catch (Exception e)
        {
            e.getMessage();
        }
        pageChangeListener = new ImagePageChangeListener(this);
        ProductListingConfigModel listingConfig = AppSession.productListingConfig;
        // Each show flag is changed only when its key is present and not null. A value that
        // getBoolean cannot read, such as a number, throws and is ignored, so the flag stays true.
        // The strings "true" and "false" are accepted.
        if (listingConfig != null)
        {
            JSONObject percentageConfigJsonObject = listingConfig.percentageConfigJsonObject;
            if (percentageConfigJsonObject != null && !percentageConfigJsonObject.isNull("show"))
            {
                try
                {
                    showPercentage = AppSession.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e)
                {
                }
            }
            JSONObject originalPriceConfigJsonObject = AppSession.productListingConfig.originalPriceConfigJsonObject;
            if (originalPriceConfigJsonObject != null && !originalPriceConfigJsonObject.isNull("show"))
            {
                try
                {
                    showOriginalPrice = AppSession.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e)
                {
                }
            }
            JSONObject priceConfigJsonObject = AppSession.productListingConfig.priceConfigJsonObject;
            if (priceConfigJsonObject != null && !priceConfigJsonObject.isNull("show"))
            {
                try
                {
                    showPrice = AppSession.productListingConfig.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e)
                {
                }
            }
        }
        imagePager.addOnPageChangeListener(pageChangeListener);
        try
        {
            String ctaConfig = preferences.getString("cta_type", "");
            if (!TextUtils.isEmpty(ctaConfig))
            {
                JSONObject ctaJson = new JSONObject(ctaConfig);
                if (ctaJson.has("type"))
                {
                    ctaType = ctaJson.getString("type");
                }
                if (ctaJson.has("variants_option"))
                {
                    variantsOptionType = ctaJson.getString("variants_option");
                }
            }
            if (!TextUtils.isEmpty(ctaType))
            {
                // "padding", in any case, puts the same dimension on all four sides of the default
                // container.
                if (ctaType.equalsIgnoreCase("padding"))
                {
                    defaultContainer.setPadding((int) getResources().getDimension(2131165628),
                            (int) getResources().getDimension(2131165628),
                            (int) getResources().getDimension(2131165628),
                            (int) getResources().getDimension(2131165628));
                }
                // This runs whenever ctaType is non-empty. With the default "no_padding" it always
                // runs unless the config sets "type" to an empty string.
                toggleAddToCartDisplay(false);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Unregisters the API receiver and clears the shared "Source" screen parameter, so later
     * screens do not see this screen's source. Exceptions are swallowed so that super.onDestroy
     * always runs.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            AnalyticsLogger.log("PDPg-onDestroy");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(apiCallReceiver);

            if (AppSession.screenParams.containsKey("Source"))
            {
                AppSession.screenParams.remove("Source");
            }

        } catch (Exception e)
        {

        }

        super.onDestroy();
    }
}
