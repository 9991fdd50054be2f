package brirelix.android.app.activities;

import android.Manifest;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import io.reactivex.observers.DisposableObserver;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.FacebookSdk;
import com.chahinem.pageindicator.PageIndicator;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ecommerce.plobalapps.shopify.api.ProductDetailsTask;
import ecommerce.plobalapps.shopify.api.cart.CartManager;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.api.graph.products.ProductRecommendationRequest;
import ecommerce.plobalapps.shopify.api.limespot.LimespotSettingsRequest;
import ecommerce.plobalapps.shopify.api.related.RelatedProductsTask;
import ecommerce.plobalapps.shopify.api.requests.ProductByHandleRequest;
import ecommerce.plobalapps.shopify.api.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.ImageUtility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.core.builders.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import ecommerce.plobalapps.shopify.data.product.RelatedProductRequest;
import ecommerce.plobalapps.shopify.network.requests.JsonPostRequest;
import ecommerce.plobalapps.shopify.services.integrations.IntegrationRequest;
import ecommerce.plobalapps.shopify.services.web.GetWebViewRequest;
import ecommerce.plobalapps.shopify.services.web.UrlPostRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.ProductVariantResolver;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.data.tasks.ProductTranslationTask;
import privaza.android.baselib.listeners.ActionCallback;
import privaza.android.baselib.listeners.EventListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductListingConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.common.LogUtil;
import ru.truba.touchgallery.ScaleToFitTransformation;

import brirelix.android.app.R;
import brirelix.android.app.adapters.OptionListAdapter;
import brirelix.android.app.adapters.RelatedProductsAdapter;
import brirelix.android.app.fragments.CheckoutDialogFragment;
import brirelix.android.app.fragments.ResponseDialogFragment;
import brirelix.android.app.helpers.AppConfigManager;
import brirelix.android.app.helpers.ImageLoader;
import brirelix.android.app.utils.AnalyticsLogger;
import brirelix.android.app.utils.BridgeBase;
import brirelix.android.app.utils.CommonUtils;
import brirelix.android.app.utils.helpers.AppHelper;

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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_option_dialog_item, parent, false);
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
                label = (TextView) itemView.findViewById(R.id.text_view_option);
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
            AppHelper.shareProduct(ProductDetailsActivity.this, ProductDetailsActivity.this.product, ProductDetailsActivity.this.getString(R.string.tag_analytics_pdp));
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
                    ProductDetailsActivity.this.handleLoginResult(msg);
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
    private WishListManager wishListManager;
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
    AppHelper dataHelper;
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
    HashMap<Integer, YouTubePlayerTracker> videoPlayers;
    private ImageView blurredBackdrop;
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
    private LinearLayout stickerLayout;
    LinkedHashMap<String, String> customAttributes;
    private LinearLayout sizeOptionsLayout;
    private HashMap<String, String> orderAttributes;
    private LinearLayout styleOptionsLayout;
    private HashMap<String, String> errorMessages;
    ProgressBar stickerProgress;
    ArrayList<IntegrationsModel> integrations;
    private TextView sizeChartText;
    ArrayList<String> variantTitles;
    private TextView stickerLabel;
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
    private ImageView bottomBarIcon = null;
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
    private String cartValidFlag = "";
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
    /** The size (px) each thumbnail takes in a left or right strip, -1 for a bottom strip. */
    int thumbnailAreaSize = -1;
    View.OnClickListener sizeChartClickListener = new SizeChartClickListener(this);
    View.OnClickListener wishlistClickListener = new WishlistButtonClickListener(this);
    private BroadcastReceiver apiCallReceiver = new ApiCallReceiver(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            AnalyticsLogger.log("PDPg-onActivityResult-requestCode" + requestCode);

            // Any exception inside a branch is reported by the catch below.
                switch (requestCode)
                {
                    // Request 0 cancels a pending chooser by answering null, then clears the
                    // callback and closes the picker dialog. A null callback here throws, and the
                    // outer catch reports it.
                    case 0:
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                        fileBrowserDialog.dismiss();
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
                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                    Bundle loginBundleOb = new Bundle();
                                    loginBundleOb.putString("ID", getString(R.string.get_view_type));
                                    loginBundleOb.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                                    sendRequest(16, loginBundleOb);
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
                        if (data != null && data.hasExtra(getString(R.string.tag_checkout_failure)))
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
                    case REQUEST_CODE_FILE_BROWSER_FORFILEUPLOAD:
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
                        fileBrowserDialog.dismiss();
                        break;
                    }
                    case REQUEST_CODE_CAMERA_FORFILEUPLOAD:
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
                            try (FileOutputStream outputStream = new FileOutputStream(file))
                            {
                                outputStream.write(bytes.toByteArray());
                                results = new Uri[]{Uri.fromFile(file)};
                            } catch (IOException e)
                            {
                                // A failed write hands the WebView no file, as if nothing was
                                // chosen.
                                e.printStackTrace();
                                results = null;
                            }
                        } else
                        {
                            results = null;
                        }
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                        fileBrowserDialog.dismiss();
                        break;
                    }
                }
        } catch (Exception e)
        {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();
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
        setContentView(R.layout.activity_product_details);
        AnalyticsLogger.log("PDPg-onCreate");
        // The application context is kept so that helpers and singletons do not hold on to this
        // activity.
        context = getApplicationContext();
        dataHelper = AppHelper.getInstance(context);
        // The messenger must exist before any service request is sent, because replies are
        // delivered through it to MessageHandler.
        messenger = new Messenger(new MessageHandler());
        imageLoader = ImageLoader.getInstance();
        wishListManager = WishListManager.getInstance(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingLayout.setOnClickListener(new LoadingOverlayClickListener(this));
        inflater = getLayoutInflater();
        analyticsAttributes = new HashMap<>();
        // Opening time in whole seconds. Integer division drops the milliseconds, so 1 500 999 ms
        // becomes 1500 s.
        openedAtSeconds = Calendar.getInstance().getTimeInMillis() / 1000L;
        loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
        buyNowText = (TextView) findViewById(R.id.buy_now_text);
        discountView = (TextView) findViewById(R.id.discount_view);
        screenTitle = getString(R.string.title_product_details);
        appConfigJson = AppSession.config.getJson();
        mediaContainer = (RelativeLayout) findViewById(R.id.media_container);
        descriptionWebView = (WebView) findViewById(R.id.webview_description);
        // The bridge is reachable from page scripts as the global AndroidBridge. Only methods
        // annotated for JavaScript are exposed.
        JavascriptBridge bridge = new JavascriptBridge(this);
        descriptionWebView.addJavascriptInterface(bridge, "AndroidBridge");
        defaultContainer = (LinearLayout) findViewById(R.id.layout_default);
        ratingCountText = (TextView) findViewById(R.id.product_review_count);
        ratingBar = (RatingBar) findViewById(R.id.product_rating);
        optionsContainer = (LinearLayout) findViewById(R.id.ace_options_container);
        loadingText = (TextView) findViewById(R.id.loading_text);
        colorOptionsLayout = (LinearLayout) findViewById(R.id.ace_options_color);
        materialOptionsLayout = (LinearLayout) findViewById(R.id.ace_options_material);
        styleOptionsLayout = (LinearLayout) findViewById(R.id.ace_options_style);
        sizeOptionsLayout = (LinearLayout) findViewById(R.id.ace_options_size);
        stickerLayout = (LinearLayout) findViewById(R.id.sticker_layout);
        integrations = new ArrayList<>();
        showOutOfStock = Utility.getInstance(context)
                .showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_pdp));
        configManager = AppConfigManager.getInstance();
        selectedOptionTextColor = getResources().getColor(R.color.variant_option_selected_text_color);
        imagePager = (ViewPager) findViewById(R.id.view_pager);
        pagerContainer = (RelativeLayout) findViewById(R.id.view_pager_container);
        pageIndicator = (PageIndicator) findViewById(R.id.view_pager_indicator);
        topContainer = (RelativeLayout) findViewById(R.id.layout_top);
        actionsContainer = (LinearLayout) findViewById(R.id.ace_actions_container);
        ctaContainer = (LinearLayout) findViewById(R.id.layout_cta);
        stickerLabel = (TextView) findViewById(R.id.sticker_label);
        sizeChartText = (TextView) findViewById(R.id.size_chart);
        sizeChartText.setOnClickListener(sizeChartClickListener);
        dividerView = findViewById(R.id.divider);
        skuText = (TextView) findViewById(R.id.sku_text);
        skuLayout = (RelativeLayout) findViewById(R.id.sku_layout);
        titleText = (TextView) findViewById(R.id.text_view_product_title);
        priceText = (TextView) findViewById(R.id.product_price);
        originalPriceText = (TextView) findViewById(R.id.product_compare_price);
        variantTitleText = (TextView) findViewById(R.id.discount_text);
        customAttributes = new LinkedHashMap<>();
        orderAttributes = new HashMap<>();
        errorMessages = new HashMap<>();
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        optionRecycler = (RecyclerView) findViewById(R.id.recycler_thumbnails);
        pageIndicator.setSelectedColor(AnalyticsTracker.getThemeColor());
        // OR keeps the existing paint flags and adds strike-through, so the original price is
        // drawn crossed out.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        favouriteOffBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_heart_empty);
        favouriteOnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_heart_filled);
        // Only the "on" heart is tinted with the theme. The "off" bitmap keeps its resource
        // colours.
        favouriteOnBitmap = DisplayUtils.applyThemeColor(favouriteOnBitmap);
        favouriteClickListener = new FavouriteClickListener();
        favouriteIcon = (ImageView) findViewById(R.id.grid_sticker_image);
        blurredBackdrop = (ImageView) findViewById(R.id.close_icon);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
        bannerLayout = (RelativeLayout) findViewById(R.id.layout_banner);
        cartIcon = (ImageView) findViewById(R.id.sticker_icon);
        stickerProgress = (ProgressBar) findViewById(R.id.sticker_progress);
        cartAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.cart_bounce);
        addToCartClickListener = new AddToCartClickListener();
        shareClickListener = new ShareClickListener();
        shareIcon.setOnClickListener(shareClickListener);
        notifyMeButton = (RelativeLayout) findViewById(R.id.rl_cta_notify_me);
        notifyIcon = (ImageView) findViewById(R.id.img_cta_notify);
        wishlistButton = (RelativeLayout) findViewById(R.id.rl_cta_wishlist);
        wishlistButton.setOnClickListener(wishlistClickListener);
        ((ImageView) findViewById(R.id.img_cta_wishlist))
                .setColorFilter(ContextCompat.getColor(this, R.color.solid_style_text_color));
        favouriteIcon = (ImageView) findViewById(R.id.grid_sticker_image);
        favouriteIcon.setOnClickListener(favouriteClickListener);
        notifyMeButton.setOnClickListener(new NotifyMeClickListener(this));
        cartBadge = (TextView) findViewById(R.id.list_add_button);
        addToCartText = (TextView) findViewById(R.id.add_to_cart_text);
        addToCartButton = (RelativeLayout) findViewById(R.id.rl_cta_add_to_cart);
        buyNowButton = (RelativeLayout) findViewById(R.id.rl_cta_buy_now);
        addIcon = (ImageView) findViewById(R.id.img_cta_add);
        addIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
        soldOutIcon = (ImageView) findViewById(R.id.img_cta_sold_out);
        inCartIcon = (ImageView) findViewById(R.id.img_cta_in_cart);
        buyNowIcon = (ImageView) findViewById(R.id.img_cta_buy_now);
        buyNowIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
        addToCartButton.setOnClickListener(addToCartClickListener);
        buyNowButton.setOnClickListener(new BuyNowClickListener(this));
        // The views, helpers and lists the other parts of the screen use under their own names.
        variantResolver = new ProductVariantResolver();
        dataBuilder = configManager;
        selectedColor = selectedOptionTextColor;
        comparePriceView = originalPriceText;
        basicInfoLayout = optionsContainer;
        imageArea = pagerContainer;
        stickerRow = stickerLayout;
        stickerImage = favouriteIcon;
        stickerPlaceholder = stickerLabel;
        favouriteImage = findViewById(R.id.img_cta_wishlist);
        optionTitleText = findViewById(R.id.option_title_text);
        overlayContainer = findViewById(R.id.shipping_overlay);
        shippingText = findViewById(R.id.shipping_text);
        selectedVariantView = findViewById(R.id.selected_variant_text);
        secondaryButton = findViewById(R.id.rl_cta_secondary);
        secondaryButton.setOnClickListener(new BuyNowClickListener(this));
        addToCartText2 = findViewById(R.id.add_to_cart_text2);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setOnClickListener(v -> handleButtonClick());
        addToCartLabel = getString(R.string.addtocart);
        bottomBarText = findViewById(R.id.bottom_bar_text);
        bottomBarIcon = findViewById(R.id.bottom_bar_icon);
        bannerContainer = findViewById(R.id.banner_container);
        bottomContainer = findViewById(R.id.bottom_container);
        footerLayout = findViewById(R.id.footer_layout);
        belowHeaderContainer = findViewById(R.id.below_header_container);
        belowImagesContainer = findViewById(R.id.below_images_container);
        belowOptionsContainer = findViewById(R.id.below_options_container);
        belowGalleryContainer = findViewById(R.id.below_gallery_container);
        descriptionWebView.setWebChromeClient(new FileChooserChromeClient());
        webViewIntegrations = new ArrayList<>();
        observerIntegrations = new ArrayList<>();
        integrationIds = new ArrayList<>();
        configTags = new ArrayList<>();
        actionParams = new HashMap<>();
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
                    AnalyticsTracker.ViewPositioner.setPosition(ctaContainer, position);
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
                    defaultContainer.setPadding((int) getResources().getDimension(R.dimen.margin_small),
                            (int) getResources().getDimension(R.dimen.margin_small),
                            (int) getResources().getDimension(R.dimen.margin_small),
                            (int) getResources().getDimension(R.dimen.margin_small));
                }
                // This runs whenever ctaType is non-empty. With the default "no_padding" it always
                // runs unless the config sets "type" to an empty string.
                setButtonOutOfStock(false);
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

            if (AppSession.eventProperties.containsKey("Source"))
            {
                AppSession.eventProperties.remove("Source");
            }

        } catch (Exception e)
        {

        }

        super.onDestroy();
    }

    public static final String REGEX = "\\|";
    public static final int INDEX_ZERO=0;
    /**
     * To differentiate between the activity result of File browser choice dialog and Camera card
     * capture work
     */
    public static final int REQUEST_CODE_CAMERA_FORFILEUPLOAD = 403;
    public static final int REQUEST_CODE_FILE_BROWSER_FORFILEUPLOAD = 402;
    /**
     * Permission request codes are kept apart from the activity result codes 402 and 403, so each
     * callback can tell which flow it belongs to.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION_FILEUPLOAD = 2;
    private static final int REQUEST_CODE_FILE_BROWSER_PERMISSION_FILEUPLOAD = 4;
    final String TAG_YOUTUBE = "youtube";
    final String TAG_HTML5 = "video";
    ArrayList<String> optionLabels;
    private boolean isInitialized;
    private TextView shippingText;
    private RelativeLayout overlayContainer;
    private TextView comparePriceView;
    private TextView selectedVariantView;
    JSONObject titleConfig;
    private JSONObject variantDisplayConfig;
    private ProductVariantResolver variantResolver;
    boolean isVariantSelected = false;
    boolean isLoading = false;
    boolean autoSelectVideo = false;
    /** The product whose video tags are in its image list already: setupImageGallery runs again on each option change. */
    private ProductModel videoTagsAddedTo;
    private LinearLayout basicInfoLayout;
    private long lastRefreshTime = 0;
    String currencyCode = "";

    boolean showProductDetails = true;
    boolean showDescription = true;
    private boolean showComparePrice = true;
    private boolean showDiscount = true;
    int selectedOptionIndex = 0;
    private Dialog fileBrowserDialog;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AnalyticsLogger.log("PDPg-onPause");
            // Loading a blank page stops any script or media still running in the description
            // while the page is paused.
            descriptionWebView.loadUrl("about:blank");
            long timeSpentOnPage = 0;
            if (AppSession.Limespot.enabled) {
                // lastRefreshTime is set in onResume only when LimeSpot is enabled, so this
                // difference is only computed under the same flag.
                timeSpentOnPage = System.currentTimeMillis() - lastRefreshTime;
                timeSpentOnPage = timeSpentOnPage / 1000;
                if (timeSpentOnPage > 3) {
                    Bundle activityLog = new Bundle();
                    activityLog.putString("TAG","LIMESPOT");
                    activityLog.putString(getString(R.string.type), "ACTIVTY_LOG");
                    activityLog.putString("ID", product.getProduct_id());
                    activityLog.putString("ItemTimeSpend", String.valueOf(timeSpentOnPage));
                    if (TextUtils.isEmpty(sourcePage)) {
                        activityLog.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    } else {
                        activityLog.putString("SOURCE PAGE", sourcePage);
                    }
                    if (!TextUtils.isEmpty(currencyCode)) {
                        activityLog.putString("SOURCE", currencyCode);
                    }
                    activityLog.putString("ACTIVTY_LOG", "ItemTimeSpend");
                    sendRequest(59, activityLog);
                }
            }

            // stop the video of the current page playing in the background.
            if (autoSelectVideo) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    // currentImageIndex must still be a valid index into the image list when the
                    // page pauses.
                    ImageInfo imageInfo = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(imageInfo.getType())) {
                        if (imageInfo.getType().equals(TAG_HTML5)) {
                            View pageView = findChildByTag(currentImageIndex);
                            BetterVideoPlayer betterVideoPlayer = pageView.findViewById(R.id.vv_pdp_video_custom_player);
                            betterVideoPlayer.pause();
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null && menu.findItem(R.id.shopping_cart) != null) {
            MenuItem item = menu.findItem(R.id.shopping_cart);
            item.setVisible(true);
            View actionView = item.getActionView();
            // The badge view is read from the action view each time the menu is prepared, so
            // updateCartBadge writes to the view currently shown.
            cartBadge = (TextView) actionView.findViewById(R.id.badge_text_view);
            updateCartBadge();
            actionView.setOnClickListener(new CartIconClickListener(this));
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result (the request was cancelled) and a single non-granted entry mark the
        // request as denied.
        boolean isGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        if (isGranted) {
            // permission was granted, start the corresponding action
            Log.v("", "Permission: " + permissions[0] + "was " + grantResults[0]);
            //initiate Camera Card Capture
            if (requestCode == REQUEST_CODE_CAMERA_PERMISSION_FILEUPLOAD) {
                preferences.edit().putBoolean(getString(R.string.has_camera_permission), true).apply();
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA_FORFILEUPLOAD);
                fileBrowserDialog.dismiss();
            }
            if (requestCode == REQUEST_CODE_FILE_BROWSER_PERMISSION_FILEUPLOAD) {
                //initiate File Browser activity chooser.
                String[] mimeTypes =
                        {"image/*",
                                "application/pdf",
                                "application/msword",
                                "application/vnd.ms-powerpoint",
                                "application/vnd.ms-excel",
                                "text/plain"
                        };

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
                    if (mimeTypes.length > 0) {
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    }
                } else {
                    String mimeTypesStr = "";
                    for (String mimeType : mimeTypes) {
                        mimeTypesStr += mimeType + "|";
                    }
                    intent.setType(mimeTypesStr.substring(INDEX_ZERO, mimeTypesStr.length() - 1));
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), REQUEST_CODE_FILE_BROWSER_FORFILEUPLOAD);
                fileBrowserDialog.dismiss();
            }
        } else {
            //REVERT BACK on failure
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            // permission denied
            preferences.edit().putBoolean(getString(R.string.has_camera_permission), false).apply();
            fileBrowserDialog.dismiss();
            showMessage(getString(R.string.no_file_browser_permission));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("PDPg-onResume");
        try {
            trackPageView();
            if (product != null) {
                ArrayList<Variant> variations = product.getVariantList();
                // Every variant's added-to-cart flag is cleared each time the page comes back to
                // the foreground, before prices are refreshed.
                for (int i2 = 0; variations != null && i2 < variations.size(); i2++) {
                    variations.get(i2).setAddedToCart(false);
                }
              refreshPrice();
                updateDetailsView();
                loadImageStickers();
            }
            if (AppSession.Limespot.enabled) {
                lastRefreshTime = System.currentTimeMillis();
            }
            logEvent("onresume");
            applyButtonTheme();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    final void initBasicInfo() {
        AnalyticsLogger.log("PDPg-initBasicInfo");
        if (!TextUtils.isEmpty(product.getTitle())) {
            setScreenTitle(Html.fromHtml(product.getTitle()));
        } else {
            setTitle("");
        }

        productOptions = product.getOptionList();
        if (productOptions != null) {
            // Option selection state is reset whenever basic info is rebuilt for a product.
            selectedOptionIndex = 0;
            if (optionLabels != null)
                optionLabels.clear();
            // One slot per product option, filled with "" so unset slots read as empty rather than
            // null.
            optionNames = new String[null != productOptions ? productOptions.size() : 0];
            Arrays.fill(optionNames, "");
        }

        isInitialized = true;
        //Set variant details
        if(product.getVariantList()!=null && product.getVariantList().size()>0) {
            selectedVariant = variantResolver.findVariant(product, variantId);
            loadOptionNames();
        }
    }
    private void loadOptionNames() {
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> variantOptions = selectedVariant.getOptionList();
                for (int i = 0; i < variantOptions.size(); i++) {
                    String optionName = variantOptions.get(i).getName();
                    // The translated name is used only when translation is on, a language with a
                    // namespace is selected, and a non-empty translation exists. Otherwise the
                    // plain name stays.
                    if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                        if (!TextUtils.isEmpty(variantOptions.get(i).getTranslated_name())) {
                            optionName = variantOptions.get(i).getTranslated_name();
                        }
                    }
                    // The bounds check keeps a variant with more options than the product from
                    // overflowing optionNames.
                    if (optionNames.length > i)
                        optionNames[i] = optionName;
                }
            }
        }catch (Exception ex) {
            new ErrorReportTask(ProductDetailsActivity.this, ex, ErrorConstants.REPORT_URL, ErrorConstants.REPORT_TYPE, ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }
    final boolean checkErrors() {
        // Messages are joined with "<br/>" in HashMap iteration order, which is not defined. It
        // returns false only when some text was shown. An empty map, or one holding only empty
        // messages, passes.
        if (errorMessages.size()>0) {
            Iterator<String>  keyIterator=errorMessages.keySet().iterator();
            ArrayList<String> errorMessageKeys=new ArrayList<>();
            String errorMessagesStr="";
            while(keyIterator.hasNext()){
                String errorMessageKey=keyIterator.next();
                if(!TextUtils.isEmpty(errorMessagesStr)){
                    errorMessagesStr+="<br/>";
                }
                errorMessagesStr+=errorMessages.get(errorMessageKey);
            }
            if (!TextUtils.isEmpty(errorMessagesStr)) {
                showMessage(Html.fromHtml(errorMessagesStr).toString());
                return false;
            }
        }
        return true;
    }

    private void refreshPrice() {
        try {
            refreshVariant(false);
            updateFavouriteIcon();
        } catch (Exception ex) {
            new ErrorReportTask(ProductDetailsActivity.this, ex, ErrorConstants.REPORT_URL, ErrorConstants.REPORT_TYPE, ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * The order matters: title, then price and variant, then options, details, variant info and
     * stickers, with a final variant refresh after all views are bound.
     */
    private void populateData() {
        AnalyticsLogger.log("PDPg-populateData");
        bindTitle();
        refreshPrice();
        renderVariantOptions();
        updateDetailsView();

        bindVariantInfo();
        loadImageStickers();
        refreshVariant(false);
    }

    private void updateVariantDetails() {
        if(product.getVariantList()!=null && product.getVariantList().size()>0) {
            // The variant is resolved again on every call, so it follows the current variantId.
            // With no variants it is null and the else branch hides all price views.
            selectedVariant = variantResolver.findVariant(product, variantId);
        }else {
            selectedVariant=null;
        }
        if(null!=selectedVariant){
            if (titleConfig != null && titleConfig.has("position")) {
                try {
                    if (titleConfig.getString("position").equals("center")) {
                        LinearLayout linearLayout = findViewById(R.id.highlight_layout1);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                        // Removing ALIGN_START lets the horizontal gravity centre the highlight
                        // row. Errors in the banner JSON are ignored, and the default alignment
                        // stays.
                        params.removeRule(RelativeLayout.ALIGN_START);
                        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        linearLayout.setLayoutParams(params);
                    }
                } catch (Exception exception) {
                }
            }
        if (variantDisplayConfig != null) {
            try {
                if (!variantDisplayConfig.isNull("display_selected_variant_details")) {
                    if (variantDisplayConfig.getBoolean("display_selected_variant_details")) {
                        ArrayList<ProductOptions> masterProductOptionList = product.getOptionList();
                        ArrayList<ProductOptions> variantOptionList = selectedVariant.getOptionList();
                        String displayText = "";
                        String variantDisplayText = "";
                        String variantDisplayTextwithLang = "";
                        for (int index = 0; index < variantOptionList.size(); index++) {
                            String variantOptionValue = "<b>" + variantOptionList.get(index).getName() + "</b>";
                            if (!TextUtils.isEmpty(variantDisplayText)) {
                                variantDisplayText += ", ";
                            }
                            // Options are paired by index with the product's option list, so both
                            // lists are expected to be in the same order. Each entry reads like
                            // "Size - <b>M</b>", joined with ", ".
                            variantDisplayText += masterProductOptionList.get(index).getName() + " - " + variantOptionValue;
                            if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                                if (!TextUtils.isEmpty(masterProductOptionList.get(index).getTranslated_name())) {
                                    variantOptionValue = "";
                                    variantOptionValue += Html.fromHtml(variantOptionList.get(index).getTranslated_name());

                                    if (!TextUtils.isEmpty(variantDisplayTextwithLang)) {
                                        variantDisplayTextwithLang += ", ";
                                    }
                                    variantDisplayTextwithLang += masterProductOptionList.get(index).getTranslated_name() + " - <b>" + variantOptionValue + "</b>";
                                }
                            }
                        }
                        // When the joined text contains the default title value, no variant line
                        // is shown at all.
                        if (variantDisplayText.contains(getResources().getString(R.string.default_title_value))) {
                            displayText = "";
                            variantDisplayText = "";
                        } else {
                            displayText = variantDisplayTextwithLang;
                        }
                        if (TextUtils.isEmpty(displayText)) {
                            displayText = variantDisplayText;
                        }
                        if (!TextUtils.isEmpty(displayText)) {
                           selectedVariantView.setVisibility(View.VISIBLE);
                           selectedVariantView.setText(Html.fromHtml(displayText));
                        } else {
                            selectedVariantView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception exception) {
                selectedVariantView.setVisibility(View.GONE);
                new ErrorReportTask(ProductDetailsActivity.this, exception, ErrorConstants.REPORT_URL, ErrorConstants.REPORT_TYPE, ProductDetailsActivity.class.getSimpleName()).execute();
            }
        }
        float originalPrice = selectedVariant.getOriginal_price();
        float priceValue = selectedVariant.getPrice();

        if (showPrice) {
            priceText.setText(AnalyticsTracker.formatPrice(String.valueOf(priceValue),"product.price"));
            priceText.setVisibility(View.VISIBLE);
        } else {
            priceText.setVisibility(View.GONE);
        }

        float discountValue = 0;

        discountValue = selectedVariant.getTotal_discount();

        // The compare-at price is shown only when enabled and above zero.
        if (showComparePrice && originalPrice > 0) {
            comparePriceView.setText(AnalyticsTracker.formatPrice(String.valueOf(originalPrice),"product.compare_at_price"));
            comparePriceView.setVisibility(View.VISIBLE);
        } else {
            comparePriceView.setVisibility(View.GONE);
        }

        if (discountValue > 0) {
            if (showDiscount) {
                String discountString = String.format(getString(R.string.product_discount_percentage)
                        , AnalyticsTracker.formatDiscount(String.valueOf(discountValue)));
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(discountString);
            }
        } else {
            // With no discount the compare-at price is hidden as well, overriding the step above.
            comparePriceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
        }


        if (selectedVariant.isShippingRequires()) {
            overlayContainer.setVisibility(View.VISIBLE);
            if (selectedVariant.getShippingCharges() > 0) {
                shippingText.setText(
                        AnalyticsTracker.formatPrice(String.valueOf(selectedVariant.getShippingCharges()),"display_price_type_shipping_rate"));
            } else {
                shippingText.setText(getResources().getString(R.string.shipping_applicable));
            }
        } else {
            overlayContainer.setVisibility(View.GONE);
        }

        // When not loading, the product price, message and info sections are hidden.
        if (!isLoading) {
            View productPrice=findViewById(R.id.productPrice);
            View productMessage=findViewById(R.id.productMessage);
            productPrice.setVisibility(View.GONE);
            productMessage.setVisibility(View.GONE);
            RelativeLayout productInfoLayout = findViewById(R.id.productInfoLayout);
            productInfoLayout.setVisibility(View.GONE);
        }

        // Without a selected variant the shipping overlay stays hidden even when shipping applies.
        if (!isVariantSelected) {
            overlayContainer.setVisibility(View.GONE);
        }

        }else {
            overlayContainer.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            comparePriceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
        }
      }

    /**
     * Method to update the page view with the latest product data.
     */
    final void updateDetailsView() {
        if (showProductDetails) {
            bannerLayout.setVisibility(View.VISIBLE);
            TextView horizontalLine = findViewById(R.id.horizontalLine);
            ImageView plusMinusSign = findViewById(R.id.plusMinusSign);
            if (!showDescription) {
                horizontalLine.setVisibility(View.GONE);
                plusMinusSign.setVisibility(View.GONE);
            } else {
                RelativeLayout descriptionMainLayout = findViewById(R.id.descriptionMainLayout);
                applyLayoutConfig(descriptionMainLayout,plusMinusSign);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", product);
            // This activity event fires on every call, and onResume calls this method, so it is
            // sent on each resume.
            sendRequest(50, bundle);

        } else {
            findViewById(R.id.productPrice).setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void setupImageGallery() {
        if(autoSelectVideo &&!TextUtils.isEmpty(product.getTags()) && videoTagsAddedTo != product) {
            videoTagsAddedTo = product;
            ArrayList<ImageInfo> imageInfoList=product.getImageInfoList();
            if (imageInfoList == null) {
                imageInfoList = new ArrayList<>();
                product.setImageInfoList(imageInfoList);
            }
            String       imageTags = product.getTags();
            String[]       imageItemTags = imageTags.split(",");
            // each video tag reads type|position|imageId|videoUrl
            int IMAGE_TYPE=0,SEQ_NO=1,IMAGE_ID=2,VIDEO_URL=3,COUNT=4;
            if(imageItemTags !=null && imageItemTags.length>0) {
                for (int index = 0; index < imageItemTags.length; index++) {
                    String tagValue = imageItemTags[index];
                    if(tagValue.contains("|")){
                        // split takes a regular expression, so the pipe must be escaped as "\\|".
                        // An unescaped "|" would match the empty string and split the tag into
                        // single characters.
                        String []tagInfoArr=tagValue.split(REGEX);
                        // Only tags with exactly four parts are used. Any other part count is
                        // skipped, and so is a sequence that isn't a number, since the catch below
                        // swallows the parse error for that one tag.
                        if(tagInfoArr.length==COUNT){
                            try{
                                String imageType=tagInfoArr[IMAGE_TYPE];
                                int sequence=Integer.parseInt(tagInfoArr[SEQ_NO]);
                                String imageId=tagInfoArr[IMAGE_ID];
                                String videoUrl=tagInfoArr[VIDEO_URL];
                                ImageInfo videoImageInfo=new ImageInfo();
                                // A type other than "video" or "youtube" leaves type and URL
                                // unset, but the item is still added with only its image id.
                                switch (imageType){
                                    case TAG_HTML5:
                                        videoImageInfo.setType(TAG_HTML5);
                                        videoImageInfo.setVideoUrl(videoUrl);
                                        break;
                                    case TAG_YOUTUBE:
                                        videoImageInfo.setType(TAG_YOUTUBE);
                                        videoImageInfo.setVideoUrl(videoUrl);
                                        break;
                                }
                                videoImageInfo.setImageId(imageId);
                                // A sequence below the current list size inserts the video at that
                                // index and shifts later images right. For example, with 3 images
                                // a sequence of 1 puts the video second, while a sequence of 5
                                // appends it as the fourth item.
                                if(null!=imageInfoList && imageInfoList.size()>sequence){
                                    imageInfoList.add(sequence,videoImageInfo);
                                }else{
                                    imageInfoList.add(videoImageInfo);
                                }
                            }catch (Exception ex){
                                //Handling exception not to break the size since its caused by wrong tag definition.
                            }
                        }
                    }
                }
            }
        }
        progressBar.setVisibility(View.GONE);
        imagePagerAdapter = new ImagePagerAdapter(ProductDetailsActivity.this);
        imagePager.setAdapter(imagePagerAdapter);
        pageIndicator.attachTo(imagePager);
        if (autoSelectVideo) {
            // new Handler() binds to the calling thread's looper, so the delayed start runs on the
            // UI thread 1000 ms after the adapter is set.
            Handler handler = new Handler();
            handler.postDelayed(new VideoPlaybackStarter(this), 1000);
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            // A callback still pending from an earlier request is answered with null before it is
            // replaced, so every callback gets exactly one value.
            if (ProductDetailsActivity.this.filePathCallback != null) {
                ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
                ProductDetailsActivity.this.filePathCallback = null;

            }
            ProductDetailsActivity.this.filePathCallback = filePathCallback;
            // Returning true tells the WebView this client has taken the request and will answer
            // filePathCallback later.
            return true;
        }
    }

    private TextView optionTitleText;
    /**
     * Text color for the selected chip in the plain rendering.
     */
    private int selectedColor;

    /**
     * Must hold only the "option_styles" array, because the style lookup reads this map's first
     * key.
     */
    private HashMap<String, JSONArray> jsonArrayCache = new HashMap<>();
    private HashMap<String, JSONObject> jsonObjectCache = new HashMap<>();
    /**
     * Source of the custom swatch image URL template.
     */
    JSONObject swatchKingJson;

    /**
     * Read for "styles", "option_styles", "default" and the optional "shop_id".
     */
    JSONObject optionStyleConfig;

    /**
     * Its "icon" object's "show" flag controls the value row's start margin.
     */
    JSONObject iconConfig;
    String optionTitle = "";

    /**
     * Name of the option that is recorded as selected instead of rendered as a row.
     */
    private String preselectedOptionName = "";


    IntegrationsModel integrationModel;
    AppConfigManager dataBuilder;


    /**
     * Rebuilds every option row from scratch. It expects optionNames to hold one entry per option,
     * at the same index as prodOptionsList, because entry i is read as the current selection of
     * option i and is written for listed options. Rows are drawn from optionStyleConfig when it is
     * set, and as plain text chips when it is not.
     */
    final void renderVariantOptions() {
        String selectVariantTitle = getString(R.string.select_varient) + " ";
        ArrayList<ProductOptions> prodOptionsList = productOptions;
        boolean displayOptions = true;

        // With dependent product options the helper filters the option list
        if (AppSession.config.is_dependant_product_options()) {
            prodOptionsList = buildSelectedOptions();
        }

        // A single option carrying the default title value means the product has no real variants
        // to choose from, so the options are hidden.
        if (prodOptionsList != null && prodOptionsList.size() == 1 && prodOptionsList.get(0).getValues().contains(getString(R.string.default_title_value))) {
            displayOptions = false;
        }

        JSONArray variantListedOptionName = null;
        if (variantDisplayConfig != null) {
            try {
                // A missing display type throws, and the catch keeps the visibility decided so
                // far.
                String display_type = variantDisplayConfig.getString("variant_options_display_type");
                switch (display_type) {
                    case "hide":
                        displayOptions = false;
                        // falls through: the listed option names are read as well
                    case "hide_listed_options":
                        if (!variantDisplayConfig.isNull("option_list")) {
                            variantListedOptionName = variantDisplayConfig.getJSONArray("option_list");
                        }
                        break;
                    // Options are hidden when the variant list is missing or holds fewer than two
                    // variants.
                    case "hide_single_variant":
                        if (product.getVariantList() == null || product.getVariantList().size() < 2) {
                            displayOptions = false;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
                //ignored
            }
        }
        // A snapshot taken once the display configuration has been applied. The else branch below
        // relies on displayOptions.
        JSONArray altVariantListedOptionName = variantListedOptionName;
        if (displayOptions && prodOptionsList != null && prodOptionsList.size() > 0) {
            ArrayList<ProductOptions> multiple_options = prodOptionsList;
            String opt_linked_with_variant = "", opt_linked_name = "", opt_linked_link = "";
            // A "variant_option" integration supplies the option name to attach a link to, plus
            // its icon and link. A details object that is not a JSON string leaves all three
            // empty, so no link row appears.
            if (integrationModel != null && integrationModel.getPosition().equals("variant_option") && integrationModel.getDetailsObject() != null) {
                try {
                    String detailsObj = (String) integrationModel.getDetailsObject();
                    JSONObject obj = new JSONObject(detailsObj);
                    if (obj.has("align_variant_name"))
                        opt_linked_with_variant = obj.getString("align_variant_name");
                    if (obj.has("icon_path")) opt_linked_name = obj.getString("icon_path");
                    if (obj.has("replace_link_macro"))
                        opt_linked_link = obj.getString("replace_link_macro");
                } catch (Exception ignored) {
                    //ignored
                }
            }
            // Existing rows are cleared so that repeated calls do not stack duplicate rows.
            basicInfoLayout.removeAllViews();
            basicInfoLayout.setVisibility(View.VISIBLE);
            //get page level style
            if (optionStyleConfig != null) {
                // All styled rendering shares this one try. A missing "styles", "option_styles" or
                // "default" key, or a style name that is not in "styles", silently stops the rest
                // of the options. Rows added before the failure stay, and the selection sync after
                // the loop still runs.
                try {
                    JSONObject stylesmap = optionStyleConfig.getJSONObject("styles");
                    JSONArray optionStyles = optionStyleConfig.getJSONArray("option_styles");

                    // The lookup further down reads the styles back from these caches rather than
                    // from optionStyleConfig.
                    jsonObjectCache.put("styles", stylesmap);
                    jsonArrayCache.put("option_styles", optionStyles);

                    String defaultStyle = optionStyleConfig.getString("default");
                    // A missing shop_id fills {store_id} with an empty string.
                    String shopId = (optionStyleConfig.has("shop_id")) ? optionStyleConfig.getString("shop_id") : "";

                    //render options
                    for (int i = 0; i < multiple_options.size(); i++) {
                        ProductOptions options1 = multiple_options.get(i);
                        //create list with variant selected
                        ArrayList<ProductOptions> listProductOptions = new ArrayList<>();
                        // Options without values produce no row at all.
                        if (options1.getValues().size() > 0) {

                            View inflate = inflater.inflate(R.layout.product_option_row, null);

                            RelativeLayout optionRelativelayout = inflate.findViewById(R.id.ace_option_layout);
                            ImageView option_image = inflate.findViewById(R.id.ace_option_icon);

                            applyLayoutConfig(optionRelativelayout, option_image);

                            FlowLayout flowView = inflate.findViewById(R.id.ace_option_values);

                            // When the icon is switched off, the value row is shifted to a fixed
                            // start margin. A malformed icon object is logged and the row is still
                            // drawn.
                            if (iconConfig != null && iconConfig.has("icon")) {
                                try {
                                    JSONObject iconObject = iconConfig.getJSONObject("icon");
                                    boolean show = iconObject.getBoolean("show");
                                    if (!show) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flowView.getLayoutParams();
                                        layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.option_values_margin_start));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ArrayList<String> optionValues = options1.getValues();
                            String optionName = options1.getName();

                            // The preselected option gets no row. Its index, name and values are
                            // only recorded. If several options share that name, the last one
                            // wins.
                            if (!TextUtils.isEmpty(preselectedOptionName) && optionName.equals(preselectedOptionName)) {
                                selectedOptionIndex = i;

                                optionTitle = optionName;
                                optionLabels = optionValues;

                                if (!TextUtils.isEmpty(optionTitle)) {
                                    optionTitleText.setText(optionTitle + " : " + optionNames[i]);
                                }
                                continue;
                            }

                            // Runs before the linked-option check. A listed option is therefore
                            // never rendered and never gets the link row. A preselected option has
                            // already left the loop above, so its optionNames entry is not forced
                            // here.
                            if (altVariantListedOptionName != null && altVariantListedOptionName.length() > 0) {
                                boolean display_of = false;
                                try {
                                    for (int altVrOp = 0; altVrOp < altVariantListedOptionName.length(); altVrOp++) {
                                        if (optionName.equals(altVariantListedOptionName.getString(altVrOp))) {
                                            //listed option: preselect its first value and hide it
                                            optionNames[i] = optionValues.get(0);
                                            display_of = true;
                                            break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                    display_of = false;
                                }
                                if (display_of) {
                                    continue;
                                }
                            }

                            // integrationModel cannot be null here, because
                            // opt_linked_with_variant is filled only when it is set.
                            if (!TextUtils.isEmpty(opt_linked_with_variant) && opt_linked_with_variant.equals(optionName)) {
                                RelativeLayout linkedoptrelative = inflate.findViewById(R.id.ace_option_link_layout);
                                ImageView linkedoptlinkicon = inflate.findViewById(R.id.ace_option_link_icon);
                                linkedoptrelative.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(opt_linked_name))
                                    ImageLoader.instance.loadImage(context, linkedoptlinkicon, opt_linked_name);
                                if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                    TextView linkedoptname = inflate.findViewById(R.id.ace_option_link_label);
                                    linkedoptname.setText(integrationModel.getLabel());
                                    linkedoptname.setPaintFlags(linkedoptname.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                }
                                linkedoptrelative.setOnClickListener(new ReplaceLinkClickListener(this, opt_linked_link));
                            }

                            listProductOptions.add(prodOptionsList.get(i));

                            String namespace = "";
                            String imageSource = "";
                            JSONObject styleobj = jsonObjectCache.get("styles");
                            // Picks the style for this option by matching its untranslated name,
                            // ignoring case, against the option_styles entries. The first match
                            // wins, "default" maps to the page default style, and only the first
                            // object of the style's array is used.
                            if (jsonArrayCache != null && jsonArrayCache.size() > 0) {
                                // Takes whichever key the HashMap iterates first. The lookup is
                                // only correct while this cache holds nothing but the
                                // "option_styles" array.
                                String firstKey = jsonArrayCache.entrySet().iterator().next().getKey().toString();
                                JSONArray namespaceObj = jsonArrayCache.get(firstKey);
                                for (int z = 0; z < namespaceObj.length(); z++) {
                                    JSONObject option_values = namespaceObj.getJSONObject(z);
                                    if (option_values.getString("name").equalsIgnoreCase(optionName)) {
                                        namespace = namespaceObj.getJSONObject(z).getString("style");
                                        if (option_values.has("image_source"))
                                            imageSource = option_values.getString("image_source");
                                        if (namespace.equals("default")) {
                                            currentStyle = styleobj.getJSONArray(defaultStyle).getJSONObject(0);
                                            namespace = defaultStyle;
                                        } else
                                            currentStyle = styleobj.getJSONArray(namespace).getJSONObject(0);
                                        break;
                                    }
                                }
                            }
                            // An option with no option_styles entry falls back to the page default
                            // style. If that cannot be read either, namespace stays empty, no case
                            // of the switch below matches, and the row is added with its title
                            // only.
                            if (TextUtils.isEmpty(namespace)) {
                                try {
                                    if (jsonObjectCache != null && jsonObjectCache.containsKey("styles")) {
                                        currentStyle = jsonObjectCache.get("styles").getJSONArray(defaultStyle).getJSONObject(0);
                                        namespace = defaultStyle;
                                    }
                                } catch (Exception ignored) {
                                    //ignored
                                }
                            }

                            TextView title = inflate.findViewById(R.id.ace_option_title);
                            // Translation is applied after the style lookup and the listed-option
                            // matching, so both of those use the untranslated name. Only the title
                            // and the values shown come out translated.
                            if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                                ArrayList<String> multiple_options_names = options1.getTranslated_values();
                                // Translated values are used only when their count matches the
                                // originals, so index j still lines up. For example, three values
                                // with two translations keep the originals.
                                if (multiple_options_names != null && multiple_options_names.size() == optionValues.size()) {
                                    optionValues = multiple_options_names;
                                }
                                if (!TextUtils.isEmpty(options1.getTranslated_name())) {
                                    optionName = options1.getTranslated_name();
                                }
                            }

                            // selectVariantTitle already ends with a space.
                            title.setText(String.format("%s%s", selectVariantTitle, optionName));
                            // The current selection of option i. It is empty or null when nothing
                            // is chosen.
                            String option_label = optionNames[i];

                            switch (namespace) {
                                case "button":
                                    for (int j = 0; j < optionValues.size(); j++) {
                                        View buttonItem = inflater.inflate(R.layout.option_button_item, null);
                                        String optValue = optionValues.get(j);
                                        // A null or unmatched selection leaves every button styled
                                        // as unselected.
                                        if (optValue.equals(option_label)) {
                                            dataBuilder.applyButtonStyle(currentStyle, "select", buttonItem, optValue, this, analyticsTracker);
                                        } else {
                                            dataBuilder.applyButtonStyle(currentStyle, "unselect", buttonItem, optValue, this, analyticsTracker);
                                        }
                                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                                                FlowLayout.LayoutParams.WRAP_CONTENT,
                                                FlowLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.margin_small);
                                        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_small);
                                        buttonItem.setLayoutParams(layoutParams);
                                        buttonItem.setTag(optValue);
                                        buttonItem.setOnClickListener(new OptionClickListener(this, i));
                                        flowView.addView(buttonItem);
                                    }
                                    break;
                                case "drop_down":
                                    try {
                                        View dropDownItem = inflater.inflate(R.layout.drop_down_option_item, null);
                                        TextView dpTv = dropDownItem.findViewById(R.id.text_view_option);
                                        RelativeLayout dpRel = dropDownItem.findViewById(R.id.drop_down_layout);
                                        // "size", "border_color_*", "background_color_unselected"
                                        // and "radius" are required, and colors are stored without
                                        // "#". A missing key or a color that does not parse drops
                                        // this dropdown view, but the row is still added.
                                        String size = currentStyle.getString("size");
                                        int radius = getResources().getDimensionPixelSize(R.dimen.option_corner_radius);
                                        int borderWidth = getResources().getDimensionPixelSize(R.dimen.divider_width_small);
                                        switch (size) {
                                            case "xs":
                                                dpTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.size_xs));
                                                break;
                                            case "sm":
                                                dpTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_sm));
                                                break;
                                            case "md":
                                                dpTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_md));
                                                break;
                                            case "lg":
                                                dpTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.price_spacing));
                                                break;
                                            default:
                                                // An unknown size sets the text size to 0.
                                                dpTv.setTextSize(0);
                                                break;
                                        }
                                        String text_color = "";
                                        String background_color = "";
                                        String border_color = "";
                                        //set the initial button name
                                        if (!TextUtils.isEmpty(option_label)) {
                                            dpTv.setText(option_label);
                                            border_color = currentStyle.getString("border_color_selected");
                                        } else {
                                            border_color = currentStyle.getString("border_color_unselected");
                                            dpTv.setText(selectVariantTitle + optionName);
                                        }
                                        //if custom text color option given then setting it
                                        if (currentStyle.has("font_color_unselected")) {
                                            text_color = currentStyle.getString("font_color_unselected");
                                            dpTv.setTextColor(Color.parseColor("#" + text_color));
                                        }
                                        dpTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
                                        background_color = currentStyle.getString("background_color_unselected");
                                        GradientDrawable gd = new GradientDrawable();
                                        gd.setColor(Color.parseColor("#" + background_color));
                                        String _radius = currentStyle.getString("radius");
                                        if (_radius.equalsIgnoreCase("rounded")) {
                                            gd.setCornerRadius((radius));
                                        }
                                        //text transformation lowercase uppercase and capitalize are supported
                                        if (currentStyle.has("text")) {
                                            String text = currentStyle.getString("text");
                                            // Must run after the label text is set, because
                                            // "capitalize" rewrites the text already in the view.
                                            switch (text) {
                                                case "capitalize":
                                                    dpTv.setText(this.analyticsTracker.capitalize(dpTv.getText().toString()));
                                                    break;
                                                case "uppercase":
                                                    dpTv.setAllCaps(true);
                                                    break;
                                                case "lowercase":
                                                    dpTv.setAllCaps(false);
                                                    dpTv.setText(dpTv.getText().toString().toLowerCase());
                                                    break;
                                            }
                                        }
                                        // A double border fills and pads the outer layout with the
                                        // border color. Right and bottom padding are twice the
                                        // border width, for example 2, 2, 4, 4 for a 2 px border.
                                        // The color set on dpTv here is replaced when gd is
                                        // applied below.
                                        if (currentStyle.has("border")) {
                                            String border = currentStyle.getString("border");
                                            if (border.equals("single")) {
                                                gd.setStroke(borderWidth, Color.parseColor("#" + border_color));
                                            } else if (border.equals("double")) {
                                                dpTv.setBackgroundColor(Color.parseColor("#" + border_color));
                                                dpRel.setBackgroundColor(Color.parseColor("#" + border_color));
                                                dpRel.setPadding(borderWidth, borderWidth, 2 * borderWidth, 2 * borderWidth);
                                                GradientDrawable shape = new GradientDrawable();
                                                shape.setColor(Color.parseColor("#" + border_color));
                                                if (_radius.equalsIgnoreCase("rounded")) {
                                                    shape.setCornerRadius((radius));
                                                }
                                                dpRel.setBackground(shape);
                                            }
                                        }
                                        dpTv.setBackground(gd);
                                        // The listener receives the values and name as displayed,
                                        // so they may be translated.
                                        dpTv.setOnClickListener(new DropDownClickListener(this, optionValues, optionName, i));
                                        flowView.addView(dropDownItem);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                    break;
                                case "swatch":
                                    try {
                                        int swatchSize = getResources().getDimensionPixelSize(R.dimen.swatch_radius);
                                        int borderAmount = getResources().getDimensionPixelSize(R.dimen.divider_width_small);
                                        for (int j = 0; j < optionValues.size(); j++) {
                                            View inflate1 = inflater.inflate(R.layout.option_swatch_item, null);
                                            String value = optionValues.get(j);
                                            TextView highLightTV = inflate1.findViewById(R.id.item_title);
                                            SuperImageView imageTumbnail = inflate1.findViewById(R.id.item_image);
                                            RelativeLayout swatchLayoutRel = inflate1.findViewById(R.id.swatch_layout);
                                            CardView cardView = inflate1.findViewById(R.id.swatch_card);
                                            ProgressBar loading_progress = inflate1.findViewById(R.id.swatch_progress);
                                            loading_progress.setVisibility(View.VISIBLE);
                                            String shape = "";
                                            String border_color = "";

                                            RelativeLayout rel = inflate1.findViewById(R.id.swatch_outer);
                                            //select selected and unselected colors
                                            if (value.equals(option_label)) {
                                                border_color = currentStyle.getString("border_color_selected");
                                            } else
                                                border_color = currentStyle.getString("border_color_unselected");
                                            // without shape and size the swatch keeps a zero size
                                            int height = 0, width = 0;
                                            if (currentStyle.has("shape") && currentStyle.has("size")) {
                                                shape = currentStyle.getString("shape");
                                                String size = currentStyle.getString("size");
                                                switch (shape) {
                                                    case "landscape":
                                                        switch (size) {
                                                            case "sm":
                                                                height = (int) getResources().getDimension(R.dimen.swatch_size_sm);
                                                                width = (int) getResources().getDimension(R.dimen.category_strip_height);
                                                                break;
                                                            case "md":
                                                                height = (int) getResources().getDimension(R.dimen.swatch_size_md_short);
                                                                width = (int) getResources().getDimension(R.dimen.swatch_size_xxl);
                                                                break;
                                                            case "lg":
                                                                // For a large landscape swatch the width is twice
                                                                // the height dimension. For example, a 40 px
                                                                // dimension gives a 40 x 80 swatch.
                                                                height = (int) getResources().getDimension(R.dimen.swatch_size_lg_short);
                                                                width = (int) getResources().getDimension(R.dimen.swatch_size_lg_short) * 2;
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (size) {
                                                            case "sm":
                                                                height = (int) getResources().getDimension(R.dimen.swatch_size_lg_short);
                                                                width = (int) getResources().getDimension(R.dimen.swatch_size_sm);
                                                                break;
                                                            case "md":
                                                                height = (int) getResources().getDimension(R.dimen.swatch_size_xl);
                                                                width = (int) getResources().getDimension(R.dimen.swatch_size_lg_short);
                                                                break;
                                                            case "lg":
                                                                // For a large portrait swatch the height is twice
                                                                // this dimension, while the width comes from a
                                                                // separate one.
                                                                height = (int) getResources().getDimension(R.dimen.sort_filter_bar_height_v1) * 2;
                                                                width = (int) getResources().getDimension(R.dimen.swatch_size_xl);
                                                                break;
                                                        }
                                                        break;
                                                    case "square":
                                                    case "circle":
                                                        switch (size) {
                                                            case "sm":
                                                                height = (int) getResources().getDimension(R.dimen.swatch_size_sm);
                                                                width = height;
                                                                break;
                                                            case "md":
                                                                height = (int) getResources().getDimension(R.dimen.sort_filter_bar_height_v1);
                                                                width = height;
                                                                break;
                                                            case "lg":
                                                                height = (int) getResources().getDimension(R.dimen.category_strip_height);
                                                                width = height;
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // The scale is added to the view's current scale. A
                                            // freshly inflated view starts at 1, so "200%" gives 2
                                            // and "300%" gives 3. Any other value adds 0.
                                            if (currentStyle.has("scale")) {
                                                String scale = currentStyle.getString("scale");
                                                float scaleVal = 0;
                                                switch (scale) {
                                                    case "200%":
                                                        scaleVal = 1;
                                                        break;
                                                    case "300%":
                                                        scaleVal = 2;
                                                        break;
                                                }
                                                float scaleX = imageTumbnail.getScaleX();
                                                float scaleY = imageTumbnail.getScaleY();
                                                imageTumbnail.setScaleX(scaleX + scaleVal);
                                                imageTumbnail.setScaleY(scaleY + scaleVal);
                                            }
                                            GradientDrawable gd = new GradientDrawable();
                                            GradientDrawable gd1 = new GradientDrawable();
                                            // Only "circle" gets oval drawables and an oval card
                                            // background. Every other shape, including an empty
                                            // one, is drawn as a rectangle.
                                            if (shape.equals("circle")) {
                                                gd.setShape(GradientDrawable.OVAL);
                                                gd1.setShape(GradientDrawable.OVAL);
                                                GradientDrawable shape1 = new GradientDrawable();
                                                shape1.setShape(GradientDrawable.OVAL);
                                                cardView.setBackground(shape1);
                                            } else {
                                                gd.setShape(GradientDrawable.RECTANGLE);
                                                gd1.setShape(GradientDrawable.RECTANGLE);
                                            }
                                            // "radius" is required. Only "rounded", ignoring case,
                                            // rounds the corners, and it uses the swatch dimension
                                            // as the radius.
                                            String radius = currentStyle.getString("radius");
                                            if (radius.equalsIgnoreCase("rounded")) {
                                                gd.setCornerRadius(swatchSize);
                                                gd1.setCornerRadius(swatchSize);
                                                cardView.setRadius(swatchSize);
                                            }
                                            // The style must have a "border" key. Without it,
                                            // getString throws and the remaining swatches of this
                                            // option are dropped.
                                            if (currentStyle.getString("border").equalsIgnoreCase("single")) {
                                                gd.setStroke(borderAmount, Color.parseColor("#" + border_color));
                                                swatchLayoutRel.setPadding(borderAmount, borderAmount, borderAmount, borderAmount);
                                            }
                                            // A double border strokes both the inner and the outer
                                            // drawable. The outer layout is padded twice as much.
                                            // For example, a 2 px border gives 2 px of inner
                                            // padding and 4 px of outer padding.
                                            if (currentStyle.getString("border").equalsIgnoreCase("double")) {

                                                gd1.setStroke(borderAmount, Color.parseColor("#" + border_color));
                                                swatchLayoutRel.setPadding(borderAmount, borderAmount, borderAmount, borderAmount);
                                                gd.setStroke(borderAmount, Color.parseColor("#" + border_color));
                                                rel.setPadding(2 * borderAmount, 2 * borderAmount, 2 * borderAmount, 2 * borderAmount);
                                                rel.setBackground(gd1);

                                            }

                                            // The size is applied only after the shape and size
                                            // switch. An unknown shape or size leaves it at 0 x 0.
                                            swatchLayoutRel.getLayoutParams().height = height;
                                            swatchLayoutRel.getLayoutParams().width = width;
                                            swatchLayoutRel.setBackground(gd);
                                            //setting the image options according to size, shape etc.
                                            String swatchImageUrl = "";

                                            // Custom images come from the template in swatchKingJson,
                                            // with the {store_id}, {option_name_ascii} and
                                            // {variant_name_ascii} placeholders filled in. The
                                            // option name used here may already be the translated
                                            // one. If swatchKingJson or its key is missing, the
                                            // exception ends the swatches for this option.
                                            if (!TextUtils.isEmpty(imageSource) && imageSource.equals("custom_image")) {
                                                swatchImageUrl = swatchKingJson.getString("custom_swatch_image_url");
                                                swatchImageUrl = swatchImageUrl.replace("{store_id}", shopId);
                                                swatchImageUrl = swatchImageUrl.replace("{option_name_ascii}", Utility.toAscii(optionName));
                                                swatchImageUrl = swatchImageUrl.replace("{variant_name_ascii}", Utility.toAscii(value));
                                            } else {
                                                // Builds the selection prefix up to this option: the
                                                // earlier options' current values, with this
                                                // swatch's value at position i. Later options are
                                                // ignored. For example, i = 2, optionNames {"M",
                                                // "Cotton", ...} and value "Red" give {"M",
                                                // "Cotton", "Red"}. When i is 0 the array is just
                                                // {value}.
                                                String[] selectedColorVariant = new String[i + 1];
                                                for (int k = 0; k <= i; k++) {
                                                    if (i == 0) {
                                                        selectedColorVariant[k] = value;
                                                    } else {
                                                        if (k != i)
                                                            selectedColorVariant[k] = optionNames[k];
                                                        else selectedColorVariant[k] = value;
                                                    }
                                                }
                                                swatchImageUrl = dataBuilder.getVariantImageUrl(product, selectedColorVariant);
                                                // The image is sized only when a variant image was
                                                // found. Otherwise the URL stays empty.
                                                if (!TextUtils.isEmpty(swatchImageUrl)) {

                                                    String scaleType = "";
                                                    if (currentStyle.has("scale")) {
                                                        String scale = currentStyle.getString("scale");

                                                        switch (scale) {
                                                            case "200%":
                                                                scaleType = "2x";
                                                                break;
                                                            case "300%":
                                                                scaleType = "3x";
                                                                break;
                                                        }
                                                    }
                                                    String position = "";
                                                    if (currentStyle.has("position")) {
                                                        String pos = currentStyle.getString("position");
                                                        switch (pos) {
                                                            case "top":
                                                                position = "crop_top";
                                                                break;
                                                            case "left":
                                                                position = "crop_left";
                                                                break;
                                                            case "right":
                                                                position = "crop_right";
                                                                break;
                                                            case "bottom":
                                                                position = "crop_bottom";
                                                                break;
                                                            case "center":
                                                                position = "crop_center";
                                                                break;
                                                        }
                                                    }

                                                    swatchImageUrl = ImageUtility.getSizedImageUrl(swatchImageUrl, width, height, position, scaleType);
                                                    // Turns any "%40" in the sized URL back into "@".
                                                    swatchImageUrl = swatchImageUrl.replaceAll("%40", "@");

                                                } else {
                                                    swatchImageUrl = "";
                                                }
                                            }

                                            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                                            requestBuilder = requestBuilder.load(swatchImageUrl);
                                            requestBuilder.error(R.drawable.icon_product_no_image).into(new SwatchImageLoadListener(this, loading_progress, imageTumbnail, shape));
                                            // The crop type is set only for custom images. It
                                            // stays -1 when the style has no position or an
                                            // unknown one.
                                            if (!TextUtils.isEmpty(imageSource) && imageSource.equals("custom_image")) {
                                                int cropType = -1;
                                                if (currentStyle.has("position")) {
                                                    String pos = currentStyle.getString("position");
                                                    switch (pos) {
                                                        case "top":
                                                            cropType = 6;
                                                            break;
                                                        case "left":
                                                            cropType = 1;
                                                            break;
                                                        case "right":
                                                            cropType = 4;
                                                            break;
                                                        case "bottom":
                                                            cropType = 7;
                                                            break;
                                                        case "center":
                                                            cropType = 6;
                                                            break;
                                                    }
                                                }
                                                // requireNonNull throws when the thumbnail has no
                                                // CroppedImage feature. The catch below then ends
                                                // the swatches for this option, but the row is still
                                                // added.
                                                Objects.requireNonNull(imageTumbnail.getFeature(CroppedImage.class)).setCropType(cropType);
                                                imageTumbnail.invalidate();
                                            }
                                            // Values are rendered as HTML. An empty value shows a
                                            // single space.
                                            if (!TextUtils.isEmpty(value)) {
                                                highLightTV.setText(Html.fromHtml(value));
                                            } else {
                                                highLightTV.setText(" ");
                                            }

                                            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                                                    FlowLayout.LayoutParams.WRAP_CONTENT,
                                                    FlowLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.size_xs);
                                            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_small);
                                            inflate1.setLayoutParams(layoutParams);
                                            inflate1.setTag(value);
                                            inflate1.setOnClickListener(new OptionValueClickListener(this, i, altVariantListedOptionName));
                                            flowView.addView(inflate1);
                                        }
                                    } catch (Exception e) {
                                        //ignored
                                    }
                                    break;
                            }
                            // The row is added even when its style case failed part way through.
                            basicInfoLayout.addView(inflate);
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                for (int i = 0; i < multiple_options.size(); i++) {
                    ProductOptions options1 = multiple_options.get(i);
                    if (options1.getValues().size() > 0) {
                        View inflate = inflater.inflate(R.layout.product_option_row, null);
                        FlowLayout flowView = inflate.findViewById(R.id.ace_option_values);

                        if (iconConfig != null && iconConfig.has("icon")) {
                            try {
                                JSONObject iconObject = iconConfig.getJSONObject("icon");
                                boolean show = iconObject.getBoolean("show");
                                if (!show) {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flowView.getLayoutParams();
                                    layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.option_values_margin_start));
                                }

                            } catch (Exception e) {
                                //ignored
                            }
                        }

                        ArrayList<String> optionValues = options1.getValues();
                        String optionName = options1.getName();

                        if (!TextUtils.isEmpty(preselectedOptionName) && optionName.equals(preselectedOptionName)) {
                            selectedOptionIndex = i;

                            optionTitle = optionName;
                            optionLabels = optionValues;

                            if (!TextUtils.isEmpty(optionTitle)) {
                                optionTitleText.setText(optionTitle + " : " + optionNames[i]);
                            }
                            continue;
                        }

                        // In this path the link row is set up before the listed-option check. A
                        // listed option still skips the row, because it leaves the loop before the
                        // row is added.
                        if (!TextUtils.isEmpty(opt_linked_with_variant) && opt_linked_with_variant.equals(optionName)) {
                            RelativeLayout linkedoptrelative = inflate.findViewById(R.id.ace_option_link_layout);
                            ImageView linkedoptlinkicon = inflate.findViewById(R.id.ace_option_link_icon);
                            linkedoptrelative.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(opt_linked_name))
                                ImageLoader.instance.loadImage(context, linkedoptlinkicon, opt_linked_name);
                            if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                TextView linkedoptname = inflate.findViewById(R.id.ace_option_link_label);
                                linkedoptname.setText(integrationModel.getLabel());
                                linkedoptname.setPaintFlags(linkedoptname.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            }
                            linkedoptrelative.setOnClickListener(new ReplaceLinkClickListener(this, opt_linked_link));
                        }

                        RelativeLayout optionRelativelayout = inflate.findViewById(R.id.ace_option_layout);
                        ImageView option_image = inflate.findViewById(R.id.ace_option_icon);
                        applyLayoutConfig(optionRelativelayout, option_image);

                        boolean display_of = false;
                        if (altVariantListedOptionName != null && altVariantListedOptionName.length() > 0) {
                            try {
                                for (int altVrOp = 0; altVrOp < altVariantListedOptionName.length(); altVrOp++) {
                                    if (optionName.equals(altVariantListedOptionName.getString(altVrOp))) {
                                        //listed option: preselect its first value and hide it
                                        optionNames[i] = optionValues.get(0);
                                        display_of = true;
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                                display_of = false;
                            }
                            if (display_of) {
                                continue;
                            }
                        }

                        if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                            ArrayList<String> multiple_options_names = options1.getTranslated_values();
                            if (multiple_options_names != null && multiple_options_names.size() == optionValues.size()) {
                                optionValues = multiple_options_names;
                            }
                            if (!TextUtils.isEmpty(options1.getTranslated_name())) {
                                optionName = options1.getTranslated_name();
                            }
                        }

                        TextView title = inflate.findViewById(R.id.ace_option_title);
                        title.setText(String.format("%s%s", selectVariantTitle, optionName));
                        String option_label = optionNames[i];
                        for (int j = 0; j < optionValues.size(); j++) {
                            View inflate1 = inflater.inflate(R.layout.option_text_item, null);
                            TextView highLightTV = inflate1.findViewById(R.id.option_text);
                            String value = optionValues.get(j);
                            //select selected and unselected colors
                            if (value.equals(option_label)) {
                                inflate1.setBackground(getResources().getDrawable(R.drawable.option_selected_bg));
                                highLightTV.setTextColor(selectedColor);
                            }
                            if (!TextUtils.isEmpty(value)) {
                                highLightTV.setText(Html.fromHtml(value));
                            } else {
                                highLightTV.setText(" ");
                            }
                            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                                    FlowLayout.LayoutParams.WRAP_CONTENT,
                                    FlowLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.margin_small);
                            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_small);
                            inflate1.setLayoutParams(layoutParams);
                            inflate1.setTag(value);
                            inflate1.setOnClickListener(new TextOptionClickListener(this, i, altVariantListedOptionName));
                            flowView.addView(inflate1);
                        }
                        basicInfoLayout.addView(inflate);
                    }
                }
            }

            // A true isInitialized skips the variant lookup for this call only. The flag is
            // cleared right after, so every later call runs findSelectedVariantIndex again unless
            // something sets the flag first.
            if (!isInitialized) {
                findSelectedVariantIndex();
            }
            isInitialized = false;
            // Order: variant details first, then variant info, then the image for the selection.
            updateVariantDetails();
            bindVariantInfo();
            changeImageOnVariantSelection();
        } else {

            // This branch is reached in two cases: options were turned off by configuration, or
            // the option list is null or empty. displayOptions tells them apart. Only hidden
            // options re-run the selection lookup and the image change. An empty list only
            // refreshes the details.
            if (!displayOptions) {
                if (!isInitialized) {
                    findSelectedVariantIndex();
                }
                isInitialized = false;
                changeImageOnVariantSelection();
            }

            updateVariantDetails();
            basicInfoLayout.removeAllViews();
            basicInfoLayout.setVisibility(View.GONE);
        }
    }
    private String defaultVariantId;
    /**
     * Section to define Views to be accessed
     */
    private ImageView favouriteImage;
    JSONObject configurationJson;
    JSONObject buttonConfig;
    ArrayList<IntegrationsModel> observerIntegrations;
    private JSONObject actionsData;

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
        if (AppSession.LanguageSettings.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_title)) {
            title_to_bind = product.product_selected_lang_title;
        }
        if (!TextUtils.isEmpty(title_to_bind)) {
            // The title is parsed as HTML, so tags and entities are rendered rather than shown.
            title_textView.setText(Html.fromHtml(title_to_bind));
        } else {
            title_textView.setText("");
        }
        if (titleConfig != null && titleConfig.has("position")) {
            try {
                String position = titleConfig.getString("position");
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
                                        JSONObject jsonObject1 = appManager.buildCustomerJson(getApplicationContext(), null);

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
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        new JsonPostRequest(params.getString("url"), jsonObject1).toSingle().toObservable()
                                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new PostResponseListener(this));
                                    } else {
                                        JSONObject json_data = params.getJSONObject("data");
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        JSONObject headers = new JSONObject();
                                        try {
                                            headers.put("Version-No", String.valueOf(44));
                                        } catch (Exception ignored) {

                                        }
                                        new UrlPostRequest(params.getString("url"), json_data, headers).getObservable()
                                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new JsonResponseListener(this));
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
        int wishlistItemIndex = wishListManager.indexOf(product);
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
                    if (observerIntegrations.size() > 0 && !TextUtils.isEmpty(id)) {
                        for (int i = 0; i < observerIntegrations.size(); i++) {
                            IntegrationsModel integrationModel = observerIntegrations.get(i);
                            if (id.equalsIgnoreCase(integrationModel.getIntegration_id())) {
                                try {

                                     /* Handling for EVENT_ONCLICK*/
                                    AppConfigManager app_manager = AppConfigManager.getInstance();

                                    JSONObject jsonObject1;
                                    if (SDKUtility.getCustomer() != null) {
                                        AddressModel address = SDKUtility.getCustomer().defaultAddress;
                                        jsonObject1 = app_manager.buildCustomerJson(this.getApplicationContext(), address);
                                    } else {
                                        jsonObject1 = app_manager.buildCustomerJson(this.getApplicationContext(), null);
                                    }
                                    JSONObject json_final = new JSONObject();

                                    jsonObject1.put("x-plobal-shop-url", AppSession.config.getMyshopify_domain());
                                    jsonObject1.put("screen", "pdp");
                                    jsonObject1.put("event", "onload");
                                    jsonObject1.put("pdp", app_manager.buildProductJson(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
                                    try {
                                        ArrayList<ShoppingCartItem> shoppingCartItems = getCartItems();

                                        jsonObject1.put("cart", app_manager.buildCartJson(getApplicationContext(), shoppingCartItems, integrations));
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
                                                        // whose layout holds the web view, or nothing
                                                        // is evaluated.
                                                        final WebView mWebView = (WebView) mainLayout.findViewById(R.id.webview);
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

    private void showFileBrowserDialog() {
        try {
            String fileBrowser;
            // A new dialog replaces fileBrowserDialog on every call. Setup errors are swallowed and no
            // dialog is shown.
            fileBrowserDialog = new Dialog(this);
            fileBrowserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fileBrowserDialog.setContentView(R.layout.file_browser_dialog);
            RelativeLayout click_file_browser = (RelativeLayout) fileBrowserDialog.findViewById(R.id.click_file_browser);
            RelativeLayout click_gallery = (RelativeLayout) fileBrowserDialog.findViewById(R.id.click_gallery);
            TextView tv_title = (TextView) fileBrowserDialog.findViewById(R.id.title_dialog);

            fileBrowser = getString(R.string.file_browser);
            tv_title.setText(fileBrowser);

            click_file_browser.setOnClickListener(new FileBrowserClickListener(this));
            click_gallery.setOnClickListener(new GalleryClickListener(this));
            fileBrowserDialog.setOnCancelListener(new DialogCancelListener(this));
            fileBrowserDialog.show();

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
            AnalyticsTracker.trackFeatureEvent(macros, eventJsonObject);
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
                        sendRequest(9, bundle);

                    }
                } else {

                    String optionToSelect = "Product";
                    // Falls back to "Product" when the index is past the end of the option list.
                    if (productOptions.size() > selected_index) {
                        optionToSelect = productOptions.get(selected_index).getName();
                    }
                    Toast t = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + optionToSelect, Toast.LENGTH_SHORT);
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
            selectedVariant = variantResolver.findVariant(product, variantId);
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
    ArrayList<String> configTags;

    private int pendingRequest;


    /**
     * Method to load the analytics configuration of the product page.
     */
    final void loadAnalyticsConfig() {
        //initiating gethandler
        GetConfigHandler mHandler = new GetConfigHandler(getApplicationContext(), getString(R.string.tag_analytics_pdp), new JSONObject());
        mHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new AnalyticsConfigCallback(this));
    }

    /**
     * Method to fetch localized product details.
     */
    private void fetchLocalizedProduct() {
        if (AppSession.LanguageSettings.enabled) {
            if (AppSession.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                // The flag is set before the request goes out, and only when a language namespace
                // is active.
                product.language_api_called = true;
                Bundle bundle = new Bundle();
                bundle.putString("ID", product.getProduct_id()); // set productId
                bundle.putString("TYPE", "MEAT_TYPE_ALL");
                bundle.putParcelable("OBJECT", product);
                new ProductTranslationTask(this, bundle).request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LocalizedProductCallback(this));
            }
        }
    }

    /**
     * Method to retrieve selected product price using selected variant index.
     *
     * @return float value (returns 0.0f if price is not found).
     */
    private float getSelectedPrice() {
        // Uses the sale price and falls back to the original price when that is zero or negative.
        // Any failure, such as no product or a variantIndex of -1 or out of range, is reported and
        // yields 0.
        float price = 0.0f;
        try {
            price = product.getVariantList().get(variantIndex).getPrice();
            if (price <= 0) {
                price = product.getVariantList().get(variantIndex).getOriginal_price();
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TABLE_NAME, ErrorConstants.ERROR_STACK_TRACE, ProductDetailsActivity.class.getSimpleName()).execute();
        }
        return price;
    }

    /**
     * Method to load product details.
     */
    final void loadProduct() {
        // Does nothing without a product. The product id takes precedence, and the handle is used
        // only when the id is empty. Both requests carry configTags and activeRequestId.
        if (product != null) {
            if (!TextUtils.isEmpty(product.getProduct_id())) {
                ConfigModel mConfigModel = new ConfigModel();
                mConfigModel.object1 = configTags;
                new ProductByIdRequest(ApiProvider.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp))
                        .fetch(product.getProduct_id(), mConfigModel, activeRequestId, new ProductIdCallback(this));
            } else {
                ConfigModel mConfigModel = new ConfigModel();
                mConfigModel.object1 = configTags;
                new ProductByHandleRequest(ApiProvider.getInstance(),
                        SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp))
                        .fetch(product.getProductHandle(), mConfigModel, activeRequestId, new ProductHandleCallback(this));
            }
        }
    }


    /**
     * Rebuilds the option lists so each option after the first offers only values from variants
     * that match the first selection and the value chosen for the option just before it. Expects
     * productOptions to line up with optionNames by index. Returns the full productOptions when
     * there is no first selection or on any exception, and an empty list when the product has no
     * variants.
     */
    final ArrayList<ProductOptions> buildSelectedOptions() {
        try {
            final ArrayList<ProductOptions> selectedOptions = new ArrayList();
            if (optionNames == null || optionNames.length <= 0 || TextUtils.isEmpty(optionNames[0])) return productOptions;
            if (product.getVariantList() == null || product.getVariantList().size() <= 0) return selectedOptions;
            String selectedDisplayValue = optionNames[0];
            selectedOptions.add(productOptions.get(0));
            ArrayList<Variant> variantList = product.getVariantList();
            ArrayList<Variant> filteredVariants = new ArrayList<>();
            for (int i = 0; i < variantList.size(); i++) {
                ArrayList<ProductOptions> variantProductOptions = variantList.get(i).getOptionList();
                if (variantProductOptions.size() > 0) {
                    String variantOptionName = variantProductOptions.get(0).getName();
                    if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                            && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace()))
                        if (!TextUtils.isEmpty(variantProductOptions.get(0).getTranslated_name()))
                            variantOptionName = variantProductOptions.get(0).getTranslated_name();
                    if (selectedDisplayValue.equalsIgnoreCase(variantOptionName)) {
                        filteredVariants.add(variantList.get(i));
                    }
                }
            }
            // Empty on the first pass, so option 1 is narrowed only by the first-option filter;
            // after that it holds the choice for the preceding option. An empty choice leaves the
            // next option unnarrowed.
            String previousSelectedOptionValue = "";
            for (int index = 1; index < optionNames.length; index++) {
                ProductOptions pOption = new ProductOptions();
                ProductOptions model = productOptions.get(index);
                ArrayList<String> optionValues = new ArrayList<>();
                ArrayList<String> translatedOptionValues = new ArrayList<>();
                pOption.setName(model.getName());
                pOption.setProduct_id(model.getProduct_id());
                pOption.setPosition(model.getPosition());
                pOption.setOptions_id(model.getOptions_id());
                pOption.setVariant_id(model.getVariant_id());
                pOption.setTranslated_name(model.getTranslated_name());
                for (int i = 0; i < filteredVariants.size(); i++) {
                    Variant variant = filteredVariants.get(i);
                    ArrayList<ProductOptions> variantProductOptions = variant.getOptionList();
                    if (variantProductOptions.size() > index) {
                        String variantOptionName = variantProductOptions.get(index).getName();
                        String previousOptionName = variantProductOptions.get(index - 1).getName();
                        if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                                && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                            if (!TextUtils.isEmpty(variantProductOptions.get(index).getTranslated_name())) {
                                variantOptionName = variantProductOptions.get(index).getTranslated_name();
                                // Both names switch to their translations together, and only when
                                // the current option has a non-empty translation.
                                previousOptionName = variantProductOptions.get(index - 1).getTranslated_name();
                            }
                        }
                        boolean noPreviousSelection = TextUtils.isEmpty(previousSelectedOptionValue);
                        if (noPreviousSelection || previousSelectedOptionValue.equalsIgnoreCase(previousOptionName)) {
                            if (!optionValues.contains(variantProductOptions.get(index).getName())) {
                                // A value is left out only when its variant tracks quantity,
                                // out-of-stock items are hidden and the quantity is zero or less.
                                if (!variant.isQuantityCheck() || showOutOfStock || variant.getQuantity() > 0) {
                                    optionValues.add(variantProductOptions.get(index).getName());
                                    if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                                            && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                                        if (!TextUtils.isEmpty(variantProductOptions.get(index).getTranslated_name())) {
                                            translatedOptionValues.add(variantProductOptions.get(index).getTranslated_name());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                pOption.setValues(optionValues);
                if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                        && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                    // Translated values are set only when at least one value had a translation.
                    if (translatedOptionValues.size() > 0)
                        pOption.setTranslated_values(translatedOptionValues);
                }

                selectedOptions.add(pOption);
                previousSelectedOptionValue = optionNames[index];
            }
            return selectedOptions;
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TABLE_NAME, ErrorConstants.ERROR_STACK_TRACE, ProductDetailsActivity.class.getSimpleName()).execute();
            return productOptions;
        }
    }

    private void showLoadFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(R.string.tryagain, new RetryClickListener(this))
                .setNegativeButton(getString(R.string.btn_close), new CloseClickListener(this));
        final AlertDialog alert = builder.create();
        // Not cancelable, so the dialog closes only through its retry or close button.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * With out-of-stock items hidden, keeps the variants that do not track quantity or have stock
     * above zero. Any exception falls through to the full variant list.
     */
    private ArrayList<Variant> getAvailableVariants() {
        if (!showOutOfStock) {
            try {
                ArrayList<Variant> variants = new ArrayList<>();
                ArrayList<Variant> tempVariants = product.getVariantList();
                if (tempVariants != null && tempVariants.size() > 0) {
                    for (int i = 0; i < tempVariants.size(); i++) {
                        Variant variant = tempVariants.get(i);
                        boolean checkQuantityCheck = variant.isQuantityCheck();
                        if (!checkQuantityCheck || variant.getQuantity() > 0)
                            variants.add(variant);

                    }
                }
                return variants;
            } catch (Exception e) {
            }
        }
        return product.getVariantList();
    }

    /**
     * Method to show the related products listed in the tags of the current product.
     */
    private void showRelatedProducts() {
        // Clears and hides the related section first, so an earlier product's items never stay on
        // screen, even when this product has no tags.
        pendingRequest = 0;
        RelativeLayout relatedProductsLayout = (RelativeLayout) findViewById(R.id.ace_related_layout);
        FlowLayout relatedProductsFlowLayout = (FlowLayout) findViewById(R.id.ace_related_flow);
        relatedProductsFlowLayout.removeAllViews();
        relatedProductsLayout.setVisibility(View.GONE);
        String productTags = product.getTags();
        if (TextUtils.isEmpty(productTags)) {
            LogUtil.log("PDPg-", "productTags IS EMPTY OR NULL <<");
            return;
        }
        String relatedProductsConfig = preferences.getString("related_products", "");
        boolean showRelProducts = true;
        String prodTagPrefix = "";
        int limit = -1;
        String cropType = "";
        // optInt gives 0 when "limit" is missing, which admits no related products. The -1 default
        // means unlimited and survives only when parsing fails, but then the prefix stays empty
        // and nothing is added either. "enabled" defaults to false.
        try {
            JSONObject configObject = new JSONObject(relatedProductsConfig);
            prodTagPrefix = configObject.optString("tag_format");
            limit = configObject.optInt("limit");
            showRelProducts = configObject.optBoolean("enabled");
            configObject.optString("design_format");
            JSONObject imageConfig = configObject.optJSONObject("image_config");
            cropType = imageConfig == null ? "center" : imageConfig.optString("crop_type", "center");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tags are split on commas without trimming, so " rp_cap" after a space does not match the
        // prefix "rp_". Example: "rp_shirt,sale,rp_cap" with prefix "rp_" and limit 5 gives the
        // handles shirt and cap.
        String[] tags = productTags.split(",");
        ArrayList<String> relatedHandles = new ArrayList<>();
        for (String tag : tags) {
            // Once the limit is reached, later tags are only logged.
            if (limit != -1 && relatedHandles.size() >= limit) {
                LogUtil.log("PDPg-", "related product limit restricted " + limit);
            } else if (!prodTagPrefix.isEmpty() && showRelProducts) {
                // only tags starting with the configured prefix name a related product
                if (tag.toLowerCase().startsWith(prodTagPrefix.toLowerCase())) {
                    relatedHandles.add(tag.substring(prodTagPrefix.length()));
                }
            } else {
                LogUtil.log("PDPg-", "showRelProducts >> " + showRelProducts + " prodTagPrefix >> " + prodTagPrefix);
            }
        }
        if (relatedHandles.size() > 0) {
            for (int i = 0; i < relatedHandles.size(); i++) {
                String handle = relatedHandles.get(i);
                View itemView = inflater.inflate(R.layout.ace_related_product_item, null);
                String designFormat = preferences.getString("related_products_design_format", "circle");
                ImageView productImageView = (ImageView) itemView.findViewById(R.id.item_image);
                RelativeLayout imageContainer = (RelativeLayout) itemView.findViewById(R.id.related_image_container);
                TextView titleTextView = (TextView) itemView.findViewById(R.id.item_title);
                itemView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView.setTag(handle);
                relatedProductsFlowLayout.addView(itemView);
                itemView.setOnClickListener(clickedView -> {
                    // Tapping the product already shown does nothing. Otherwise the selection is
                    // cleared and the product is replaced by one holding only the handle, so
                    // loadProduct takes the handle branch unless the fresh model carries a product
                    // id.
                    if (!handle.equals(product.productHandle)) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        selectedVariant = null;
                        variantId = "";
                        product = new ProductModel();
                        product.setProductHandle(handle);
                        loadProduct();
                    }
                });
                SDKUtility.getInstance(this);
                new RelatedProductRequest(SDKUtility.graphClient(), getApplicationContext()).load(handle, showOutOfStock, cropType)
                        .toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RelatedProductCallback(this, relatedProductsFlowLayout, itemView, handle, titleTextView, designFormat, productImageView, relatedProductsLayout));
                // Any format other than "circle" (ignoring case) gets the alternate backgrounds.
                if (!designFormat.equalsIgnoreCase("circle")) {
                    imageContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_square_image_bg));
                    titleTextView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_square_title_bg));
                } else {
                    imageContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_circle_image_bg));
                    titleTextView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_circle_title_bg));
                }
            }
        }
    }

    /**
     * Finds the variant whose option names, joined in order, equal the selected names joined in
     * order. The match ignores case and uses translated names when a language namespace is active
     * and the translation is non-empty. For selections {"Red","M"} the key is "RedM", which
     * matches a variant with options Red, M. Returns the position of the first empty selection, or
     * -1 when a variant matched or every option is selected. When nothing matched, variantIndex
     * stays -1 and variantId stays empty.
     */
    final int findSelectedVariantIndex() {
        variantIndex = -1;
        variantId = "";

        String checkValue = "";
        for (int i = 0; i < optionNames.length; i++) {
            if (!TextUtils.isEmpty(optionNames[i])) {
                checkValue += optionNames[i];
            } else {
                ArrayList<Variant> variantList = product.getVariantList();
                for (int k = 0; k < variantList.size(); k++) {
                    Variant tempVariant = variantList.get(k);
                    ArrayList<ProductOptions> productOptions = tempVariant.getOptionList();
                    String tempOptionNames = "";
                    for (int j = 0; j < productOptions.size(); j++) {
                        ProductOptions options = productOptions.get(j);
                        String optionName = options.getName();
                        if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                                && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace()))
                            if (!TextUtils.isEmpty(options.getTranslated_name())) {
                                optionName = options.getTranslated_name();

                            }
                        tempOptionNames += optionName;
                    }
                    if (checkValue.equalsIgnoreCase(tempOptionNames)) {
                        variantIndex = k;
                        variantId = tempVariant.getVariants_Id();
                        // A variant whose whole option list equals the selected prefix counts as a
                        // match even though later options are still unselected.
                        return -1;
                    }
                }
                // Reached only when no variant matches the selected prefix; the caller gets the
                // index of the first empty selection.
                return i;
            }
        }
        ArrayList<Variant> variantList = product.getVariantList();
        for (int i = 0; i < variantList.size(); i++) {
            Variant tempVariant = variantList.get(i);
            ArrayList<ProductOptions> productOptions = tempVariant.getOptionList();
            String tempOptionNames = "";
            for (int j = 0; j < productOptions.size(); j++) {
                ProductOptions options = productOptions.get(j);
                String optionName = options.getName();
                if (AppSession.LanguageSettings.enabled && AppSession.config.getSelectedLanguage() != null
                        && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace()))
                    if (!TextUtils.isEmpty(options.getTranslated_name())) {
                        optionName = options.getTranslated_name();

                    }
                tempOptionNames += optionName;
            }
            if (checkValue.equalsIgnoreCase(tempOptionNames)) {
                variantIndex = i;
                variantId = tempVariant.getVariants_Id();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Removes first-option values that have no in-stock variant, and drops product images used
     * only by out-of-stock variants. Example: Red has an in-stock variant with image A, and Blue
     * has only a quantity-tracked variant at 0 with image B. Image B is removed and the values
     * become [Red].
     */
    private void hideOutOfStockProducts() {
        AnalyticsLogger.log("PDPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            try {
                // Image id state: 0 seen, 1 used by an in-stock variant, -1 used only by
                // out-of-stock variants and due for removal.
                HashMap<String, Integer> imageIds = new HashMap<String, Integer>();
                ProductOptions productOption = product.getOptionList().get(0);
                ArrayList<String> values = productOption.getValues();
                ArrayList<String> newOptionValues = new ArrayList<String>();
                for (int i = 0; i < values.size(); i++) {
                    String tempVal = values.get(i);
                    ArrayList<Variant> variantList = product.getVariantList();
                    ArrayList<Variant> filteredVariants = new ArrayList<>();
                    for (int j = 0; j < variantList.size(); j++) {
                        Variant variant = variantList.get(j);
                        ArrayList<ProductOptions> variantProductOptions = variant.getOptionList();
                        if (variantProductOptions.size() > 0) {
                            String variantOptionName = variantProductOptions.get(0).getName();
                            if (tempVal.equalsIgnoreCase(variantOptionName)) {
                                boolean checkQuantityCheck = variant.isQuantityCheck();
                                int quantity = variant.getQuantity();
                                boolean isQuantityCorrect = true;
                                if (checkQuantityCheck) {
                                    // Stock is checked only when the variant tracks quantity;
                                    // untracked variants always count as in stock.
                                    if (quantity < 1) {
                                        isQuantityCorrect = false;
                                    }
                                }
                                String imageId = "";
                                if (variant.getImageInfoArrayList() != null) {
                                    if (variant.getImageInfoArrayList().size() > 0) {
                                        ImageInfo imageInfo = variant.getImageInfoArrayList().get(0);
                                        if (!TextUtils.isEmpty(imageInfo.getImageId())) {
                                            imageId = variant.getImageInfoArrayList().get(0).getImageId();
                                            if (!imageIds.containsKey(imageId)) {
                                                imageIds.put(imageId, 0);
                                            }
                                        }
                                    }

                                }

                                if (!isQuantityCorrect) {
                                    ArrayList<ImageInfo> imageInfoArrayList = product.getImageInfoList();
                                    for (int k = 0; k < imageInfoArrayList.size(); k++) {
                                        String id = imageInfoArrayList.get(k).getImageId();
                                        if (!TextUtils.isEmpty(imageId) && imageId.equalsIgnoreCase(id)) {
                                            // An image already claimed by an in-stock variant
                                            // (state 1) is not marked for removal. A later
                                            // in-stock variant can still turn a -1 back into 1.
                                            boolean isDelete = imageIds.containsKey(imageId) ? imageIds.get(imageId) == 1 ? false : true : false;
                                            if (isDelete)
                                                imageIds.put(imageId, -1);
                                            break;
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(imageId)) {
                                        imageIds.put(imageId, 1);
                                    }
                                    filteredVariants.add(variantList.get(j));
                                }
                            }
                        }
                    }
                    if (filteredVariants.size() > 0) {
                        newOptionValues.add(values.get(i));
                    }
                }
                Iterator<String> itr = imageIds.keySet().iterator();
                while (itr.hasNext()) {
                    String id = itr.next();
                    int value = imageIds.get(id);
                    if (value == -1) {
                        ArrayList<ImageInfo> imageInfoArrayList = product.getImageInfoList();
                        int removeIndex = -1;
                        for (int k = 0; k < imageInfoArrayList.size(); k++) {
                            String tempId = imageInfoArrayList.get(k).getImageId();
                            if (id.equalsIgnoreCase(tempId)) {
                                removeIndex = k;
                                break;
                            }
                        }
                        if (removeIndex != -1)
                            product.getImageInfoList().remove(removeIndex);

                    }
                }
                // Only the first option's values are rewritten. If an exception is thrown before
                // this point, the values keep their old list.
                productOption.setValues(newOptionValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    RelativeLayout secondaryButton;
    RelativeLayout bottomBar;
    RelativeLayout imageArea;
    /**
     * These start as empty strings rather than null because equalsIgnoreCase is called on them
     * directly.
     */
    String thumbnailMode = "";
    String addToCartLabel = "";
    String thumbnailPosition = "";
    private String buttonPaddingMode = "no_padding";
    ImageThumbnailAdapter optionAdapter;
    boolean showBuyNowButton = true, showAddToCartButton = true;
    private TextView stickerPlaceholder;
    private TextView bottomBarText;
    ImageView stickerImage = null;
    private TextView addToCartText2;
    private LinearLayout stickerRow;

    public void layoutThumbnails() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optionRecycler.getLayoutParams();
        RelativeLayout.LayoutParams parentParam = (RelativeLayout.LayoutParams) imageArea.getLayoutParams();

        Resources resources = context.getResources();
        Float thumbMargin = resources.getDimension(R.dimen.category_strip_height);
        // Padding and sticker margin are doubled because they apply on both sides. For example, 8
        // + 2×4 + 2×6 = 28 px is taken from the screen width.
        Float optionRecyclerPadding = resources.getDimension(R.dimen.size_xs) * 2;
        Float stickerMargin = resources.getDimension(R.dimen.margin_small) * 2;
        //space taken by margins and paddings
        Float reservedSpace = thumbMargin + optionRecyclerPadding + stickerMargin;

        // Only "left", "right" and "bottom" (ignoring case) change anything; any other value
        // leaves the layout and thumbnailAreaSize untouched.
        if (thumbnailPosition.equalsIgnoreCase("left")) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            optionRecycler.setLayoutManager(layoutManager);

            //For setting thumbnail Area size as foreach view size
            thumbnailAreaSize = DisplayUtils.getInstance(getApplicationContext()).getScreenWidth() - reservedSpace.intValue();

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
            thumbnailAreaSize = DisplayUtils.getInstance(getApplicationContext()).getScreenWidth() - reservedSpace.intValue();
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

            thumbnailAreaSize = -1;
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
                            stickerRow.setVisibility(View.GONE);
                            continue;
                        }

                        stickerRow.setVisibility(View.VISIBLE);
                        stickerPlaceholder.setVisibility(View.GONE);

                        if (imageConfig.has("type")) {
                            String type = imageConfig.getString("type");
                            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                String url = imageConfig.getString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    stickerProgress.setVisibility(View.VISIBLE);
                                    Picasso.with(context)
                                            .load(url)
                                            .into(stickerImage, new StickerLoadCallback(this));

                                }
                            }
                        }

                        if (imageConfig.has("position")) {
                            String position = imageConfig.getString("position");
                            AnalyticsTracker.ViewPositioner.setPosition(stickerRow, position);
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
                    bottomBarText.setText(buttonConfig.getString("title"));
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
                        bottomBarText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                        bottomBarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cta_add_to_cart));
                        bottomBarIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                    } else {
                        bottomBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_background_color));
                        bottomBarText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                        bottomBarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cta_solid));
                        bottomBarIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_text_color));
                    }
                }

                if (!buttonConfig.isNull("icon")) {
                    JSONObject icon = buttonConfig.getJSONObject("icon");
                    // If icon has no "show" key this throws, and the catch below ends the method;
                    // this is the last step, so only the icon visibility is affected.
                    if (!icon.getBoolean("show")) {
                        bottomBarIcon.setVisibility(View.GONE);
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
            alertDialog.setTitle(getString(R.string.validation_failed_title));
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
            hideProgress();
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
            optionTitleText.setText(optionTitle + " : " + variantValue);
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
                if (!AppSession.config.getPlatform().equalsIgnoreCase("zepo")) {
                    setButtonOutOfStock(true);

                } else if (selectedVariant.getQuantity() == -1) {
                    setButtonOutOfStock(false);
                } else {
                    setButtonOutOfStock(true);

                }
            }
        } else if (selectedVariant == null && !Arrays.asList(optionNames).contains("")) {
            // every option is chosen, in a combination the product doesn't sell
            setButtonOutOfStock(true);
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
                    cartValidFlag = bundle.getString(getString(R.string.cartValid));
                    // The validity flag arrives as the string "true"; any other value, including
                    // an empty string, counts as invalid.
                    if (cartValidFlag.equalsIgnoreCase("true")) {
                        //cart is valid, continue with buy now
                        loadingLayout.setVisibility(View.VISIBLE);
                        Bundle paymentBundle = new Bundle();
                        paymentBundle.putString("ID", getString(R.string.get_view_type));
                        paymentBundle.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                        sendRequest(16, paymentBundle);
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
                    Intent checkoutIntent = new Intent(ProductDetailsActivity.this, MainActivityContainer.class);
                    checkoutIntent.putExtra("feature_details", jsonObjectFeature.toString());
                    checkoutIntent.putExtra("payment_amount", getSelectedPrice());
                    // No order exists yet at this point, so the order id is sent as "0".
                    checkoutIntent.putExtra("orderId", "0");
                    checkoutIntent.putExtra(getString(R.string.tag_payment_model), mPaymentModel);
                    checkoutIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                    // The result of this screen comes back under request code 301.
                    startActivityForResult(checkoutIntent, 301);
                    overridePendingTransition(2130772027, 2130772026);
                } catch (Exception e) {
                    new ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY,
                            ErrorConstants.ERROR_TYPE,
                            getClass().getSimpleName()).execute();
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
    protected void updateCartBadge() {

        if (cartBadge != null) {
            ArrayList<ShoppingCartItem> carts = getCartItems();
            // When the cart is empty or null, the badge is cleared.
            if (carts != null && carts.size() > 0) {
                cartBadge.setText(String.valueOf(carts.size()));
            } else {
                cartBadge.setText("");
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
            if (!showBuyNowButton && !showAddToCartButton) {
                defaultContainer.setVisibility(View.GONE);
            } else {
                defaultContainer.setVisibility(View.VISIBLE);
                // Two buttons share the row equally, each with weight 1.
                if (showBuyNowButton && showAddToCartButton) {

                    //Set layout params for two button scenario
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1.0F;

                    params.setMarginEnd((int) getResources().getDimension(R.dimen.margin_small));
                    if (!TextUtils.isEmpty(buttonPaddingMode) && buttonPaddingMode.equalsIgnoreCase("padding")) {
                        params.setMarginEnd((int) getResources().getDimension(R.dimen.margin_small));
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
                        if (AppSession.config.is_dependant_product_options()) {
                            options = buildSelectedOptions();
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


                } else if (!showBuyNowButton && showAddToCartButton) {
                    // With only the second button on, the add-to-cart button fills the row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 2.0F;
                    addToCartButton.setLayoutParams(params);
                    addToCartButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);

                } else if (showBuyNowButton && !showAddToCartButton) {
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

    LinearLayout footerLayout;
    boolean hasQuantitySelector;
    RatingBar reviewsRatingBar;
    private Bitmap bitmap = null;
    ArrayList<String> integrationIds;

    private LinearLayout belowHeaderContainer;
    private LinearLayout belowImagesContainer;
    private LinearLayout belowOptionsContainer;
    private LinearLayout belowGalleryContainer;

    public View findChildByTag(int tag) {
        try{
        for(int i = 0 ; i< imagePager.getChildCount() ; i++){
            View child = imagePager.getChildAt(i);
            if( child.getTag()!=null){
                Integer ch = Integer.valueOf(child.getTag().toString());
                if(tag == ch )
                return child;
            }
        }
        }catch(Exception e){}
        return null;
    }

    public void populateIntegrations() {
        try {

            for (int j = 0; j < integrations.size(); j++) {
                View integrationView = null;
                IntegrationsModel integration = integrations.get(j);

                switch (integration.getType()) {

                    case "promo":
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            JSONObject obj = new JSONObject(integration.getExtra_details());
                            integrationView =  dataBuilder.createPromoView(ProductDetailsActivity.this, obj,product.getMetaFieldModelArrayList());
                        }
                        break;

                    case "BoughtTogether":
                    case "Upsell":
                    case "CrossSell":
                    case "Related":
                    case "RecentViews":
                        integrationView = inflater.inflate(R.layout.upsell_blank_view, null);
                        TextView integrationTitle = integrationView.findViewById(R.id.title);
                        integrationTitle.setText(integration.getLabel());
                        RelativeLayout container = (integrationView.findViewById(R.id.loading_container));
                        ImageView loadingImage = (integrationView.findViewById(R.id.loading_image));
                        applyLayoutConfig(container, loadingImage);
                        handleIntegration(integration);
                        break;

                    case "quantity_selector":

                        hasQuantitySelector = true;

                        (findViewById(R.id.quantity_buttons)).setVisibility(View.VISIBLE);

                        ImageView incrementButton, decrementButton;

                        incrementButton = (ImageView) findViewById(R.id.increment_quantity);

                        decrementButton = (ImageView) findViewById(R.id.decrement_quantity);

                        RelativeLayout quantityContainer = (RelativeLayout) findViewById(R.id.quantity_container);
                        RelativeLayout quantityIcon = (RelativeLayout) findViewById(R.id.icon_container);

                        if (iconConfig != null && iconConfig.has("icon")) {
                            try {
                                JSONObject jo = iconConfig.getJSONObject("icon");
                                boolean show = jo.getBoolean("show");
                                if (!show)
                                    ((RelativeLayout.LayoutParams) quantityIcon.getLayoutParams()).setMarginStart((int) getResources().getDimension(R.dimen.dimen_10));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ImageView quantityImage = findViewById(R.id.quantity_image);

                        applyLayoutConfig(quantityContainer, quantityImage);

                        EditText quantityValue = (EditText) findViewById(R.id.quantity_value);


                        decrementButton.setOnClickListener(new QuantityMinusListener(this, quantityValue));

                        incrementButton.setOnClickListener(new QuantityPlusListener(this, quantityValue));

                        quantityValue.setOnEditorActionListener(new QuantityEditorActionListener(this, quantityValue));

                        quantityValue.setText(String.valueOf(quantity));

                        break;
                    case "reviews":

                        String reviewsDisplayAction = "";
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject obj = new JSONObject(integration.getExtra_details());

                                if(obj.has("display"))
                                    reviewsDisplayAction = obj.getString("display");

                            } catch (Exception e) {
                            }
                        }

                        if (!TextUtils.isEmpty(reviewsDisplayAction) && reviewsDisplayAction.equalsIgnoreCase("dialog")) {
                            integrationView = inflater.inflate(R.layout.dialog_view, null);
                            TextView button = (TextView) integrationView.findViewById(R.id.text);
                            button.setText(getString(R.string.reviews));
                            button.setAllCaps(true);
                            integrationView.setOnClickListener(new ReviewsDialogListener(this, integration));
                        } else {
                            integrationView = inflater.inflate(R.layout.upsell_layout, null);

                            reviewsRatingBar = (RatingBar) integrationView.findViewById(R.id.ratingBar1);
                            TextView writeReview = integrationView.findViewById(R.id.writeReview);
                            reviewCountText = integrationView.findViewById(R.id.review_count);
                            relatedRecycler = (RecyclerView) integrationView.findViewById(R.id.imagerecycler);
                            TextView viewmoreButton = integrationView.findViewById(R.id.viewmore);
                            reviewsProgress = integrationView.findViewById(R.id.product_reviews_progress);
                            constraintContainer = integrationView.findViewById(R.id.product_reviews_container);
                            mediaContainer = integrationView.findViewById(R.id.product_reviews_media_container);
                            reviewsFooter = integrationView.findViewById(R.id.reviews_footer);

                            writeReview.setOnClickListener(new ReviewsWriteListener(this, integration));

                            viewmoreButton.setOnClickListener(new ReviewsShowAllListener(this, integration));

                            if (appConfigJson != null) {
                                ConfigModel ratingViews = new ConfigModel();
                                ratingViews.object3 = reviewCountText;
                                ratingViews.object4 = reviewsRatingBar;
                                dataBuilder.loadRatings(getApplicationContext(), product, appConfigJson, ratingViews);
                            }

                            loadRelatedProducts(integration.getId());

                        }
                        break;
                    case "nosto":
                        integrationView = inflater.inflate(R.layout.upsell_blank_view, null);
                        ((TextView) integrationView.findViewById(R.id.title)).setText(integration.getLabel());
                        RelativeLayout productsContainer1 = integrationView.findViewById(R.id.loading_container);
                        ImageView loadingImage1 = integrationView.findViewById(R.id.loading_image);
                        applyLayoutConfig(productsContainer1, loadingImage1);
                        new IntegrationRequest(getApplicationContext(), new Bundle(), "", product.getProduct_id(), integration.getExtra_details(), integration.getValue()).getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new IntegrationResultCallback(this, integration, integrationView));

                        break;

                    case "shopify_recommendation":
                        integrationView = inflater.inflate(R.layout.upsell_blank_view, null);
                        ((TextView) integrationView.findViewById(R.id.title)).setText(integration.getLabel());
                        RelativeLayout productsContainer2 = (RelativeLayout) integrationView.findViewById(R.id.loading_container);
                        ImageView loadingImage2 = (ImageView) integrationView.findViewById(R.id.loading_image);
                        applyLayoutConfig(productsContainer2, loadingImage2);

                        ConfigModel configModel = new ConfigModel();

                        configModel.object1 = configTags;
                        ProductRecommendationRequest request = new ProductRecommendationRequest(SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp), true);
                        request.getRecommendations(product.getProduct_id(), configModel).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new RecommendationCallback(this, integration));

                        break;
                        case "webview":

                        RelativeLayout webContainer = (RelativeLayout)findViewById(R.id.webContainer);

                        if(integrationIds!=null && integrationIds.size()> 0 &&!TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {

                            defaultContainer.setVisibility(View.GONE);
                            webContainer.setVisibility(View.VISIBLE);
                            webContainer.bringToFront();

                        }

                        integrationView = inflater.inflate(R.layout.webview, null);
                            ProgressBar progressBar = integrationView.findViewById(R.id.overlaylayout);
                            WebView webView = integrationView.findViewById(R.id.webview);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));

                            String requestUrl = integration.getValue(), replace_link_macro = "";

                            String display = "";
                            String title = "";

                            if (!TextUtils.isEmpty(integration.getExtra_details())) {
                                try {
                                    JSONObject jo = new JSONObject(integration.getExtra_details());

                                    if (jo.has("replace_link_macro"))
                                        replace_link_macro = jo.getString("replace_link_macro");

                                    if (jo.has("display"))
                                        display = jo.getString("display");

                                    if (jo.has("title"))
                                        title = jo.getString("title");

                                } catch (Exception e) {
                                }
                            }

                            if (!TextUtils.isEmpty(replace_link_macro)) {

                                switch (replace_link_macro) {
                                    case "product_handle":
                                        requestUrl = requestUrl.replace("product_handle", product.getProductHandle());
                                }
                            }

                            final String[] fetchedPage = {""};


                            if (!TextUtils.isEmpty(display) && !display.equalsIgnoreCase("inline")) {
                                integrationView = inflater.inflate(R.layout.dialog_view, null);
                                TextView titleTextView = (TextView) integrationView.findViewById(R.id.text);

                                if(!TextUtils.isEmpty(title)){
                                    titleTextView.setVisibility(View.VISIBLE);
                                    titleTextView.setText(title);
                                }else{
                                    titleTextView.setVisibility(View.INVISIBLE);
                                }

                                integrationView.setOnClickListener(new InlineLinkListener(this,fetchedPage, requestUrl,title,display));

                            }

                            if (!TextUtils.isEmpty(integration.getId()) && integration.getId().equals("GET")) {

                                ArrayList<ObserverModel> observers =  integration.getObserverModelArrayList();
                                if(observers!=null && observers.size() >0 && !observerIntegrations.contains(integration) )
                                observerIntegrations.add(integration);

                                    if(!TextUtils.isEmpty(display) && !display.equalsIgnoreCase("inline"))
                                    new GetWebViewRequest(requestUrl).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new GetWebViewCallback(this, webContainer,webView, fetchedPage, integration,progressBar));
                                else {
                                    webView.loadUrl(requestUrl);

                                }

                            } else {

                                JSONObject contextJson = dataBuilder.buildCustomerJson(getApplicationContext(), (SDKUtility.getCustomer()!=null)? SDKUtility.getCustomer().defaultAddress : null);

                                JSONObject jsonObject = new JSONObject();

                                JSONObject pdpJson = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);
                                if (selectedVariant != null)
                                    pdpJson.put("selected_variant_id", (selectedVariant.getVariants_Id()));

                                JSONObject headers = new JSONObject();
                                try {
                                    headers.put("Version-No", String.valueOf(44));
                                    contextJson.put("x-plobal-shop-url", AppSession.config.getMyshopify_domain());
                                    contextJson.put("screen", "pdp");
                                    contextJson.put("event", "onload");
                                    contextJson.put("pdp", pdpJson);
                                    if(!TextUtils.isEmpty(integration.getIntegration_id()))
                                    contextJson.put("element_id", integration.getIntegration_id());
                                    jsonObject.put("json_data", contextJson);

                                } catch (Exception e) {
                                }

                                new UrlPostRequest(requestUrl, jsonObject, headers).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new PostWebViewCallback(this,integration, display,fetchedPage,webView,webContainer,progressBar));
                            }
                            webView.setWebViewClient(new WebContentClient(this,integration, webContainer,progressBar,webView));

                            webView.setWebChromeClient(new FileChooserChromeClient());

                            webView.addJavascriptInterface(new JavascriptBridge(this), "AndroidBridge");

                            break;

                    case "hooks":

                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();

                        if(!integration.getEvent().equals("onload")) {

                            ObserverModel observerModel = new ObserverModel();
                            observerModel.action = "self";
                            observerModel.enabled = true;
                            observerModel.on = integration.getEvent();

                            if (observerModelArrayList == null || observerModelArrayList.size() <=0) {
                                observerModelArrayList = new ArrayList<>();
                                observerModelArrayList.add(observerModel);
                            }else
                            observerModelArrayList.add(observerModel);

                        }

                        if(observerModelArrayList !=null && observerModelArrayList.size() > 0 )
                            observerIntegrations.add(integration);

                        postIntegrationEvent(integration, "onload",null);

                }


                // place the view in the container named by the integration's position
                if (integrationView != null) {
                    switch (integration.getPosition()) {

                        case "below_header":
                            integration.setDetailsObject(integrationView);
                            belowHeaderContainer.addView(integrationView);
                            break;

                        case "below_images":
                            integration.setDetailsObject(integrationView);
                            belowImagesContainer.addView(integrationView);
                            break;

                        case "below_options":
                            integration.setDetailsObject(integrationView);
                            belowOptionsContainer.addView(integrationView);
                            break;

                        case "below_image_gallery":
                            integration.setDetailsObject(integrationView);
                            belowGalleryContainer.addView(integrationView);
                            break;

                        default:
                            integration.setDetailsObject(integrationView);
                            footerLayout.addView(integrationView);
                            break;
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();
        }
    }
    private void handleRecommendationResult(Message message){

        try {

            Bundle extras = message.getData();
            int result_type = -1;

            IntegrationsModel model;
            RelativeLayout container = null;
            RelativeLayout loadingContainer = null;
            RecyclerView recyclerView = null;
            Boolean result = extras.getBoolean("REQUEST_STATUS");

            String type = extras.getString(context.getString(R.string.type));

            switch (type) {

                case "Upsell": {
                    result_type = 0;
                    break;
                }

                case "CrossSell": {
                    result_type = 1;
                    break;
                }

                case "BoughtTogether": {
                    result_type = 2;
                    break;
                }

                case "RecentViews": {
                    result_type = 3;
                    break;
                }

                case "Related": {
                    result_type = 4;
                    break;
                }
            }

            switch (result_type) {

                case 0://Upsell Products
                case 1://Cross Sold Products
                case 2://Bought Together Products
                case 3://Recent Viewed Products
                case 4://Related Products

                    model = (IntegrationsModel) extras.getSerializable(getString(R.string.integrations));

                    View integrationView = (View) model.getDetailsObject();

                    loadingContainer = (RelativeLayout) integrationView.findViewById(R.id.loading_progress_container);
                    loadingContainer.setVisibility(View.GONE);

                    if (result) {

                        ArrayList recommendationProducts = extras.getParcelableArrayList(getString(R.string.list));

                        container = (RelativeLayout) integrationView.findViewById(R.id.products_container);
                        container.setVisibility(View.VISIBLE);
                        recyclerView = (RecyclerView) integrationView.findViewById(R.id.product_recyclerview);

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);

                        RelatedProductsAdapter adapter = new RelatedProductsAdapter(getApplicationContext(), recommendationProducts, type, getString(R.string.tag_analytics_pdp), appConfigJson);

                        recyclerView.setAdapter(adapter);

                        if(configTags!=null && configTags.size() > 0)
                        dataBuilder.checkProductTags(getApplicationContext(), recommendationProducts, configTags, true, new RelatedProductsCallback(this, adapter));

                    } else {
                        ((ViewGroup) integrationView.getParent()).removeView(integrationView);
                    }
                    break;

            }

        }catch (Exception e){
        }
    }
    ViewPager viewPager;

    public void addIntegrationViews() {
        try {

            for (int i = 0; i < webViewIntegrations.size(); i++) {

                IntegrationsModel integrationsModel = webViewIntegrations.get(i);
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
                        final WebView webView = (WebView) contentView.findViewById(R.id.webview);

                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);


                        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));

                        String cachedWebViewContent = "";

                        String version = "";

                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }

                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            cachedWebViewContent = preferences.getString("pdp_webviews" + integrationsModel.getIntegration_id() + version, "");
                        }

                        if (TextUtils.isEmpty(cachedWebViewContent)) {
                            webView.loadUrl(integrationsModel.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integrationsModel.getValue(), cachedWebViewContent, "text/html; charset=UTF-8", null, null);
                        }

                        ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                        if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                            observerIntegrations.add(integrationsModel);
                        }

                        webView.setWebViewClient(new WebContentClient(this, integrationsModel, integrationWebViewRead, loadingObjWebView, webView));
                        webView.setWebChromeClient(new FileChooserChromeClient());
                        webView.addJavascriptInterface(new JavascriptBridge(this), "AndroidBridge");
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
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();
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
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));

            if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                if (bundle.containsKey(getString(R.string.add))) {

                    String addToCartMsg = bundle.getString(getString(R.string.add));

                    showMessage(addToCartMsg);

                    addToCartMsg.contains(context.getString(R.string.no_quantity));

                    if (requestStatus) {
                        updateCartBadge();
                        if (bundle.containsKey(getString(R.string.cart_item))) {
                            ShoppingCartItem item = bundle.getParcelable(getString(R.string.cart_item));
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
                                    if (AppSession.cartSync.enabled) {
                                        ProgressDialog pd = new ProgressDialog(ProductDetailsActivity.this);
                                        pd.setCancelable(false);
                                        pd.setMessage(getString(R.string.please_wait));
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
    protected void onServiceConnected(ComponentName className, IBinder service) {


        try {
            Intent intent = getIntent();
            if (intent != null) {
                loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));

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

    ArrayList<IntegrationsModel> webViewIntegrations;

    /**
     * method to handle description result
     *
     * @param message is the response from acquiring desc
     */
    private void handleDescriptionResult(Message message) {

        String userAgent = descriptionWebView.getSettings().getUserAgentString();
        descriptionWebView.getSettings().setUserAgentString(userAgent + " " + getString(R.string.native_useragent));
        try {
            Bundle bundle = message.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            boolean descUrl = bundle.getBoolean(getString(R.string.is_desc_url), false);
            if (requestStatus) {

                String defaultDesc = product.getDescription();

                if (AppSession.LanguageSettings.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_description)) {
                    defaultDesc = product.product_selected_lang_description;
                }

                String description = bundle.getString(getString(R.string.bundle_pdp_desc), defaultDesc);

                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                if (descUrl) {
                    if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
                        descriptionWebView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        DescriptionWebViewClient webViewClient = new DescriptionWebViewClient(Uri.parse(description).getHost());
                        descriptionWebView.setWebViewClient(webViewClient);
                        descriptionWebView.loadUrl(description);
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else {

                    boolean descWithCss = false;
                    if (bundle.containsKey(getString(R.string.is_desc_with_css))) {
                        descWithCss = bundle.getBoolean(getString(R.string.is_desc_with_css));
                    }

                    if (!descWithCss) {
                        if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
                            description = description.replace("\\\"", "\"").replace("\\n", "");

                            description = description + "<style>table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {width:95%!important; height:auto!important;}</style>";
                            description = description.replace("#", "%23");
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
        map.put("Currency", AppSession.config.getCurrency());
        map.put("Variant Name", selectedVariant.getTitle());
        map.put("Price", selectedVariant.getPrice());
        map.put("Product URL", context.getString(R.string.deep_link_host) + context.getString(R.string.deep_link_product_suburl) + product.getProduct_id());
        String imageUrl = "";
        if (selectedVariant.getImageInfoArrayList() != null && selectedVariant.getImageInfoArrayList().size() > 0) {
            imageUrl = selectedVariant.getImageInfoArrayList().get(0).getSrc();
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
        b.putString("currency", AppSession.config.getCurrency());
        b.putString("variant_name", selectedVariant.getTitle());
        b.putFloat("price", selectedVariant.getPrice());

        eventName = eventName.toLowerCase();
        eventName = eventName.replace(" ", "_");
        AnalyticsTracker.trackEvent(eventName, b);


        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_quantity", quantity);
        eventValue.put("item_variant", selectedVariant.getVariants_Id());
        eventValue.put("element_id", placementArea);
        eventValue.put("currency", AppSession.config.getCurrency());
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
        relatedItemsTask.fetch().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe
                (new RelatedItemsCallback(ProductDetailsActivity.this, relatedProductsList));

    }

    private void onProductLoaded(boolean requestStatus, ProductModel returnedProduct) {

        try {
            loadingLayout.setVisibility(View.GONE);

            if (requestStatus) {
                product = returnedProduct;
                ArrayList<Variant> variantList = product.getVariantList();

                if (variantList != null && variantList.size() > 0) {
                    boolean selectInStockVariant = true;
                    int inStockVariantIndex = 0;

                    if (!showOutOfStock) {
                        if (!TextUtils.isEmpty(variantId)) {
                            boolean variantFound = false;

                            for (int i = 0; i < variantList.size(); i++) {
                                Variant variant = variantList.get(i);
                                if (variantId.equals(variant.getVariants_Id())) {
                                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                                        variantFound = true;
                                        selectInStockVariant = false;
                                    } else {
                                        variantId = "";
                                        variantFound = true;
                                        selectInStockVariant = true;
                                    }

                                    break;
                                }
                            }

                            if (!variantFound) {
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
                    new ProductDetailsTask(getApplicationContext(), returnedProduct, configJson).fetch().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ProductLoadCallback(ProductDetailsActivity.this, returnedProduct));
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
            data.putString("TAG", getString(R.string.tag_buy_now));

            data.putParcelable(getString(R.string.tag_buy_now_model), shoppingCartItem);
            data.putBoolean("send_order_details", true);
            data.putBoolean("is_added_to_cart", is_added_to_cart);

            sendRequest(31, data);

        } catch (Exception e) {

            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();

        }

    }
    HashMap<String, String> actionParams;



    /**
     * Sends the product-view events. Price comes from the first variant, so an empty variant list
     * throws before anything is sent. All events share one try block: an exception stops every
     * later event and is reported instead.
     */
    private void sendProductViewAnalytics(ProductModel productModel) {
        try {
            Variant defaultVariant = productModel.getVariantList().get(0);
            JSONObject itemViewFeatureNameAction=new JSONObject();
            itemViewFeatureNameAction.put(getString(R.string.tag_analytics_feature_name),getString(R.string.tag_analytics_pdp));
            itemViewFeatureNameAction.put(getString(R.string.tag_analytics_action),getString(R.string.action_product_view));


            HashMap<String , Object> valueMap = new HashMap();
            valueMap.put(getString(R.string.tag_analytics_macro_product_id), productModel.getProduct_id());
            valueMap.put(getString(R.string.tag_analytics_macro_product_title), productModel.getTitle());
            valueMap.put(getString(R.string.tag_analytics_macro_product_price), String.valueOf(defaultVariant.getPrice()));
            // Product URL is deep-link host + product sub-URL + product id, concatenated with no
            // separator added.
            String productURL = context.getString(R.string.deep_link_host)
                    + context.getString(R.string.deep_link_product_suburl)
                    + product.getProduct_id();
            valueMap.put(getString(R.string.tag_analytics_macro_product_url), productURL);
            // Empty string when the product has no image info or no image source.
            String imageURL = "";
            if (productModel.getImageInfo() != null
                    && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())) {
                imageURL = productModel.getImageInfo().getSrc();
            }
            valueMap.put(getString(R.string.tag_analytics_macro_product_image_url), imageURL);
            AnalyticsTracker.trackFeatureEvent(valueMap,itemViewFeatureNameAction);


            if (FacebookSdk.isInitialized()) {
                Bundle ItemParam = new Bundle();
                ItemParam.putString(
                        "fb_content_type", getString(R.string.product));
                ItemParam.putString("fb_content_id", productModel.getProduct_id());
                ItemParam.putString("Title", productModel.getTitle());
                if (!TextUtils.isEmpty(productModel.getProductHandle())) {
                    ItemParam.putString("Handle", productModel.getProductHandle());
                }
                AnalyticsTracker.logFacebookEvent("fb_mobile_content_view", -1, ItemParam);
            }

            //LimeSpot
            if (AppSession.Limespot.enabled) {
                Bundle limeSpotBundle = new Bundle();
                limeSpotBundle.putString("TAG", "LIMESPOT");
                limeSpotBundle.putString(getString(R.string.type), "ACTIVTY_LOG");

                limeSpotBundle.putString("ID", productModel.getProduct_id());

                // The source page falls back to the PDP tag when none was set.
                if (TextUtils.isEmpty(sourcePage)) {
                    limeSpotBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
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
                klavyio.putString(this.getString(R.string.type), "ACTIVTY_LOG");
                klavyio.putParcelable("OBJECT", product);
                klavyio.putString("SOURCE", getString(R.string.tag_analytics_pdp));
                klavyio.putString("ACTIVTY_LOG", "Viewed Product");
                sendRequest(59, klavyio);
            }

            Bundle bundle = new Bundle();
            bundle.putString("item_id", productModel.getProduct_id());
            bundle.putString("content_type", getString(R.string.product));
            bundle.putString("item_name", productModel.getTitle());
            // Currency.getInstance throws for a null or unknown code. That skips this event and
            // the one after it.
            bundle.putString("currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
            bundle.putString("price", String.valueOf(defaultVariant.getPrice()));
            AnalyticsTracker.logFirebaseEvent("view_item", bundle);

            // Appsflyer
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_content_id", productModel.getProduct_id());
            eventValues.put("af_content_type", getString(R.string.product));
            eventValues.put("title", productModel.getTitle());
            eventValues.put("af_currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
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
        bundle.putString("source_screen", getString(R.string.tag_analytics_pdp));
        if (actionParams.containsKey("setCheckoutBehaviourWithAddress")) {
            // The whole actionParams map is passed as hooks, not only the matching entry.
            bundle.putSerializable("hooks", actionParams);
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), true);
        bundle.putFloat("payment_amount", price);
        // The tag string is stored under the key named by is_user_loged_in.
        bundle.putString(getString(R.string.is_user_loged_in), tag);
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
        dialog.setTitle(getString(R.string.writeareview));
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
        sendServiceRequest(type, data, messenger);
    }

    /**
     * In both states exactly one of the add, sold-out or in-cart icons is visible, and cartIcon is
     * always hidden. Both text views always get the same label.
     */
    private void updateAddToCartState(Variant variant) {
        if (variant.isAddedToCart()) {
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

    public void showResponseDialog(String url, String response) {
        // Nothing is shown if either value is null or empty. TextUtils.isEmpty covers both.
        if (!TextUtils.isEmpty(url) && !
                TextUtils.isEmpty(response)) {
            ResponseDialogFragment resultBottomSheetDialog = new ResponseDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("response", response);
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
        if (this.webViewIntegrations != null && this.webViewIntegrations.size() > 0) {
            addIntegrationViews();
        }
        // The footer is made visible only when there are integrations. Otherwise its visibility is
        // left unchanged.
        if (this.integrations != null && this.integrations.size() > 0) {
            footerLayout.setVisibility(View.VISIBLE);
            populateIntegrations();
        }
        showRelatedProducts();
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
                    showValidationFailed(getString(R.string.check_internet));
                }
                return;
            }
            String requestId = loginData
                    .getString("ID");
            if (!requestId
                    .equalsIgnoreCase(getString(R.string.get_view_type))) {
                return;
            }
            // The same string resource is both the expected ID and the key of the native-checkout
            // flag.
            boolean isNativeCheckoutForUserPresent = loginData.getBoolean(getString(R.string.get_view_type));
            if (isNativeCheckoutForUserPresent) {
                if (loginData.containsKey("TAG")) {
                    String isNativeCheckoutAvailableForUser = loginData
                            .getString("TAG");
                    // With checkout version "version_1", the bottom sheet opens for any TAG value,
                    // and the required/optional checks below are skipped.
                    if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion)
                            && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                        showCheckoutSheet(isNativeCheckoutAvailableForUser);
                    } else if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(R.string.required)) || isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(R.string.optional))) {
                        boolean isLogin = loginData.getBoolean(getString(R.string.is_user_loged_in));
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
                            placeOrderActivity.putExtra(getString(R.string.tag_is_from_buy_now), true);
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
                            intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            intent.putExtra("payment_amount", price);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                            // Guest login is offered only when native checkout is optional. When
                            // it is required, the flag is false.
                            if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(R.string.optional))) {
                                intent.putExtra("is_guest_login", true);
                            } else {
                                intent.putExtra("is_guest_login", false);
                            }
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);
                        }
                    } else {
                        Intent intent = new Intent(this, GuestLoginActivity.class);
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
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
            if (!preferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                try {
                    Bundle extras = new Bundle();
                    extras.putSerializable("TAG", getResources().getString(R.string.webview));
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
            if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(R.string.required)) || isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(R.string.optional))) {
                boolean isLogin = loginData.getBoolean(getString(R.string.is_user_loged_in));
                if (isLogin) {
                    try {
                        // The loader is shown over a transparent background while the web checkout
                        // request is pending.
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                        Bundle extras = new Bundle();
                        extras.putSerializable("TAG", getResources().getString(R.string.webview));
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
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                    intent.putExtra("payment_amount", price);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                    if (isNativeCheckoutAvailableForUser.equalsIgnoreCase(getString(R.string.optional))) {
                        intent.putExtra("is_guest_login", true);
                    } else {
                        intent.putExtra("is_guest_login", false);
                    }
                    startActivityForResult(intent, 201);
                    overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_slide_down);

                }
            } else {
                Intent intent = new Intent(this, GuestLoginActivity.class);
                intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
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
    JSONObject displayConfig;
    Dialog dialog;
    int selectedPosition = 0;
    private Bitmap productBitmap = null;
    List<IntegrationsModel> pendingLimespotIntegrations = new ArrayList<>();

    /**
     * Show list of string dailog using BottomSheetDialog.
     *
     * @param list     showList
     * @param titleStr Dialog title
     * @param position index of the option being chosen
     */
    private void showBottomSheetList(ArrayList<String> list, String titleStr, int position) {
        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.getWindow().setWindowAnimations(
                    R.style.DialogAnimation);
            final View view = getLayoutInflater().inflate(
                    R.layout.fragment_filter, null);
            RecyclerView recyclerViewList = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            TextView title = (TextView) view.findViewById(R.id.sort_title);
            ImageView closeImage = view.findViewById(R.id.closeDialogImageView);
            closeImage.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(titleStr)) {
                title.setText(titleStr);
            }
            recyclerViewList.setHasFixedSize(true);
            bottomSheetDialog.setContentView(view);
            OptionListAdapter optionListAdapter;
            optionListAdapter = new OptionListAdapter(list, false, optionNames[position], position
                    , new OptionListAdapter.OnClickOption() {
                @Override
                public void optionSelected(View v, int position1) {
                    if (list != null && position < optionNames.length) {
                        optionNames[position] = list.get(position1);
                    }
                    bottomSheetDialog.dismiss();
                }
            });

            recyclerViewList.setLayoutManager(new LinearLayoutManager(
                    this));
            recyclerViewList.setAdapter(optionListAdapter);
            bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface)
                            .findViewById(R.id.design_bottom_sheet);
                    if (bottomSheet != null) {
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                }
            });

            bottomSheetDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Display static string List in custom dialog
     *
     * @param listData  string list
     * @param titleText dialog title
     * @param position  selected index
     */
    final void showStringListDialog(ArrayList<String> listData,
                                    String titleText, int position) {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_options_view);
            RecyclerView recyclerViewList = (RecyclerView) dialog
                    .findViewById(R.id.recycler_view_list);
            TextView title = (TextView) dialog.findViewById(R.id.sort_title);

            if (!TextUtils.isEmpty(titleText)) {
                title.setText(titleText);
            }
            recyclerViewList.setHasFixedSize(true);
            StringListAdapter mListAdapter = new StringListAdapter(
                    getApplicationContext(), listData, position);
            recyclerViewList.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewList.setAdapter(mListAdapter);
            dialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void openUrlFromJson(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                String resonse_data = jsonObj.has("resonse_data") ? jsonObj.getString("resonse_data") : "";
                String url = jsonObj.has("url") ? jsonObj.getString("url") : "";
                String title = jsonObj.has("title") ? jsonObj.getString("title") : "";
                String openIn = jsonObj.has("open_links_in") ? jsonObj.getString("open_links_in") : "dialog";
                if (!TextUtils.isEmpty(url)) {
                    switch (openIn) {
                        case "dialog":
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogWebViewFragment addressDialog = DialogWebViewFragment.newInstance(url, resonse_data);
                                    FragmentManager fm = getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                    addressDialog.show(fragmentTransaction, "alert_dailog");
                                }
                            });
                            break;
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                            customTabsIntent.setToolbarColor(AnalyticsTracker.getThemeColor());
                            customTabsIntent.setShowTitle(true);

                            Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back);
                            customTabsIntent.setCloseButtonIcon(backButton);
                            customTabsIntent.addDefaultShareMenuItem();
                            CustomTabsIntent customTabsIntents = customTabsIntent.build();
                            customTabsIntents.launchUrl(this, uri);
                            overridePendingTransition(R.anim.enter, R.anim.no_animation);

                            break;
                        case "in_app":
                            AppConfigManager appConfigManager = new AppConfigManager();
                            JSONObject activity_container = new JSONObject();
                            try {
                                String titl = title;
                                if (!jsonObj.isNull("title")) {
                                    titl = jsonObj.getString("title");
                                }
                                if (!TextUtils.isEmpty(titl)) {
                                    activity_container
                                            .put("feature_name", titl);
                                } else {
                                    activity_container
                                            .put("feature_name", "");
                                }
                                activity_container.put("container_id", "4");
                                activity_container.put("app_details",
                                        appConfigManager.getAppDetails(this));
                                JSONObject eleJsonObj = new JSONObject();
                                eleJsonObj.put("webview_url", url);
                                activity_container.put("elements_json", eleJsonObj);

                                Intent intent = new Intent(this,
                                        MainActivityContainer.class);
                                intent.putExtra("feature_details",
                                        activity_container.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();
            }
        }
    }

    /**
     * Dynamic tint a drawable
     *
     * @param drawable drawable
     * @param color    int color
     */
    private void tintDrawable(Drawable drawable, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);

        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        }

    }

    /**
     * This method handle limespot event
     *
     * @param integration integration to report
     */
    private void sendLimespotEvent(IntegrationsModel integration) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "LIMESPOT");
        bundle.putString(getString(R.string.type), integration.getType());
        bundle.putString("ID", product.getProduct_id());
        bundle.putString(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.tag_analytics_pdp));
        bundle.putSerializable(context.getResources().getString(R.string.integrations), integration);
        sendRequest(59, bundle);

    }

    /**
     * This method handle limespot integration event; events are queued while the settings
     * are being refreshed.
     *
     * @param integration integration to report
     */
    private void handleIntegration(IntegrationsModel integration) {
        if (AppSession.Limespot.enabled) {
            Long tsLong = System.currentTimeMillis();
            boolean checkExpireDate = false;
            long expireDate = preferences.getLong("LIMESPOTEXPIRE_DATE", 0);
            if (!TextUtils.isEmpty(AppSession.Limespot.token) && tsLong < expireDate) {
                //send event
                sendLimespotEvent(integration);

            } else {
                checkExpireDate = true;
            }

            if (checkExpireDate) {
                pendingLimespotIntegrations.add(integration);
                if (!AppSession.Limespot.isLoading) {
                    AppSession.Limespot.isLoading = true;
                    LimespotSettingsRequest settings = new LimespotSettingsRequest(ProductDetailsActivity.this.context);

                    settings.getSettings().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Object settingsResponse) {
                            for (IntegrationsModel integration : pendingLimespotIntegrations) {
                                sendLimespotEvent(integration);
                            }
                            pendingLimespotIntegrations.clear();
                            AppSession.Limespot.isLoading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.v("AppSession", "exception:" + e.toString());
                            pendingLimespotIntegrations.clear();
                            AppSession.Limespot.isLoading = false;
                        }
                    });

                }
            }
        }
    }

    private void addVariantToCart(int quantity, boolean isToAttach, boolean did_v_eventtrigger) {
        boolean showPopUp = false;
        String defaultStr = "";
        String defaultTranslatedStr = "";
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = variantResolver.findVariant(product, variantId);
            if (variant == null || !variant.isAddedToCart() || isToAttach) {
                if (variant != null) {
                    ArrayList<ProductOptions> availableProductoptions = product.getOptionList();
                    ArrayList<ProductOptions> variantProductOption = variant.getOptionList();
                    showPopUp = true;
                    for (int i = 0; i < variantProductOption.size(); i++) {
                        String value = variantProductOption.get(i).getName();
                        String varinatValue = Html.fromHtml(value).toString();
                        defaultStr = defaultStr
                                + "\n"
                                + availableProductoptions.get(i).getName()
                                + " : " + varinatValue;
                        if (AppSession.LanguageSettings.enabled) {
                            if (AppSession.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                                if (!TextUtils.isEmpty(availableProductoptions.get(i).getTranslated_name())) {
                                    String valueTranslated = variantProductOption.get(i).getTranslated_name();
                                    String varinatValueTranslated = Html.fromHtml(valueTranslated).toString();
                                    defaultTranslatedStr = defaultTranslatedStr
                                            + "\n"
                                            + availableProductoptions.get(i).getTranslated_name()
                                            + " : " + varinatValueTranslated;
                                }
                            }
                        }
                    }
                } else {
                    defaultStr = getString(R.string.default_title_value);
                    showPopUp = true;
                }
            } else {
                // Variant is already in the cart: open the cart instead
                JSONObject activity_container = new JSONObject();
                try {
                    activity_container.put("feature_name", AnalyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                    activity_container.put("container_id", "2");
                    Intent intent2 = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent2.putExtra("feature_details", activity_container.toString());
                    startActivity(intent2);
                } catch (Exception e) {
                    new ErrorReportTask(this, e, ErrorConstants.TYPE,
                            ErrorConstants.CODE, ProductDetailsActivity.class.getSimpleName()).execute();
                    showPopUp = true;
                }

            }
        } else {
            showPopUp = true;
        }
        if (showPopUp) {
            // Decide whether the selected options are shown for confirmation
            boolean showvalues = true;
            if (defaultStr
                    .contains(getResources().getString(
                            R.string.default_title_value))) {
                showvalues = false;
            } else {
                if (displayConfig != null && !displayConfig.isNull("hide")) {
                    try {
                        String toHide = displayConfig.getString("hide");
                        switch (toHide) {
                            case "never":
                                showvalues = true;
                                break;
                            case "single_variant":
                                ArrayList<Variant> listOfVariants = getAvailableVariants();
                                if (listOfVariants != null && listOfVariants.size() > 1) {
                                    showvalues = true;
                                } else {
                                    showvalues = false;
                                }
                                break;
                            case "always":
                                showvalues = false;
                                break;
                        }
                    } catch (Exception e) {
                        showvalues = true;
                    }


                }
            }

            if (showvalues) {
                if (variantDisplayConfig != null) {
                    try {
                        switch (variantDisplayConfig.getString("variant_options_display_type")) {
                            case "hide_single_variant":
                                if (product.getVariantList() != null && product.getVariantList().size() >= 2) {
                                    showvalues = true;
                                } else {
                                    showvalues = false;
                                }
                                break;
                            case "hide":
                                showvalues = false;
                                break;
                        }
                    } catch (Exception e) {


                    }
                }
            }
            if (!showvalues) {
                if (!isToAttach) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    ShoppingCartItem item = new ShoppingCartItem();
                    item.setProduct(product);
                    item.setQuantity(quantity);
                    item.setVariantIndex(variantIndex);
                    item.setVariant_id(selectedVariant.getVariants_Id());
                    if (customAttributes.size() > 0) {
                        item.setCustomAttributes(customAttributes);
                    }

                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.add));
                    if (TextUtils.isEmpty(sourcePage)) {
                        b.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    } else {
                        b.putString("SOURCE PAGE", sourcePage);
                    }
                    if (!TextUtils.isEmpty(currencyCode)) {
                        b.putString("SOURCE", currencyCode);
                    }
                    if (did_v_eventtrigger)
                        b.putBoolean("is_added_to_cart", false);

                    b.putParcelable(getString(R.string.cart_item), item);
                    sendRequest(9,
                            b);
                } else {
                    if (did_v_eventtrigger)
                        startBuyNow(false);
                    else
                        startBuyNow(true);
                }

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(false);
                String addStr = !TextUtils.isEmpty(defaultTranslatedStr) ? defaultTranslatedStr : defaultStr;
                String alert_message = getResources().getString(R.string.alert_message) + " " + addStr;
                if (hasQuantitySelector) {
                    if (!TextUtils.isEmpty(alert_message))
                        alert_message = alert_message + "\n";

                    alert_message = alert_message + String.format(getString(R.string.quantity_alert_message), String.valueOf(quantity));
                }
                alert.setMessage(alert_message).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (!isToAttach) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setQuantity(quantity);
                            item.setVariantIndex(variantIndex);
                            item.setVariant_id(selectedVariant.getVariants_Id());
                            if (customAttributes.size() > 0) {
                                item.setCustomAttributes(customAttributes);
                            }
                            Bundle b = new Bundle();
                            b.putString("TAG", getString(R.string.add));
                            if (TextUtils.isEmpty(sourcePage)) {
                                b.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                            } else {
                                b.putString("SOURCE PAGE", sourcePage);
                            }
                            if (!TextUtils.isEmpty(currencyCode)) {
                                b.putString("SOURCE", currencyCode);
                            }

                            if (did_v_eventtrigger)
                                b.putBoolean("is_added_to_cart", false);

                            b.putParcelable(getString(R.string.cart_item), item);
                            sendRequest(9,
                                    b);
                        } else {
                            if (did_v_eventtrigger)
                                startBuyNow(false);
                            else
                                startBuyNow(true);
                        }
                    }
                })
                        .setNegativeButton(getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Shows a url in a web view dialog.
     *
     * @param url url to load
     */
    private void showUrlDialog(String url) {
        final Dialog dailog = new Dialog(this, R.style.FullHeightDialog);
        dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dailog.setContentView(R.layout.dialog_url_webpage);
        dailog.setCancelable(true);
        final WebView webView = (WebView) dailog.findViewById(R.id.dialogWebView);
        final ProgressBar progressBar = (ProgressBar) dailog.findViewById(R.id.progressBarWebView);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new BridgePageClient(Uri.parse(url).getHost()));
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptBridge(ProductDetailsActivity.this), "AndroidBridge");
        dailog.show();

    }

    /**
     * Asks the user to confirm the selected variant options before continuing.
     *
     * @param quantity quantity
     */
    private void checkVariantAndProceed(int quantity) {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = variantResolver.findVariant(product, variantId);
            String defaultStr = "";
            String defaultTranslatedStr = "";
            if (variant != null) {
                ArrayList<ProductOptions> availableProductoptions = product.getOptionList();
                ArrayList<ProductOptions> variantProductOption = variant.getOptionList();

                for (int i = 0; i < variantProductOption.size(); i++) {
                    String value = variantProductOption.get(i).getName();
                    String varinatValue = Html.fromHtml(value).toString();
                    defaultStr = defaultStr
                            + "\n"
                            + availableProductoptions.get(i).getName()
                            + " : " + varinatValue;
                    if (AppSession.LanguageSettings.enabled) {
                        if (AppSession.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppSession.config.getSelectedLanguage().getLanguage_namespace())) {
                            if (!TextUtils.isEmpty(availableProductoptions.get(i).getTranslated_name())) {
                                String valueTranslated = variantProductOption.get(i).getTranslated_name();
                                String varinatValueTranslated = Html.fromHtml(valueTranslated).toString();
                                defaultTranslatedStr = defaultTranslatedStr
                                        + "\n"
                                        + availableProductoptions.get(i).getTranslated_name()
                                        + " : " + varinatValueTranslated;
                            }
                        }
                    }
                }

            } else {
                defaultStr = getString(R.string.default_title_value);
            }
            boolean showvalues = true;
            if (defaultStr
                    .contains(getResources().getString(
                            R.string.default_title_value))) {
                showvalues = false;
            } else {
                if (displayConfig != null && !displayConfig.isNull("hide")) {
                    try {
                        String toHide = displayConfig.getString("hide");
                        switch (toHide) {
                            case "never":
                                showvalues = true;
                                break;
                            case "single_variant":
                                ArrayList<Variant> listOfVariants = getAvailableVariants();
                                if (listOfVariants != null && listOfVariants.size() > 1) {
                                    showvalues = true;
                                } else {
                                    showvalues = false;
                                }
                                break;
                            case "always":
                                showvalues = false;
                                break;
                        }
                    } catch (Exception e) {
                        showvalues = true;
                    }


                }
            }
            if (showvalues) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(false);
                String addStr = TextUtils.isEmpty(defaultTranslatedStr) ? defaultStr : defaultTranslatedStr;
                String alert_messaage = getResources().getString(R.string.alert_message) + " " + addStr;
                if (hasQuantitySelector) {
                    alert_messaage = alert_messaage + "\n" + String.format(getString(R.string.quantity_alert_message), String.valueOf(quantity));
                }
                alert.setMessage(alert_messaage)
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int which) {
                                        handleActions();

                                    }
                                })
                        .setNegativeButton(getString(R.string.btn_change),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else {
                handleActions();
            }

        }
    }

    public class BlurTransformation implements Transformation {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap transform(Bitmap source) {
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
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            input.destroy();
            output.destroy();
            scriptIntrinsicBlur.destroy();
            renderScript.destroy();
            source.recycle();

            return blurredBitmap;
        }

        @Override
        public String key() {
            return "blur";
        }
    }
    private RelativeLayout bottomContainer;
    HashMap<String, ArrayList<ImageInfo>> imagesByVariant;


    @Override
    public void onEvent(String tag, Object data) {
        // Empty tags are ignored. A checkout failure, matched case-insensitively, reloads the
        // product.
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase(getString(R.string.tag_checkout_failure))) {
                loadProduct();
            }

        }
    }



    // Fills the placeholders of each matching observer script with the current product state
    // and runs it in the integration's web view.
    private void dispatchObserverAction(String action, Object data, ActionCallback callback) {
        // The flag turns true only when an action_type script with JSONObject data will answer the
        // callback, so the fallback callback at the end fires otherwise. The variant_id, quantity,
        // cart_data and all_data branches never call the callback themselves.
        boolean isCallbackDispatched = false;
        if (observerIntegrations.size() > 0) {
            for (int i = 0; i < observerIntegrations.size(); i++) {
                IntegrationsModel integrationsModel = observerIntegrations.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    if (action.equals(observerModel.on)) {
                        if (integrationsModel.getDetailsObject() != null) {
                            if (integrationsModel.getDetailsObject() instanceof View) {
                                View view = (View) integrationsModel.getDetailsObject();
                                WebView webView = (WebView) view.findViewById(R.id.webview);
                                // Without a web view this observer is skipped; later observers still
                                // run.
                                if (webView == null) {
                                    continue;
                                }
                                String jsMethod = observerModel.action;
                                // Only one placeholder family is filled per script, checked in
                                // this order: variant_id (only when a variant is selected),
                                // quantity, cart_data, all_data, action_type. String.replace swaps
                                // every occurrence of the bare token, so "variant_id" anywhere in
                                // the script becomes the id. The "javascript:" prefix is stripped
                                // because evaluateJavascript takes script source, not a
                                // javascript: URL.
                                if (jsMethod.contains("variant_id") && selectedVariant != null) {
                                    jsMethod = jsMethod.replace("variant_id", selectedVariant.getVariants_Id()).replace("javascript:", "");
                                    webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String retVal) {

                                        }
                                    });

                                } else if (jsMethod.contains("quantity")) {
                                    // With the default quantity of 1, "add(quantity)" becomes
                                    // "add(1)".
                                    jsMethod = jsMethod.replace("quantity", String.valueOf(quantity)).replace("javascript:", "");
                                    webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String retVal) {

                                        }
                                    });

                                } else {
                                    try {
                                        if (jsMethod.contains("cart_data")) {
                                            JSONObject cartData = new JSONObject();
                                            ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                            if (cartItems != null && cartItems.size() > 0) {
                                                cartData.put("cart", dataBuilder.buildCartJson(getApplicationContext(), cartItems, null));
                                            }
                                            // With no cart items the script receives "{}" rather
                                            // than a cart key.
                                            jsMethod = jsMethod.replace("cart_data", cartData.toString()).replace("javascript:", "");
                                            webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String retVal) {

                                                }
                                            });

                                        } else if (jsMethod.contains("all_data")) {
                                            // The payload is {"json_data": {...base fields,
                                            // "Version-No": "44", "screen": "pdp", "event":
                                            // "onload", "pdp": {...}, "cart" and "element_id" when
                                            // present}}. Any exception while building it is
                                            // reported and that script is not run.
                                            JSONObject integrationData = new JSONObject();
                                            JSONObject jsonObject = dataBuilder.buildCustomerJson(getApplicationContext(), null);
                                            JSONObject pdpData = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);

                                            if (selectedVariant != null) {
                                                pdpData.put("selected_variant_id", selectedVariant.getVariants_Id());
                                            }
                                            jsonObject.put("Version-No", String.valueOf(44));
                                            jsonObject.put("screen", "pdp");
                                            jsonObject.put("event", "onload");
                                            jsonObject.put("pdp", pdpData);
                                            ArrayList<ShoppingCartItem> cartItems = getCartItems();
                                            if (cartItems != null && cartItems.size() > 0) {
                                                jsonObject.put("cart", dataBuilder.buildCartJson(getApplicationContext(), cartItems, null));
                                            }

                                            if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                                jsonObject.put("element_id", integrationsModel.getIntegration_id());
                                            }

                                            integrationData.put("json_data", jsonObject);
                                            jsMethod = jsMethod.replace("all_data", integrationData.toString()).replace("javascript:", "");
                                            webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String retVal) {

                                                }
                                            });
                                        } else if (jsMethod.contains("action_type")) {
                                            if (data instanceof JSONObject) {
                                                // Here the callback is answered from the script
                                                // result, after the JavaScript has run.
                                                isCallbackDispatched = true;
                                                jsMethod = jsMethod.replace("action_type", data.toString()).replace("javascript:", "");
                                                webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String retVal) {
                                                        if (callback != null) {
                                                            callback.onResult(null);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // This resets the shared flag even if an earlier
                                                // observer had set it, so the fallback callback will
                                                // fire.
                                                isCallbackDispatched = false;
                                            }
                                        }


                                    } catch (Exception e) {
                                        new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!isCallbackDispatched) {
            if (callback != null) {
                callback.onResult(null);
            }
        }

    }

    /**
     * Only integrations of type "hooks" are posted. The break leaves just the observer loop, so
     * several hook integrations can each post and each answer the same callback.
     */
    private void dispatchHookAction(String action, ActionCallback callback) {
        boolean isActionExecuted = false;
        if (observerIntegrations.size() > 0) {
            for (int i = 0; i < observerIntegrations.size(); i++) {
                IntegrationsModel integrationsModel = observerIntegrations.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    if (!TextUtils.isEmpty(integrationsModel.getType()) && integrationsModel.getType().equals("hooks")) {
                        if (action.equals(observerModel.on)) {
                            postIntegrationEvent(integrationsModel, action, callback);
                            isActionExecuted = true;
                            break;
                        }
                    }
                }
            }
        }
        // The callback is invoked without a null check here, so callers must pass one.
        // observerIntegrations must also be non-null in both dispatch methods.
        if (!isActionExecuted) {
            callback.onResult(null);
        }
    }

    private void postIntegrationEvent(final IntegrationsModel integrationsModel, final String action, final ActionCallback callback) {
        try {
            AppConfigManager appConfigManager = AppConfigManager.getInstance();
            JSONObject jsonObject = appConfigManager.buildCustomerJson(getApplicationContext(), null);
            // This inner try lets the request go out with just the base JSON if adding screen,
            // event or cart fails.
            try {
                jsonObject.put("screen", "pdp");
                jsonObject.put("event", integrationsModel.getEvent());
                jsonObject.put("cart", appConfigManager.buildProductJson(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
            } catch (Exception e) {
            }

            // Nothing is sent unless the integration's event equals the action, ignoring case, and
            // its id is exactly "POST". Then, and when an exception is reported, the callback is
            // answered here with no result.
            if (!TextUtils.isEmpty(integrationsModel.getEvent())) {
                if (integrationsModel.getEvent().equalsIgnoreCase(action)) {
                    if (integrationsModel.getId().equals("POST")) {
                        // The integration's value is used as the request target and the JSON built
                        // above as the body. The result is handed to IntegrationResponseObserver
                        // along with the callback.
                        new JsonPostRequest(integrationsModel.getValue(), jsonObject).toSingle()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(new IntegrationResponseObserver(this, integrationsModel, callback));
                        return;
                    }
                }

            }
            if (callback != null) {
                callback.onResult(null);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_PRIORITY, ProductDetailsActivity.class.getSimpleName()).execute();
            if (callback != null) {
                callback.onResult(null);
            }
        }


    }


    private void applyLayoutConfig(RelativeLayout imageWrapper, ImageView icon) {
        try {
            if (iconConfig != null) {
                // Only "center" changes gravity; any other position leaves the wrapper as it is.
                if (iconConfig.has("position") && iconConfig.getString("position").equals("center")) {
                    if (imageWrapper != null) {
                        imageWrapper.setGravity(Gravity.CENTER);
                    }
                }

                if (iconConfig.has("icon")) {
                    if (icon != null) {
                        // A missing "show" key throws, and the catch leaves the icon visible.
                        if (!iconConfig.getJSONObject("icon").getBoolean("show")) {
                            icon.setVisibility(View.GONE);
                        }
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    public void applyIndicatorPosition(final JSONObject imagesConfigJson) {
        try {
            // Only "bottom_overlap" is handled; other values change nothing. A null argument or
            // missing bottomContainer or bannerContainer throws and is caught.
            if (!imagesConfigJson.isNull("indicator_position")) {
                String indicatorPositionStr = imagesConfigJson.getString("indicator_position");
                switch (indicatorPositionStr) {
                    case "bottom_overlap":
                        RelativeLayout.LayoutParams layoutParamsBottom = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParamsBottom.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin));
                        bottomContainer.setLayoutParams(layoutParamsBottom);
                        RelativeLayout imagePagerWrapper = findViewById(R.id.timage_pager_wrapper);
                        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        bannerParams.removeRule(RelativeLayout.BELOW);
                        bannerParams.bottomMargin = (int) getResources().getDimension(R.dimen.option_corner_radius);
                        // The banner is aligned to the bottom of the pager wrapper and lifted by
                        // its bottom margin, so it sits over the images instead of below them.
                        bannerParams.addRule(RelativeLayout.ALIGN_BOTTOM, imagePagerWrapper.getId());
                        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        bannerContainer.setLayoutParams(bannerParams);
                        break;

                }
            }
        } catch (Exception e) {

        }

    }

    private void initPlaceholder() {

    }

    class ImageThumbnailAdapter extends RecyclerView.Adapter<ImageThumbnailAdapter.ImageHolder> {
        Context context;
        ArrayList<ImageInfo> imageInfos;

        public ImageThumbnailAdapter(Context applicationContext) {
            this.context = applicationContext;
            // Fallback chain: images for the current variantId, then the product's images, then a
            // single entry with an empty src, so getItemCount is always at least 1 and the
            // placeholder cell shows the no-image icon. The list is fixed at construction, so a
            // variant change needs a new adapter.
            if (imagesByVariant != null && imagesByVariant.size() > 0) {
                imageInfos = imagesByVariant.get(variantId);
            } else {
                // product must be non-null whenever the variant map is empty or has no entry for
                // variantId.
                imageInfos = product.getImageInfoList();
            }

            if (imageInfos == null || imageInfos.size() == 0) {
                imageInfos = product.getImageInfoList();
            }
            if (imageInfos == null || imageInfos.size() == 0) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc("");
                imageInfos = new ArrayList<>();
                imageInfos.add(imageInfo);
            }
        }

        @Override
        public void onBindViewHolder(ImageHolder imageHolder, final int i) {
            try {
                ImageInfo imageInfo = imageInfos.get(i);
                // The cell matching the pager's current page gets a black stroke of margin_small
                // width. Other cells get padding_tiny padding with no stroke.
                if (i == imagePager.getCurrentItem()) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.margin_small);
                    drawable.setStroke(strokeWidth, Color.BLACK);
                    drawable.setColor(Color.WHITE);
                    imageHolder.image.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                    imageHolder.image.setBackground(drawable);
                    // In image_thumbnails mode the blurred copy of the selected image is loaded
                    // into blurredBackdrop, not into this cell. The cell's own image is still loaded
                    // further down.
                    if (!TextUtils.isEmpty(thumbnailMode) && thumbnailMode.equalsIgnoreCase("image_thumbnails")) {
                        if (imageInfo.getSrc() != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                            RequestCreator requestCreator = Picasso.with(ProductDetailsActivity.this).load(imageInfo.getSrc());
                            requestCreator.transform(new BlurTransformation(ProductDetailsActivity.this));
                            requestCreator.into(blurredBackdrop, new BlurredThumbnailCallback(this));
                        }
                    }
                } else {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.padding_tiny);
                    drawable.setColor(Color.WHITE);
                    imageHolder.image.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                    imageHolder.image.setBackground(drawable);
                }
                // Video and youtube entries show the play button when they have a video URL, and
                // the no-image icon otherwise. Every branch tags the image with its position.
                if (imageInfo.getType() != null && imageInfo.getType().equals("video")) {
                    if (imageInfo.getVideoUrl() != null) {
                        imageHolder.progress.setVisibility(View.GONE);
                        Bitmap bmp = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.png_play_button);
                        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), bmp);
                        imageHolder.image.setImageDrawable(roundedBitmap);
                        imageHolder.image.setTag(i);
                    } else {
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setImageResource(R.drawable.icon_product_no_image);
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setTag(i);
                    }
                } else if (imageInfo.getType() != null && imageInfo.getType().equals("youtube")) {
                    if (imageInfo.getVideoUrl() != null) {
                        imageHolder.progress.setVisibility(View.GONE);
                        Bitmap bmp = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.png_play_button);
                        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), bmp);
                        imageHolder.image.setImageDrawable(roundedBitmap);
                        imageHolder.image.setTag(i);
                    } else {
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setImageResource(R.drawable.icon_product_no_image);
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setTag(i);
                    }

                } else {
                    if (imageInfo.getSrc() != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                        Picasso.with(ProductDetailsActivity.this).load(imageInfo.getSrc()).into(imageHolder.image, new ThumbnailLoadCallback(this, imageHolder));
                    } else {
                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setImageResource(R.drawable.icon_product_no_image);
                        imageHolder.progress.setVisibility(View.GONE);
                    }
                    imageHolder.image.setTag(i);
                }
                imageHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // i is the position captured at bind time. The bounds check keeps a stale
                        // click from moving the pager past the list.
                        if (i < imageInfos.size()) {
                            imagePager.setCurrentItem(i, true);
                        }
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Left/right and bottom layouts use the same two dimensions with top and right
                // margins swapped. Any other position leaves both margins at zero.
                if (thumbnailPosition.equalsIgnoreCase("left") || thumbnailPosition.equalsIgnoreCase("right")) {
                    params.rightMargin = (int) getResources().getDimension(R.dimen.option_corner_radius);
                    params.topMargin = (int) getResources().getDimension(R.dimen.price_spacing);
                } else if (thumbnailPosition.equalsIgnoreCase("bottom")) {
                    params.topMargin = (int) getResources().getDimension(R.dimen.option_corner_radius);
                    params.rightMargin = (int) getResources().getDimension(R.dimen.price_spacing);
                }
                imageHolder.itemView.setLayoutParams(params);

            } catch (Exception e) {
                // An exception stops binding partway, so the cell can keep state from its previous
                // position.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }


        @Override
        public int getItemCount() {
            return imageInfos.size();
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view is inflated without a parent, so the root's XML layout params are dropped.
            // onBindViewHolder sets LinearLayout params on every bind instead.
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.cell_image_item, null);
            return new ImageHolder(view);
        }

        public class ImageHolder extends RecyclerView.ViewHolder {

            ImageView image;
            RelativeLayout container;
            ProgressBar progress;

            public ImageHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image9);
                container = itemView.findViewById(R.id.preview_container);
                progress = itemView.findViewById(R.id.image_progress9);
            }
        }

    }

    private Bitmap cachedBitmap = null;
    private Bitmap placeholder = null;

    JSONObject addToCartBehaviour;




    /** A page with the AndroidBridge keeps to its site: another site's link opens outside the app, so its page never runs with the bridge. */
    class BridgePageClient extends WebViewClient {
        private final String site;

        BridgePageClient(String site) {
            this.site = site;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (TextUtils.equals(uri.getHost(), site)) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // no app opens the link
            }
            return true;
        }
    }

    private class DescriptionWebViewClient extends BridgePageClient {
        String host;

        DescriptionWebViewClient(String host) {
            super(host);
            this.host = host;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            webView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            loadingBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            if (TextUtils.equals(uri.getHost(), host)) {
                return false;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        Picasso imageLoader;
        ArrayList<ImageInfo> imageList = null;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = Picasso.with(context);

            if (imagesByVariant != null && imagesByVariant.size() > 0) {
                imageList = imagesByVariant.get(variantId);
            } else {
                imageList = product.getImageInfoList();
            }

            if (imageList == null || imageList.size() == 0) {
                imageList = product.getImageInfoList();
            }
            if (imageList == null || imageList.size() == 0) {
                ImageInfo info = new ImageInfo();
                info.setSrc("");
                imageList = new ArrayList<>();
                imageList.add(info);
            }


            if (TextUtils.isEmpty(thumbnailMode)) {
                if (imageList.size() == 1) {
                    bannerContainer.setVisibility(View.INVISIBLE);
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(thumbnailMode)) {
                if (thumbnailMode.equalsIgnoreCase("image_thumbnails")) {
                    bannerContainer.setVisibility(View.INVISIBLE);
                }
            }


        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            View itemView = null;
            ImageInfo info = imageList.get(position);

            if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video") && !TextUtils.isEmpty(info.getVideoUrl())) {
                itemView = inflater.inflate(R.layout.pdp_video_layout, container, false);
                BetterVideoPlayer customPlayer = itemView.findViewById(R.id.vv_pdp_video_custom_player);
                customPlayer.setSource(Uri.parse(info.getVideoUrl()));
                customPlayer.setFullScreenCallback(new BetterVideoPlayer.FullScreenCallback() {
                    @Override
                    public void onToggleFullScreen(boolean fullScreen, int currentPosition) {

                        if (fullScreen) {
                            Intent in = new Intent(ProductDetailsActivity.this, ImageViewerActivity.class);
                            AnalyticsLogger.log("PDPg-customPlayer onToggleFullScreen- on click of video");
                            in.putExtra("images", info.getSrc());
                            in.putExtra("position", 0);
                            in.putExtra("video_url", info.getVideoUrl());
                            in.putExtra("videoPosition", customPlayer.getCurrentPosition());

                            ProductDetailsActivity.this.startActivity(in);
                        }

                    }
                });
            } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube") && !TextUtils.isEmpty(info.getVideoUrl())) {
                itemView = inflater.inflate(R.layout.pdp_youtube_player_layout, container, false);
                YouTubePlayerView youTubePlayerView = itemView.findViewById(R.id.youTubePlayerView);
                getLifecycle().addObserver(youTubePlayerView);


                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        youTubePlayer.cueVideo(info.getVideoUrl(), 0f);
                    }
                });
                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {

                        if (state == PlayerConstants.PlayerState.ENDED) {
                            youTubePlayer.cueVideo(info.getVideoUrl(), 0f);
                        }
                    }

                });

            } else {
                itemView = inflater.inflate(R.layout.pdp_image_layout, container, false);
                ImageView imgDisplay = itemView.findViewById(R.id.iv_pdp_image_layout_display_image);
                ProgressBar loadingBar = itemView.findViewById(R.id.pb_pdp_image_layout_tranparent_loading);
                CommonUtils.INSTANCE.setupImageLoading(ProductDetailsActivity.this, imgDisplay, loadingBar);
                if (info != null) {
                    if (!TextUtils.isEmpty(info.getSrc())) {
                        final String imgUrl = info.getSrc();


                        imgDisplay.setImageResource(0);
                        int width;
                        int height;
                        final int displayWidth = getResources().getDisplayMetrics().widthPixels;
                        final int displayHeight = (int) getResources().getDimension(R.dimen.pdp_img_height);
                        width = (int) Math.ceil(Math.sqrt(displayWidth * displayHeight));
                        height = width;


                        if (!TextUtils.isEmpty(thumbnailMode) && thumbnailMode.equalsIgnoreCase("image_thumbnails")) {
                            blurredBackdrop.setVisibility(View.GONE);
                        }

                        RequestCreator r = imageLoader.load(imgUrl);
                        r.resize(width, height);
                        r.transform(new ScaleToFitTransformation(context, displayWidth, displayHeight));
                        r.noFade();

                        r.into(imgDisplay, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (loadingBar != null) {
                                    imgDisplay.setBackgroundColor(Color.WHITE);
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError() {

                                boolean isLoopbackRequired = false;
                                if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("&width=") && !imgUrl.contains("&height=")) {
                                    isLoopbackRequired = true;
                                    int width = displayWidth;
                                    int height = displayHeight;
                                    if (displayWidth > displayHeight) {
                                        height = displayWidth;
                                        width = displayWidth;
                                    }

                                    height = (int) Math.ceil(Math.sqrt(height * width));
                                    width = height;


                                    String resizedImageUrl = imgUrl + "&width=" + width + "&height=" + height;

                                    RequestCreator r = imageLoader.load(resizedImageUrl);
                                    r.transform(new ScaleToFitTransformation(context, width, height));
                                    r.resize(width, height);
                                    r.noFade();
                                    r.into(imgDisplay, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (loadingBar != null) {
                                                loadingBar.setVisibility(View.GONE);
                                            }
                                        }


                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }
                                if (!isLoopbackRequired) {
                                    imgDisplay.setImageResource(0);
                                    RequestCreator r = imageLoader.load(imgUrl);
                                    r.transform(new ScaleToFitTransformation(context, displayWidth, displayHeight));
                                    r.noFade();
                                    r.into(imgDisplay, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (loadingBar != null) {
                                                loadingBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }


                            }
                        });


                    } else {
                        loadingBar.setVisibility(View.GONE);
                        imgDisplay.setImageResource(R.drawable.icon_product_no_image);
                    }
                }


                imgDisplay.setTag(position);
                imgDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(ProductDetailsActivity.this, ImageViewerActivity.class);
                        if (variantId != null && imagesByVariant != null) {
                            ArrayList<ImageInfo> imageInfos = imagesByVariant.get(variantId);
                            if (imageInfos == null || imageInfos.size() == 0) {
                                imageInfos = product.getImageInfoList();
                            }
                            in.putExtra("images", imageInfos);
                            if (imageInfos != null) {
                                in.putExtra("position", position < imageInfos.size() ? position : 0);
                            } else {
                                in.putExtra("position", 0);
                            }
                        } else {
                            in.putExtra("images", product.getImageInfoList());
                            in.putExtra("position", Integer.parseInt(v.getTag().toString()));
                        }
                        ProductDetailsActivity.this.startActivity(in);
                    }
                });


            }


            itemView.setTag(position);
            container.addView(itemView);
            return itemView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            YouTubePlayerView youTubePlayerView = ((View) object).findViewById(R.id.youTubePlayerView);
            if (youTubePlayerView != null) {
                getLifecycle().removeObserver(youTubePlayerView);
                youTubePlayerView.release();
            }
            container.removeView((View) object);
        }

    }

    /**
     * Methods exposed to the web views shown on the product page.
     */
    public class JavascriptBridge extends BridgeBase {

        private Context context;

        public JavascriptBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void setBuyNowBehaviour(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject data = new JSONObject(text);
                ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        applyCtaBehaviour(data);
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void removeLineItemProperty(final String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            if (customAttributes.containsKey(key)) {
                customAttributes.remove(key);

                if (customAttributes.size() == 0) {
                    customAttributes = new LinkedHashMap<>();
                }
            }

            if (addToCartText2.getText().toString().equalsIgnoreCase(ProductDetailsActivity.this.getString(R.string.order_now)) || addToCartText.getText().toString().equals(ProductDetailsActivity.this.getString(R.string.order_now))) {
                try {
                    ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            if (selectedVariant != null) {
                                if (!TextUtils.isEmpty(selectedVariant.getOutOfStock())) {
                                    addToCartText2.setText(selectedVariant.getOutOfStock());
                                    addToCartText.setText(selectedVariant.getOutOfStock());
                                } else {
                                    addToCartText2.setText(selectedVariant.getAddToCart());
                                    addToCartText.setText(selectedVariant.getAddToCart());
                                }


                            }

                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }
            }

        }

        @JavascriptInterface
        public void addLineItemProperty(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                JSONObject dataObject = new JSONObject(data);
                Iterator<String> keys = dataObject.keys();

                while (keys.hasNext()) {

                    String key = keys.next();

                    try {
                        String value = dataObject.getString(key);
                        customAttributes.put(key, value);
                    } catch (Exception e) {
                    }

                }

            } catch (Exception e) {
            }
        }


        @JavascriptInterface
        public void addOrderAttributeProperty(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                JSONObject dataObject = new JSONObject(data);
                Iterator<String> keys = dataObject.keys();

                while (keys.hasNext()) {

                    String key = keys.next();

                    try {
                        String value = dataObject.getString(key);
                        orderAttributes.put(key, value);
                    } catch (Exception e) {
                    }

                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void removeOrderAttributeProperty(final String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            if (orderAttributes.containsKey(key)) {
                orderAttributes.remove(key);

                if (orderAttributes.size() == 0) {
                    orderAttributes = new LinkedHashMap<>();
                }
            }

        }


        @JavascriptInterface
        public void resetCTA(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {

                ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (selectedVariant != null) {
                            if (!TextUtils.isEmpty(selectedVariant.getOutOfStock())) {
                                addToCartText2.setText(selectedVariant.getOutOfStock());
                                addToCartText.setText(selectedVariant.getOutOfStock());
                            } else {
                                addToCartText2.setText(selectedVariant.getAddToCart());
                                addToCartText.setText(selectedVariant.getAddToCart());
                            }
                        }
                    }
                });

            } catch (Exception e) {
            }

        }

        @JavascriptInterface
        public void setCustomCTA(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {
                final JSONObject data = new JSONObject(text);
                ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String label = data.optString("label");
                        if (!TextUtils.isEmpty(label)) {
                            addToCartText2.setText(label);
                            addToCartText.setText(label);
                        }
                    }
                });

            } catch (Exception e) {
            }
        }


        @JavascriptInterface
        public void redirectTo(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String screen = "";
                final JSONObject dataObject = new JSONObject(data);
                if (dataObject.has("app_feature_id")) {
                    screen = dataObject.getString("app_feature_id");
                }

                switch (screen) {

                    case "loginscreen":
                        Intent in = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                        in.putExtra("is_guest_login", false);
                        in.putExtra("isFromPlaceOrder", true);
                        in.putExtra(ProductDetailsActivity.this.getString(R.string.tag_analytics_macro_source_screen), ProductDetailsActivity.this.getString(R.string.tag_source_screen_my_profile));
                        ProductDetailsActivity.this.startActivity(in);
                        ProductDetailsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;

                    case "registerscreen":
                        in = new Intent(ProductDetailsActivity.this, LoginRegisterActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ProductDetailsActivity.this.startActivity(in);
                        ProductDetailsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;

                    case "previousmenu":
                        ProductDetailsActivity.this.finish();
                        break;
                }


            } catch (Exception e) {

            }


        }

        @JavascriptInterface
        public void openAR(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                if (!TextUtils.isEmpty(data)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://arvr.google.com/scene-viewer/1.0?file=" + Uri.encode(data, ":/")));
                    intent.setPackage("com.google.android.googlequicksearchbox");
                    ProductDetailsActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void openFileChooser() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            ProductDetailsActivity.this.runOnUiThread(ProductDetailsActivity.this::showFileBrowserDialog);
        }

        @JavascriptInterface
        public void validateData(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {

                JSONObject data = new JSONObject(text);

                if (data.has("valid")) {
                    boolean isValid = data.getBoolean("valid");
                    String id = data.getString("id");
                    if (isValid) {
                        if (errorMessages.size() > 0 && errorMessages.containsKey(id)) {
                            errorMessages.remove(id);
                        }
                    } else if (data.has("message")) {
                        String messageBod = data.getString("message");
                        errorMessages.put(id, messageBod);
                    }
                }

            } catch (Exception e) {
            }


        }

        @JavascriptInterface
        public void setAddToCartBehaviour(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                if (!TextUtils.isEmpty(text)) {

                    JSONObject addToCartData = new JSONObject(text);

                    addToCartBehaviour = addToCartData;
                    ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            applyCtaBehaviour(addToCartBehaviour);
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setQuantity(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject data = new JSONObject(text);
                if (data.has("quantity")) {
                    String quantity = data.getString("quantity");
                    if (!TextUtils.isEmpty(quantity)) {
                        ProductDetailsActivity.this.quantity = Integer.parseInt(quantity);


                        ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                updateQuantity(quantity);
                            }
                        });

                    }
                }


            } catch (Exception e) {
            }


        }

        @JavascriptInterface
        public void getData(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                JSONObject data = new JSONObject(text);

                if (!data.isNull("type")) {
                    final String type = data.getString("type");
                    if (type.equals("init") && integrations != null && integrations.size() > 0) {
                        for (int i = 0; i < integrations.size(); i++) {
                            IntegrationsModel im = integrations.get(i);
                            if (!TextUtils.isEmpty(im.getIntegration_id()) && im.getIntegration_id().equals("quantity_limit")) {
                                JSONObject jsonObject = AppConfigManager.getInstance().buildCustomerJson(ProductDetailsActivity.this.getApplicationContext(), null);
                                JSONObject jsonObjectTot = new JSONObject();
                                ProductJsonBuilder jsonBuilder = ProductJsonBuilder.getInstance(ProductDetailsActivity.this.getApplicationContext());
                                JSONObject pdpObj = jsonBuilder.toJson(product);
                                if (selectedVariant != null)
                                    pdpObj.put("selected_variant_id", selectedVariant.getVariants_Id());
                                try {

                                    jsonObject.put("x-plobal-shop-url", AppSession.config.getMyshopify_domain());
                                    jsonObject.put("screen", "pdp");
                                    jsonObject.put("event", "onload");
                                    jsonObject.put("pdp", pdpObj);
                                    if (!TextUtils.isEmpty(im.getIntegration_id()))
                                        jsonObject.put("element_id", im.getIntegration_id());
                                    jsonObjectTot.put("json_data", jsonObject);
                                } catch (Exception e) {
                                }
                                if (!data.isNull("callback")) {
                                    String callback = data.getString("callback");
                                    if (im.getDetailsObject() != null && im.getDetailsObject() instanceof View) {
                                        WebView wv = ((View) im.getDetailsObject()).findViewById(R.id.webview);
                                        wv.post(() -> wv.evaluateJavascript(callback + "(" + JSONObject.quote(type) + "," + jsonObjectTot.toString() + ")", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                AnalyticsLogger.log("called");
                                            }
                                        }));
                                        return;
                                    }
                                }
                                return;
                            }

                        }
                        return;
                    }
                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setCustomCTABehaviour(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject data = new JSONObject(text);
                JSONArray actions = data.getJSONArray("actions");
                if (actions != null && actions.length() > 0) {
                    JSONObject actionObject = actions.getJSONObject(0);
                    String call = actionObject.getString("call");
                    if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                        JSONObject params = actionObject.getJSONObject("params");
                        String url = params.getString("url");
                        if (params != null && !TextUtils.isEmpty(url)) {
                            actionParams.put(call, params.toString());
                        }
                    }
                }

                actionsData = new JSONObject(text);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void openURLNew(final String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {
                final JSONObject data = new JSONObject(text);
                String action = "";
                String urlPath = "";
                if (data.has("type")) action = data.getString("type");
                if (data.has("url")) urlPath = data.getString("url");
                if (!TextUtils.isEmpty(urlPath)) {
                    final String finalUrlPath = urlPath;
                    switch (action) {
                        case "browser":
                            Uri uri = Uri.parse(finalUrlPath);
                            CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();

                            customTabsIntentBuilder.setToolbarColor(AnalyticsTracker.getThemeColor());
                            customTabsIntentBuilder.setShowTitle(true);
                            Bitmap backButton = BitmapFactory.decodeResource(ProductDetailsActivity.this.getResources(), R.drawable.ic_ps_arrow);
                            customTabsIntentBuilder.setCloseButtonIcon(backButton);
                            customTabsIntentBuilder.addDefaultShareMenuItem();

                            CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();

                            customTabsIntent.launchUrl(ProductDetailsActivity.this, uri);

                            ProductDetailsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            break;
                        case "in_app":
                            AppConfigManager appConfigManager = new AppConfigManager();
                            JSONObject feature_details = new JSONObject();
                            try {
                                String title = "";
                                if (!data.isNull("title")) {
                                    title = data.getString("title");
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    feature_details.put("feature_name", title);
                                } else {
                                    feature_details.put("feature_name", "");
                                }
                                feature_details.put("container_id", "4");
                                feature_details.put("app_details", appConfigManager.getAppDetails(ProductDetailsActivity.this));
                                JSONObject elements_json = new JSONObject();
                                elements_json.put("webview_url", finalUrlPath);
                                feature_details.put("elements_json", elements_json);
                                Intent intent = new Intent(ProductDetailsActivity.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature_details.toString());
                                ProductDetailsActivity.this.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "dialog":

                            ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    if (!TextUtils.isEmpty(finalUrlPath)) {
                                        ImageViewDialogFragment fr = new ImageViewDialogFragment();
                                        fr.show(finalUrlPath, getSupportFragmentManager());
                                    }


                                }
                            });


                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
    private Bitmap placeholderBitmap = null;

    class AddToCartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                JSONObject data = new JSONObject();
                String type = "add_to_cart";
                // With no variants, the type stays "add_to_cart".
                if(product.getVariantList()== null || product.getVariantList().size()<=0){
                    //Without variant
                } else {
                    Variant selectedVariant = variantResolver.findVariant(product,variantId);
                    // If variantId matches no variant, the type also stays "add_to_cart".
                    if(selectedVariant!=null && selectedVariant.isAddedToCart()){
                        type = "go_to_cart";
                    }
                }
                data.put("type",type);
                dispatchObserverAction("cta_click", data, new AddToCartCtaCallback(this));
                AnalyticsLogger.log("PDPg-AddToCartClickListener-onClick-variant-id-" + variantId);
            } catch (Exception e) {
                new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.CATEGORY,
                        ErrorConstants.SUB_CATEGORY, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }
    }

    private class WishListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The loading text follows the current inWishlist value, which this listener does not
            // change.
            if (!inWishlist) {
                showProgressMessage(ProductDetailsActivity.this.getResources().getString(R.string.adding_to_wishlist));
            } else {
                showProgressMessage(ProductDetailsActivity.this.getResources().getString(R.string.remove_from_wishlist));
            }
            AnalyticsLogger.log("PDPg-WishListClickListener-onClick");
            Bundle extra = new Bundle();
            extra.putString("TAG", ProductDetailsActivity.this.getString(R.string.add));
            extra.putParcelable(ProductDetailsActivity.this.getString(R.string.wish_list), product);
            sendRequest(10, extra);
        }
    }

    /** Swallows taps on the loading overlay, so the page under it can't be used while it shows. */
    class LoadingOverlayClickListener implements View.OnClickListener {
        LoadingOverlayClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /** LimeSpot's API answers (local broadcast): a finished recommendation call refreshes the integrations. */
    class ApiCallReceiver extends BroadcastReceiver {
        ApiCallReceiver(ProductDetailsActivity activity) {
        }

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (product != null && integrations != null && integrations.size() > 0) {
                footerLayout.removeAllViews();
                populateIntegrations();
            }
        }
    }

    /** Opens the size chart (the size-chart integration's page) in a dialog. */
    class SizeChartClickListener implements View.OnClickListener {
        SizeChartClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(sizeChartUrl)) {
                showUrlDialog(sizeChartUrl);
            }
        }
    }

    /** The heart of the wishlist: adds the product to the wishlist or removes it (action 10). */
    class WishlistButtonClickListener implements View.OnClickListener {
        WishlistButtonClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(View v) {
            new WishListClickListener().onClick(v);
        }
    }

    /** The favourite icon over the image: the same toggle as the wishlist button. */
    class FavouriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new WishListClickListener().onClick(v);
        }
    }

    /** Notify me when a sold-out variant is back: the notify-me integration's page in a dialog, with the variant. */
    class NotifyMeClickListener implements View.OnClickListener {
        NotifyMeClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(View v) {
            String url = preferences.getString("notify_me_url", "");
            if (!TextUtils.isEmpty(url) && selectedVariant != null) {
                showUrlDialog(url + (url.contains("?") ? "&" : "?") + "variant_id=" + Uri.encode(selectedVariant.getVariants_Id()));
            }
        }
    }

    /** Buy now: the selected variant and quantity go to checkout (after the same checks as add to cart). */
    class BuyNowClickListener implements View.OnClickListener {
        BuyNowClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(View v) {
            if (checkErrors() && findSelectedVariantIndex() == -1) {
                addVariantToCart(quantity, true, true);
            }
        }
    }

    /** Keeps the current image index, the thumbnails and the video pages in step with the pager. */
    class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
        ImagePageChangeListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            View previous = findChildByTag(currentImageIndex);
            BetterVideoPlayer player = previous == null ? null : previous.findViewById(R.id.vv_pdp_video_custom_player);
            if (player != null) {
                player.pause();
            }
            currentImageIndex = position;
            if (optionAdapter != null) {
                optionAdapter.notifyDataSetChanged();
                optionRecycler.scrollToPosition(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** A row of the option list: chooses its value for the option the list is open for. */
    class ItemClickListener implements View.OnClickListener {
        private final StringListAdapter adapter;
        private final int position;

        ItemClickListener(StringListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            optionNames[adapter.selectedIndex] = adapter.items.get(position);
            if (dialog != null) {
                dialog.dismiss();
            }
            onOptionChosen();
        }
    }

    /** The option values changed: the rows, the variant, its price, stock and images follow. */
    void onOptionChosen() {
        renderVariantOptions();
        refreshVariant(false);
    }

    /** Opens the cart. */
    class CartIconClickListener implements View.OnClickListener {
        CartIconClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(View v) {
            addVariantToCart(quantity, false, false);
        }
    }

    /** Starts the video of the page shown, once the gallery is laid out. */
    class VideoPlaybackStarter implements Runnable {
        VideoPlaybackStarter(ProductDetailsActivity activity) {
        }

        @Override
        public void run() {
            View page = findChildByTag(currentImageIndex);
            BetterVideoPlayer player = page == null ? null : page.findViewById(R.id.vv_pdp_video_custom_player);
            if (player != null) {
                player.start();
            }
        }
    }

    /** The link of the variant-option integration (e.g. a size guide), in a dialog. */
    class ReplaceLinkClickListener implements View.OnClickListener {
        private final String link;

        ReplaceLinkClickListener(ProductDetailsActivity activity, String link) {
            this.link = link;
        }

        @Override
        public void onClick(View v) {
            showUrlDialog(link.replace("product_handle", product.getProductHandle() == null ? "" : product.getProductHandle()));
        }
    }

    /** A value button of a styled option: selects the value (the button's tag) for the option. */
    class OptionClickListener implements View.OnClickListener {
        private final int option;

        OptionClickListener(ProductDetailsActivity activity, int option) {
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            optionNames[option] = (String) v.getTag();
            onOptionChosen();
        }
    }

    /** The drop-down of a styled option: lists its values to choose from. */
    class DropDownClickListener implements View.OnClickListener {
        private final ArrayList<String> values;
        private final String optionName;
        private final int option;

        DropDownClickListener(ProductDetailsActivity activity, ArrayList<String> values, String optionName, int option) {
            this.values = values;
            this.optionName = optionName;
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            showStringListDialog(values, optionName, option);
        }
    }

    /**
     * A swatch or chip of an option: selects its value (the view's tag). With dependent options
     * the later options' choices are cleared, except the listed (hidden) ones.
     */
    class OptionValueClickListener implements View.OnClickListener {
        private final int option;
        private final JSONArray listedOptions;

        OptionValueClickListener(ProductDetailsActivity activity, int option, JSONArray listedOptions) {
            this.option = option;
            this.listedOptions = listedOptions;
        }

        @Override
        public void onClick(View v) {
            optionNames[option] = (String) v.getTag();
            if (AppSession.config.is_dependant_product_options()) {
                for (int i = option + 1; i < optionNames.length; i++) {
                    boolean listed = false;
                    for (int l = 0; listedOptions != null && l < listedOptions.length(); l++) {
                        listed |= productOptions.get(i).getName().equals(listedOptions.optString(l));
                    }
                    if (!listed) {
                        optionNames[i] = "";
                    }
                }
            }
            onOptionChosen();
        }
    }

    /** A plain chip of an option: as a swatch. */
    class TextOptionClickListener extends OptionValueClickListener {
        TextOptionClickListener(ProductDetailsActivity activity, int option, JSONArray listedOptions) {
            super(activity, option, listedOptions);
        }
    }

    /** Puts a swatch's image into its view (oval for a "circle" swatch) and hides its progress. */
    class SwatchImageLoadListener extends CustomTarget<Bitmap> {
        private final ProgressBar progress;
        private final SuperImageView image;
        private final String shape;

        SwatchImageLoadListener(ProductDetailsActivity activity, ProgressBar progress, SuperImageView image, String shape) {
            this.progress = progress;
            this.image = image;
            this.shape = shape;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            progress.setVisibility(View.GONE);
            if ("circle".equalsIgnoreCase(shape)) {
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                round.setCircular(true);
                image.setImageDrawable(round);
            } else {
                image.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            progress.setVisibility(View.GONE);
            image.setImageDrawable(errorDrawable);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }

    /** Try again after a product couldn't be loaded. */
    class RetryFetchListener implements DialogInterface.OnClickListener {
        RetryFetchListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadProduct();
        }
    }

    /** Close after a product couldn't be loaded: leaves the screen. */
    class CloseDialogListener implements DialogInterface.OnClickListener {
        CloseDialogListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    /** A page's CTA behaviour (title, behaviour, theme) becomes the custom button's config. */
    void applyCtaBehaviour(JSONObject behaviour) {
        buttonConfig = behaviour;
        applyButtonTheme();
    }

    /** The result of a custom button's script: actions it returns ({"actions": [...]}) are run. */
    class EvaluateJsCallback implements ValueCallback<String> {
        EvaluateJsCallback(ProductDetailsActivity activity) {
        }

        @Override
        public void onReceiveValue(String value) {
            loadingLayout.setVisibility(View.GONE);
            try {
                JSONObject result = new JSONObject(value);
                if (result.has("actions")) {
                    actionsData = result;
                    handleActions();
                }
            } catch (Exception e) {
                // the script returned no actions
            }
        }
    }

    /** The answer of an action's POST: hides the overlay and shows the answer with its URL. */
    class PostResponseListener extends DisposableObserver<String> {
        PostResponseListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onNext(String response) {
            loadingLayout.setVisibility(View.GONE);
            showResponseDialog(actionUrl(), response);
        }

        @Override
        public void onError(Throwable e) {
            loadingLayout.setVisibility(View.GONE);
            showMessage(getString(R.string.check_internet));
        }

        @Override
        public void onComplete() {
        }
    }

    /** The answer of an action's data request: as PostResponseListener. */
    class JsonResponseListener extends PostResponseListener {
        JsonResponseListener(ProductDetailsActivity activity) {
            super(activity);
        }
    }

    /** The URL of the first configured action. */
    private String actionUrl() {
        try {
            return actionsData.getJSONArray("actions").getJSONObject(0).getJSONObject("params").getString("url");
        } catch (Exception e) {
            return "";
        }
    }

    /** The file browser of the description's upload: asks for the storage permission (4) first. */
    class FileBrowserClickListener implements View.OnClickListener {
        FileBrowserClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(View v) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_FILE_BROWSER_PERMISSION_FILEUPLOAD);
        }
    }

    /** The camera of the description's upload: asks for the camera permission (2) first. */
    class GalleryClickListener implements View.OnClickListener {
        GalleryClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(View v) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION_FILEUPLOAD);
        }
    }

    /** A cancelled upload dialog answers the page's chooser with nothing, so it can ask again. */
    class DialogCancelListener implements DialogInterface.OnCancelListener {
        DialogCancelListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    /** The page's config (GetConfigHandler, PDP): the screen's settings, then the product loads. */
    class AnalyticsConfigCallback extends DisposableObserver<ConfigModel> {
        AnalyticsConfigCallback(ProductDetailsActivity activity) {
        }

        @Override
        public void onNext(ConfigModel config) {
            applyPageConfig(config);
        }

        @Override
        public void onError(Throwable e) {
            loadProduct();
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Applies the PDP config: object1 the flags and integration settings, object2 the integrations
     * placed on the page, object3 the stored web views; then loads the product.
     */
    @SuppressWarnings("unchecked")
    void applyPageConfig(ConfigModel config) {
        JSONObject flags = config.object1 instanceof JSONObject ? (JSONObject) config.object1 : new JSONObject();
        autoSelectVideo = flags.optBoolean(getString(R.string.show_video), false);
        showBuyNowButton = flags.optBoolean(getString(R.string.show_buy_now), true);
        showProductDetails = flags.optBoolean(getString(R.string.is_more_section), true);
        configJson = flags.optJSONObject("variant_image_automator");
        optionStyleConfig = flags.optJSONObject("variant_swatch_king_config");
        swatchKingJson = flags.optJSONObject("variant_swatch_king");
        displayConfig = flags.optJSONObject("confirmation_popup");
        // the web view integrations whose page takes the place of the default buttons
        JSONArray restricted = new JSONArray();
        try {
            restricted = new JSONArray(flags.optString("restricted_action_ids", "[]"));
        } catch (JSONException e) {
            // none
        }
        for (int i = 0; i < restricted.length(); i++) {
            integrationIds.add(restricted.optString(i));
        }
        JSONObject theme = null;
        try {
            theme = new JSONObject(flags.optString("theme", "{}"));
        } catch (JSONException e) {
            // no theme
        }
        if (theme != null) {
            titleConfig = theme.optJSONObject("title");
            iconConfig = theme.optJSONObject("options");
            variantDisplayConfig = theme.optJSONObject("variant_display");
            buttonConfig = theme.optJSONObject("button");
            JSONObject images = theme.optJSONObject("images");
            if (images != null) {
                thumbnailMode = images.optString("thumbnail_mode");
                thumbnailPosition = images.optString("thumbnail_position");
                applyIndicatorPosition(images);
            }
        }
        if (config.object2 instanceof ArrayList) {
            for (IntegrationsModel integration : (ArrayList<IntegrationsModel>) config.object2) {
                if ("variant_option".equals(integration.getPosition())) {
                    integrationModel = integration;
                } else {
                    integrations.add(integration);
                }
            }
        }
        if (config.object3 instanceof ArrayList) {
            webViewIntegrations.addAll((ArrayList<IntegrationsModel>) config.object3);
        }
        if (config.object4 instanceof IntegrationsModel) {
            sizeChartUrl = ((IntegrationsModel) config.object4).getValue();
        }
        loadProduct();
    }

    /** A product's translations arrived: the title and options show in the selected language. */
    class LocalizedProductCallback extends DisposableObserver<ProductModel> {
        LocalizedProductCallback(ProductDetailsActivity activity) {
        }

        @Override
        public void onNext(ProductModel translated) {
            bindTitle();
            renderVariantOptions();
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    /** The product loaded by id (or by handle): shown, or the fetch-failed dialog. */
    class ProductIdCallback extends DisposableObserver<ProductModel> {
        ProductIdCallback(ProductDetailsActivity activity) {
        }

        @Override
        public void onNext(ProductModel loaded) {
            onProductLoaded(true, loaded);
        }

        @Override
        public void onError(Throwable e) {
            onProductLoaded(false, null);
        }

        @Override
        public void onComplete() {
        }
    }

    class ProductHandleCallback extends ProductIdCallback {
        ProductHandleCallback(ProductDetailsActivity activity) {
            super(activity);
        }
    }

    /** The product completed with its variant images: rendered; on error the product as loaded. */
    class ProductLoadCallback extends DisposableObserver<ProductModel> {
        private final ProductModel loaded;

        ProductLoadCallback(ProductDetailsActivity activity, ProductModel loaded) {
            this.loaded = loaded;
        }

        @Override
        public void onNext(ProductModel completed) {
            renderProduct(completed);
        }

        @Override
        public void onError(Throwable e) {
            renderProduct(loaded);
        }

        @Override
        public void onComplete() {
        }
    }

    /** A related product of the tag row: its title and image, or the item leaves the row. */
    class RelatedProductCallback extends DisposableObserver<ProductModel> {
        private final FlowLayout row;
        private final View item;
        private final TextView title;
        private final ImageView image;
        private final RelativeLayout section;

        RelatedProductCallback(ProductDetailsActivity activity, FlowLayout row, View item, String handle, TextView title,
                               String designFormat, ImageView image, RelativeLayout section) {
            this.row = row;
            this.item = item;
            this.title = title;
            this.image = image;
            this.section = section;
        }

        @Override
        public void onNext(ProductModel related) {
            title.setText(Html.fromHtml(related.getTitle()));
            if (related.getImageInfo() != null && !TextUtils.isEmpty(related.getImageInfo().getSrc())) {
                Picasso.with(ProductDetailsActivity.this).load(related.getImageInfo().getSrc()).into(image);
            }
            section.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Throwable e) {
            row.removeView(item);
        }

        @Override
        public void onComplete() {
        }
    }

    /** Back to the checkout-view request after it failed (action 16). */
    class RetryClickListener implements DialogInterface.OnClickListener {
        RetryClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Bundle retry = new Bundle();
            retry.putString("ID", getString(R.string.get_view_type));
            retry.putBoolean(getString(R.string.tag_is_from_buy_now), true);
            sendRequest(16, retry);
        }
    }

    class CloseClickListener implements DialogInterface.OnClickListener {
        CloseClickListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** The sticker's image: its progress hides; a sticker that can't load hides its row. */
    class StickerLoadCallback implements Callback {
        StickerLoadCallback(ProductDetailsActivity activity) {
        }

        @Override
        public void onSuccess() {
            stickerProgress.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            stickerProgress.setVisibility(View.GONE);
            stickerRow.setVisibility(View.GONE);
        }
    }

    class ValidationDialogListener implements DialogInterface.OnClickListener {
        ValidationDialogListener(ProductDetailsActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** The quantity selector's minus: one less, never below 1. */
    class QuantityMinusListener implements View.OnClickListener {
        private final EditText value;

        QuantityMinusListener(ProductDetailsActivity activity, EditText value) {
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            updateQuantity(String.valueOf(Math.max(1, quantity - 1)));
        }
    }

    /** The quantity selector's plus: one more. */
    class QuantityPlusListener implements View.OnClickListener {
        private final EditText value;

        QuantityPlusListener(ProductDetailsActivity activity, EditText value) {
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            updateQuantity(String.valueOf(quantity + 1));
        }
    }

    /** A typed quantity: taken when it is a whole number of at least 1, else the box shows the quantity again. */
    class QuantityEditorActionListener implements TextView.OnEditorActionListener {
        private final EditText value;

        QuantityEditorActionListener(ProductDetailsActivity activity, EditText value) {
            this.value = value;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            updateQuantity(value.getText().toString());
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(value.getWindowToken(), 0);
            return true;
        }
    }

    /** Sets the quantity when the text is a whole number of at least 1, and shows it in the quantity box. */
    void updateQuantity(String text) {
        try {
            int typed = Integer.parseInt(text.trim());
            if (typed >= 1) {
                quantity = typed;
            }
        } catch (NumberFormatException e) {
            // the quantity stays
        }
        EditText box = findViewById(R.id.quantity_value);
        if (box != null) {
            box.setText(String.valueOf(quantity));
        }
        logEvent("cart_update");
    }

    /** The reviews of a product as a dialog (the reviews integration's page). */
    class ReviewsDialogListener implements View.OnClickListener {
        private final IntegrationsModel integration;

        ReviewsDialogListener(Activity activity, IntegrationsModel integration) {
            this.integration = integration;
        }

        @Override
        public void onClick(View v) {
            showUrlDialog(reviewsUrl(integration));
        }
    }

    /** The review form. */
    class ReviewsWriteListener implements View.OnClickListener {
        ReviewsWriteListener(Activity activity, IntegrationsModel integration) {
        }

        @Override
        public void onClick(View v) {
            Customer customer = SDKUtility.getCustomer();
            showWriteReviewDialog(customer == null ? "" : customer.id);
        }
    }

    /** All reviews of the product (the reviews integration's page). */
    class ReviewsShowAllListener extends ReviewsDialogListener {
        ReviewsShowAllListener(Activity activity, IntegrationsModel integration) {
            super(activity, integration);
        }
    }

    /** The reviews integration's page of this product (the integration's URL, else the app config's reviews_url). */
    private String reviewsUrl(IntegrationsModel integration) {
        String url = !TextUtils.isEmpty(integration.getUrl()) ? integration.getUrl() : !TextUtils.isEmpty(integration.getValue())
                ? integration.getValue() : appConfigJson == null ? "" : appConfigJson.optString("reviews_url");
        return url + (url.contains("?") ? "&" : "?") + "product_id=" + Uri.encode(product.getProduct_id());
    }

    /** Sends the review form: rating, title and comment are required, name and email when signed out. */
    class SubmitReviewClickListener implements View.OnClickListener {
        private final EditText comment, name, title, email;
        private final RatingBar rating;
        private final TextView submit;
        private final ProgressBar progress;
        private final String customerId;
        private final Dialog form;

        SubmitReviewClickListener(Activity activity, Utility utility, EditText comment, EditText name, RatingBar rating, EditText title,
                                  EditText email, TextView submit, ProgressBar progress, String customerId, Dialog form) {
            this.comment = comment;
            this.name = name;
            this.rating = rating;
            this.title = title;
            this.email = email;
            this.submit = submit;
            this.progress = progress;
            this.customerId = customerId;
            this.form = form;
        }

        @Override
        public void onClick(View v) {
            boolean signedIn = !TextUtils.isEmpty(customerId);
            if (rating.getRating() <= 0 || TextUtils.isEmpty(title.getText()) || TextUtils.isEmpty(comment.getText())
                    || (!signedIn && (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(email.getText())))) {
                showMessage(getString(R.string.review_fields_required));
                return;
            }
            submit.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            JSONObject review = new JSONObject();
            try {
                review.put("product_id", product.getProduct_id()).put("rating", rating.getRating()).put("title", title.getText().toString())
                        .put("body", comment.getText().toString()).put("customer_id", customerId)
                        .put("name", name.getText().toString()).put("email", email.getText().toString());
            } catch (JSONException e) {
                return;
            }
            new JsonPostRequest(Utility.getInstance(context).getBackendUrl() + "reviews", review).toSingle()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(answer -> {
                        progress.setVisibility(View.GONE);
                        form.dismiss();
                        showMessage(getString(R.string.review_sent));
                    }, error -> {
                        progress.setVisibility(View.GONE);
                        submit.setEnabled(true);
                        showMessage(getString(R.string.check_internet));
                    });
        }
    }

    /** A Nosto widget's answer: its products in the widget's list, or the widget leaves the page. */
    class IntegrationResultCallback extends DisposableObserver<String> {
        private final View view;

        IntegrationResultCallback(ProductDetailsActivity activity, IntegrationsModel integration, View view) {
            this.view = view;
        }

        @Override
        public void onNext(String answer) {
            try {
                JSONArray products = new JSONObject(answer).getJSONArray("products");
                ArrayList<ProductModel> models = new ArrayList<>();
                ShopDataHelper helper = new ShopDataHelper(context);
                for (int i = 0; i < products.length(); i++) {
                    models.add(helper.parseProduct(products.getJSONObject(i), getString(R.string.tag_analytics_pdp), false));
                }
                showProducts(view, models, "nosto");
            } catch (Exception e) {
                removeIntegrationView(view);
            }
        }

        @Override
        public void onError(Throwable e) {
            removeIntegrationView(view);
        }

        @Override
        public void onComplete() {
        }
    }

    /** The shop's recommendations for the product in the integration's carousel, or the carousel leaves. */
    class RecommendationCallback extends DisposableObserver<ArrayList<ProductModel>> {
        private final IntegrationsModel integration;

        RecommendationCallback(ProductDetailsActivity activity, IntegrationsModel integration) {
            this.integration = integration;
        }

        @Override
        public void onNext(ArrayList<ProductModel> products) {
            View view = (View) integration.getDetailsObject();
            if (products.isEmpty()) {
                removeIntegrationView(view);
            } else {
                showProducts(view, products, integration.getType());
            }
        }

        @Override
        public void onError(Throwable e) {
            removeIntegrationView((View) integration.getDetailsObject());
        }

        @Override
        public void onComplete() {
        }
    }

    /** Shows products in a carousel view (its products_container and product_recyclerview). */
    private void showProducts(View view, ArrayList<ProductModel> products, String type) {
        View loader = view.findViewById(R.id.loading_container);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
        view.findViewById(R.id.products_container).setVisibility(View.VISIBLE);
        RecyclerView list = view.findViewById(R.id.product_recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RelatedProductsAdapter(getApplicationContext(), products, type, getString(R.string.tag_analytics_pdp), appConfigJson));
    }

    private void removeIntegrationView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The products of a carousel that carry the configured tags: the carousel redraws. */
    class RelatedProductsCallback implements ActionCallback {
        private final RelatedProductsAdapter adapter;

        RelatedProductsCallback(ProductDetailsActivity activity, RelatedProductsAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onResult(Object tagged) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A web view integration shown as a link: its page (fetched, or its URL) in a dialog. */
    class InlineLinkListener implements View.OnClickListener {
        private final String[] fetched;
        private final String url;

        InlineLinkListener(ProductDetailsActivity activity, String[] fetched, String url, String title, String display) {
            this.fetched = fetched;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            DialogWebViewFragment.newInstance(url, fetched[0]).show(getSupportFragmentManager(), "integration");
        }
    }

    /** A web view integration's page (GET): kept for the link's dialog, or shown inline. */
    class GetWebViewCallback extends DisposableObserver<String> {
        private final RelativeLayout container;
        private final WebView webView;
        private final String[] fetched;
        private final IntegrationsModel integration;
        private final ProgressBar progress;

        GetWebViewCallback(ProductDetailsActivity activity, RelativeLayout container, WebView webView, String[] fetched,
                           IntegrationsModel integration, ProgressBar progress) {
            this.container = container;
            this.webView = webView;
            this.fetched = fetched;
            this.integration = integration;
            this.progress = progress;
        }

        @Override
        public void onNext(String html) {
            fetched[0] = html;
            if (webView != null) {
                webView.loadDataWithBaseURL(integration.getValue(), html, "text/html; charset=UTF-8", null, null);
            }
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }

        @Override
        public void onComplete() {
        }
    }

    /** A web view integration's page (POST with the shop's JSON): shown inline, or kept for the link's dialog. */
    class PostWebViewCallback extends GetWebViewCallback {
        PostWebViewCallback(ProductDetailsActivity activity, IntegrationsModel integration, String display, String[] fetched,
                            WebView webView, RelativeLayout container, ProgressBar progress) {
            super(activity, container, "inline".equalsIgnoreCase(display) ? webView : null, fetched, integration, progress);
        }
    }

    /** An integration's web view: its progress hides when the page is loaded, then its onload observers run. */
    class WebContentClient extends BridgePageClient {
        private final ProgressBar progress;

        WebContentClient(ProductDetailsActivity activity, IntegrationsModel integration, RelativeLayout container, ProgressBar progress, WebView webView) {
            super(integration.getValue() == null ? null : Uri.parse(integration.getValue()).getHost());
            this.progress = progress;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            logEvent("onload");
        }
    }

    /** A hook's answer: an action it returns ("open_links_in" with a url) opens, then the flow goes on. */
    class IntegrationResponseObserver implements SingleObserver<String> {
        private final ActionCallback callback;

        IntegrationResponseObserver(ProductDetailsActivity activity, IntegrationsModel integration, ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onSuccess(String answer) {
            try {
                JSONObject json = new JSONObject(answer);
                if (json.has("url")) {
                    openUrlFromJson(json);
                }
            } catch (JSONException e) {
                // not an action
            }
            if (callback != null) {
                callback.onResult(answer);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /** The cart was synced after an add: the progress closes and the badge shows the cart. */
    class CartAddCallback extends DisposableObserver<String> {
        private final ProgressDialog progress;

        CartAddCallback(ProductDetailsActivity activity, ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onNext(String cart) {
        }

        @Override
        public void onError(Throwable e) {
            progress.dismiss();
        }

        @Override
        public void onComplete() {
            progress.dismiss();
            updateCartBadge();
        }
    }

    /** Products related to the product (reviews block): shown in the block's list. */
    class RelatedItemsCallback extends DisposableObserver<ArrayList<ProductModel>> {
        private final ArrayList<ProductModel> related;

        RelatedItemsCallback(ProductDetailsActivity activity, ArrayList<ProductModel> related) {
            this.related = related;
        }

        @Override
        public void onNext(ArrayList<ProductModel> products) {
            related.addAll(products);
            if (relatedRecycler != null) {
                relatedRecycler.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                relatedRecycler.setAdapter(new RelatedProductsAdapter(getApplicationContext(), related, "Related", getString(R.string.tag_analytics_pdp), appConfigJson));
            }
            if (reviewsProgress != null) {
                reviewsProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (reviewsProgress != null) {
                reviewsProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onComplete() {
        }
    }

    /** The add-to-cart CTA's observers have run: add to cart goes on, on the main thread. */
    class AddToCartCtaCallback implements ActionCallback {
        AddToCartCtaCallback(AddToCartClickListener listener) {
        }

        @Override
        public void onResult(Object result) {
            runOnUiThread(ProductDetailsActivity.this::addToCart);
        }
    }

    /** The blurred current image behind the thumbnails is loaded. */
    class BlurredThumbnailCallback implements Callback {
        BlurredThumbnailCallback(ImageThumbnailAdapter adapter) {
        }

        @Override
        public void onSuccess() {
            blurredBackdrop.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError() {
            blurredBackdrop.setVisibility(View.GONE);
        }
    }

    /** A thumbnail's image: its progress hides; one that can't load shows the no-image icon. */
    class ThumbnailLoadCallback implements Callback {
        private final ImageThumbnailAdapter.ImageHolder holder;

        ThumbnailLoadCallback(ImageThumbnailAdapter adapter, ImageThumbnailAdapter.ImageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onSuccess() {
            holder.progress.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.icon_product_no_image);
        }
    }
}
