package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import brirelix.android.app.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ecommerce.plobalapps.shopify.api.collections.CollectionByHandleRequest;
import ecommerce.plobalapps.shopify.api.cart.CartManager;
import ecommerce.plobalapps.shopify.api.collections.CollectionProductsRequest;
import ecommerce.plobalapps.shopify.api.collections.ProductPage;
import ecommerce.plobalapps.shopify.api.graph.GraphQueryHelper;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.helpers.FilterProductsRequest;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.LogUtil;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.customView.HideOnScrollListener;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.interfaces.ServiceRequestListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductListingConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

import brirelix.android.app.adapters.CategoryStripAdapter;
import brirelix.android.app.fragments.ProductOptionsDialog;
import brirelix.android.app.utils.AnalyticsLogger;
import brirelix.android.app.helpers.AppConfigManager;
import brirelix.android.app.utils.helpers.AppHelper;

/**
 * This class is used to display list of products for the selected category
 */
public class ProductActivity extends BaseActivity implements ServiceRequestListener {
    // Sort results selection method for Bottom Sheet
    com.google.android.material.bottomsheet.BottomSheetDialog sortBottomSheet;
    /**
     * Blocking dialog shown while AddToCartClickListener fetches a product's missing details;
     * AddToCartCallback dismisses it on success and on error.
     */
    AlertDialog pleaseWaitDialog;
    /**
     * Two-column manager whose GridSpanSizeLookup lets the spacer, footer, promo and full-width
     * product rows span both columns.
     */
    PAGridLayoutManager gridLayoutManager;
    PAGridLayoutManager listLayoutManager;
    /**
     * Spinner inside listFooterView, shown while a later page loads; the main loadingBar covers
     * the first page instead.
     */
    ProgressBar footerProgress;
    /**
     * Footer text inside listFooterView: hidden when the last page arrives, and set to the
     * end-of-list error text when a later page fails.
     */
    TextView emptyText;
    ProgressBar loadingBar;
    private TextView cartCountText;
    /**
     * Holds the empty or error message; showEmptyState leaves the sort and filter bar alone, while
     * showErrorMessage also hides it.
     */
    RelativeLayout emptyStateLayout;
    private TextView emptyTitle;
    private TextView emptyMessage;
    private Button retryButton;
    /**
     * Promo rows keyed by adapter position. fetchConfigs puts at most one entry in it, at 0, or at
     * 1 when the category strip's spacer row takes 0; its size shifts every product index that
     * follows.
     */
    private HashMap<Integer, JSONObject> promoItems;
    /**
     * Wraps ProductMessageHandler and goes with every sendRequest; the handler routes incoming
     * messages by the codes this class sends (9, 10, 12, 33, 34, 59).
     */
    private Messenger serviceMessenger;
    /**
     * API queries parsed from the stored promo setting; each collection request carries them as
     * ConfigModel.object1, and so does the details fetch in AddToCartClickListener.
     */
    ArrayList<String> promoApiList;
    /**
     * Filter integration set by PlpConfigCallback; passed to FilterProductsRequest and to the
     * filter screen, and null until that config arrives or when it fails.
     */
    private IntegrationsModel integrations;
    //layout configs
    private int halfWidthPx;
    /**
     * Screen width in pixels, used for full-width (view type 3) rows and the image URL they
     * request.
     */
    private int fullWidthPx;
    private LinearLayout bottomBar;
    private LinearLayout sortContainer = null;
    private LinearLayout filterContainer = null;
    TextView sortLabel = null;
    TextView filterLabel = null;
    SortClickListener sortClickListener = null;
    AlertDialog sortDialog = null;
    FilterClickListener filterClickListener = null;
    /**
     * Index into sortItems of the chosen sort, or -1 for none; it preselects the dialog row,
     * checks the sheet row and colours the sort button.
     */
    int selectedSortIndex = -1;
    ArrayList<SortItems> sortItems = null;
    private ImageView filterIcon;
    private ImageView sortIcon;
    //grid, list view
    RecyclerView productRecycler;
    /**
     * Picks grid cards, grid view ids and grid sizes over list ones in the adapter, the view
     * holder and the image loaders.
     */
    boolean showGrid = true;
    /**
     * Cursor of the next page as the last successful response gave it; empty means the first page.
     * resetProductList empties it, and LoadMoreScrollCallback does not load while it is empty.
     */
    private String currentPage = "";
    /**
     * True from loadProducts until a response handler runs; it keeps the scroll callback and the
     * sort reply from starting a second load.
     */
    boolean isLoading = false;
    /**
     * Set from each successful response; once true, scrolling loads nothing more and an empty list
     * shows the no-products state.
     */
    boolean productsEnd = false;
    String categoryId = "";
    String sortOrder = "";
    // Show out of stock products
    boolean showOutOfStock = true;
    /**
     * Non-cancelable progress dialog shown while a cart add, update or delete runs;
     * handleCartResponse dismisses it.
     */
    ProgressDialog cartProgressDialog = null;
    /**
     * Sibling categories for the strip, from the launching intent; the strip shows only when there
     * are at least two.
     */
    ArrayList<CategoryModel> categories = new ArrayList<>();
    /**
     * Products loaded so far, in page order. A product's index equals its adapter position minus
     * the spacer row and the promo rows, and every card listener passes this index through a view
     * tag.
     */
    ArrayList<ProductModel> products = null;
    CategoryModel category;
    /**
     * Filters as last returned by the filter screen or by the filter reply (33); requestProducts
     * reads their selected values to build the query.
     */
    ArrayList<FilterModel> filterList;
    /**
     * Product index of the last wish-list tap, kept so handleWishlistResponse can redraw that card
     * when the reply arrives.
     */
    private int lastClickedPosition = -1;
    /**
     * True when any filter in filterList has a selected value; it makes requestProducts send a
     * filter query, keeps the bar visible and highlights the filter button.
     */
    boolean filtersApplied = false;
    boolean unusedSwitch = false;
    private boolean showItemCount = false;
    /**
     * From the product config reply (34); shows the filter button and divider in
     * updateSortFilterBarVisibility.
     */
    private boolean showFilterSection;
    /**
     * From the product config reply (34); passed to both collection requests in requestProducts.
     */
    boolean defaultVariantOnly;
    /**
     * From settings; enables the video icon on cards whose tags name a video.
     */
    private boolean showVideo;
    /**
     * Set in onResume when the integration flag is on; onPause measures the visit from it.
     */
    private long screenStartTime = 0;
    /**
     * Launch tag from the intent; one value of it makes onServiceConnected fetch products through
     * request 59 from the passed LayoutModel instead of the sort reply.
     */
    String launchTag = "";
    public AppConfigManager appConfigManager;
    WishListManager wishListManager;
    /**
     * Where the screen was opened from; sent with cart, detail and activity-log requests, with the
     * category analytics tag used in its place when it is empty.
     */
    String sourcePage = "";
    /**
     * Card layout, "1" by default; the adapter constructor reads layout_id from the grid config,
     * and "2" selects the card with badge corners and positioned discount badges.
     */
    private String layoutId = "1";
    /**
     * Full-width spacing from the stored grid.after setting, or -1 for none: with a value N, every
     * (N+1)th counted product position spans both columns.
     */
    private int promoInterval = -1;
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    /**
     * Product config from ProductConfigCallback; while it is non-null, each bound card asks for
     * its rating and review count.
     */
    JSONObject productConfigJson;
    private View divider;
    ArrayList<MetaFieldModel> metaFields;
    private int unusedOffset = 0;
    private boolean showImages = true;
    RecyclerView categoryRecycler;
    /**
     * True when the strip is shown; a spacer row then takes adapter position 0 so the first
     * products start below the strip.
     */
    private boolean hasCategoryStrip;
    /**
     * Strip index to scroll to; it stays 0 when the current category id matches no strip entry.
     */
    private int selectedCategoryIndex = 0;
    boolean unusedFlag = false;
    private int unusedCount = 0;
    String title;
    private RelativeLayout categoryContainer;
    /**
     * Passed in on the integration launch; its id and extra details go with request 59 and, for
     * that layout type, with cart adds and activity logs.
     */
    LayoutModel layoutModel;
    /**
     * Image config from the session; its image view type picks card sizes in onCreateViewHolder,
     * and its half width replaces halfWidthPx.
     */
    private ImageConfigModel imageConfig;
    /**
     * Stored layout_id, "version_1" by default; applyLayoutConfig sizes the sort and filter bar
     * for that value.
     */
    private String layoutIdSetting = "version_1";
    /**
     * Built by refreshProductList when the first products arrive and null before then, so callers
     * either check it or run only after a load.
     */
    ProductGridAdapter productAdapter;
    private LinearLayout topNav, bottomNav, sortBar;
    private RelativeLayout bottomContainer;
    /**
     * Footer row inflated once in onCreate and handed to every adapter refreshProductList builds;
     * it holds footerProgress and emptyText.
     */
    private View listFooterView;

    /**
     * Passes the request to BaseActivity together with serviceMessenger. Codes used here: 9 cart,
     * 10 wish list, 12 sort options, 34 product config, 59 products and activity logs.
     */
    @Override
    public void sendRequest(int code, Bundle data) {
        sendServiceRequest(code, data, serviceMessenger);
    }

    /**
     * Every response that comes through the listener interface is treated as a cart reply.
     */
    @Override
    public void onResponse(Bundle data) {
        handleCartResponse(data);
    }

    /**
     * Takes the result of the filter screen that FilterClickListener starts with request code 101.
     * A returned list marks filters applied when any entry has a selected value, then the list
     * reloads from the first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filter screen callback
        AnalyticsLogger.log("PLPg-onActivityResult-requestCode-" + requestCode);
        switch (requestCode) {
            case 101:
                if (data != null) {
                    if (data.hasExtra(getString(R.string.list))) {
                        filterList = data.getParcelableArrayListExtra(getString(R.string.list));
                        if (filterList != null && filterList.size() > 0) {

                            boolean hasSelectedValues = false;

                            // Example: three filters with 0, 2 and 0 selected values make
                            // filtersApplied true at the second and stop the loop; all zero leave
                            // it false, so requestProducts falls back to the plain category query.
                            for (int i = 0; i < this.filterList.size(); i++) {
                                FilterModel model = this.filterList.get(i);
                                if (model.getValues_selected_count() > 0) {
                                    hasSelectedValues = true;
                                    break;
                                }
                            }

                            filtersApplied = hasSelectedValues;
                        } else {

                            filtersApplied = false;

                        }

                        // The reset empties products and the cursor first, so the load asks for
                        // page one and the new results are not appended to the old list;
                        // resetProductList needs productAdapter to exist.
                        resetProductList();
                        loadProducts();
                        // Hides what an earlier empty or failed state left on screen while the
                        // first filtered page loads.
                        footerProgress.setVisibility(View.GONE);
                        emptyStateLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        updateFilterButtonColor();

                    } else if (filterList == null || filterList.size() == 0) {
                        filtersApplied = false;
                        updateFilterButtonColor();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same transition resource ids as the ones used when handleSearchIntent closes the screen
        // without products.
        overridePendingTransition(2130772025, 2130772028);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        AnalyticsLogger.log("PLPg-onCreate");

        products = new ArrayList<>();
        title = getTitle().toString();
        wishListManager = WishListManager.getInstance(this);
        // Default half width; a positive half width in the image config replaces it just below.
        halfWidthPx = 240;
        //Loading dialog to add product to cart
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = AppHelper.createLoadingDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        //get layout Configs
        if (AppSession.config.getImageConfigModel() != null) {
            imageConfig = AppSession.config.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }
        Intent intent = getIntent();
        // Strip categories arrive in the intent; without them categories keeps its empty list and
        // the strip stays hidden.
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        //Footer view
        fullWidthPx = displayUtils.getScreenWidth();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listFooterView = inflater.inflate(R.layout.item_list_footer, productRecycler, false);
        footerProgress = listFooterView.findViewById(R.id.footer_progress);
        emptyText = listFooterView.findViewById(R.id.footer_message);
        //Category scroller
        categoryRecycler = findViewById(R.id.category_strip_recycler);
        categoryContainer = findViewById(R.id.category_strip_container);
        // Draws the strip container above the list; the adapter's spacer row keeps the first
        // products from sitting under it.
        categoryContainer.bringToFront();
        // With one category or none, the strip stays hidden and hasCategoryStrip stays false, so
        // no spacer row is added; it must be decided before fetchConfigs places the promo row.
        if (categories != null && categories.size() > 1) {
            categoryContainer.setVisibility(View.VISIBLE);
            hasCategoryStrip = true;
            //Setup the category selector
            setupCategoryStrip();
        }
        //Product list or grid view
        productRecycler = findViewById(R.id.product_recycler);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        // The lookup reads productAdapter, which stays null until the first products arrive; until
        // then every position is sized by getGridSpanSize.
        gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this));
        // Shared cart dialog; as it is non-cancelable, back and outside taps do not close it, and
        // handleCartResponse does.
        cartProgressDialog = new ProgressDialog(this);
        cartProgressDialog.setCancelable(false);
        listLayoutManager = new PAGridLayoutManager(this, 1);
        productRecycler.setLayoutManager(gridLayoutManager);
        productRecycler.setHasFixedSize(true);
        // Read from settings here; a later service products reply can replace it.
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
        // LoadMoreScrollCallback asks for the next page when the list is scrolled to its end; the
        // strip container is handed to the same listener.
        productRecycler.addOnScrollListener(new HideOnScrollListener(categoryContainer, new LoadMoreScrollCallback(this)));
        loadingBar = findViewById(R.id.products_loading);
        // Service Handler
        serviceMessenger = new Messenger(new ProductActivity.ProductMessageHandler());
        // UI components on Activity page
        sortItems = new ArrayList<>();
        sortContainer = findViewById(R.id.sort_layout);
        filterContainer = findViewById(R.id.filter_layout);
        sortLabel = findViewById(R.id.sort_text);
        filterLabel = findViewById(R.id.filter_text);
        filterIcon = findViewById(R.id.filter_icon);
        sortIcon = findViewById(R.id.sort_icon);

        //Onclick listener for sort button
        sortClickListener = new SortClickListener();
        sortContainer.setOnClickListener(sortClickListener);
        sortLabel.setOnClickListener(sortClickListener);
        //Onclick listener for filter button
        filterClickListener = new FilterClickListener();
        filterContainer.setOnClickListener(filterClickListener);
        filterLabel.setOnClickListener(filterClickListener);
        appConfigManager = AppConfigManager.getInstance();
        emptyStateLayout = findViewById(R.id.empty_state_layout);
        emptyTitle = findViewById(R.id.empty_state_title);
        emptyMessage = findViewById(R.id.empty_state_message);
        retryButton = findViewById(R.id.empty_state_retry);
        bottomNav = findViewById(R.id.bottom_nav);
        topNav = findViewById(R.id.top_nav);
        sortBar = findViewById(R.id.sort_bar_layout);
        bottomBar = findViewById(R.id.sort_filter_bar);
        bottomContainer = findViewById(R.id.sort_filter_container);
        divider = findViewById(R.id.sort_filter_divider);
        retryButton.setOnClickListener(new RetryClickListener(this));
        // Read before applyLayoutConfig, which sizes the sort and filter bar from it.
        layoutIdSetting = preferences.getString("layout_id", "version_1");
        // Reads the grid and promo settings and starts the config requests; onServiceConnected
        // runs it again on a plain category launch.
        fetchConfigs();
        applyLayoutConfig();
        categoryRecycler.bringToFront();
    }

    /**
     * Only search intents are handled; they replace the list with the products the intent carries.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AnalyticsLogger.log("PLPg-onNewIntent");
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            handleSearchIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppSession.Limespot.enabled) {
            // screenStartTime is set in onResume under the same Limespot check.
            long time = (System.currentTimeMillis() - screenStartTime);
            long seconds = time / 1000;
            if (seconds > 5) {
                Bundle data1 = new Bundle();
                data1.putString("TAG", "LIMESPOT");
                data1.putString(getString(R.string.type), "ACTIVTY_LOG");
                data1.putString("ID", categoryId);
                data1.putString("CollectionTimeSpend", String.valueOf(seconds));
                if (TextUtils.isEmpty(sourcePage))
                    data1.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else data1.putString("SOURCE PAGE", sourcePage);
                // The extra details go as SOURCE only for a LayoutModel of that type that has
                // them.
                if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details()))
                    data1.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                data1.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                this.sendRequest(59, data1);
            }
        }
    }

    /**
     * Hides search, shows the cart action, keeps a reference to its count text for updateCartBadge
     * and attaches the cart click listener to the action's view.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu plpMenu) {
        MenuItem searchItem = plpMenu.findItem(R.id.action_search);
        searchItem.setVisible(false);
        MenuItem cartItem = plpMenu.findItem(R.id.action_cart);
        cartItem.setVisible(true);
        View cartMenuView = cartItem.getActionView();
        // cartCountText exists only once the menu is prepared. Before that, updateCartBadge shows
        // only BaseActivity's count.
        cartCountText = cartMenuView.findViewById(R.id.hotlist_count);
        updateCartBadge();
        // Onclick listener for cart menu item
        cartMenuView.setOnClickListener(new CartClickListener(this));
        return true;
    }

    /**
     * Rebinds every card on return so wish-list hearts and cart quantities read the managers'
     * current state; the integration timer restarts and a screen view is logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        AnalyticsLogger.log("PLPg-onResume");
        if (AppSession.Limespot.enabled) {
            screenStartTime = System.currentTimeMillis();
        }
        trackScreenView();
    }

    /**
     * Update cart menu item count
     */
    @Override
    protected void updateCartBadge() {
        super.updateCartBadge();
        if (cartCountText != null) {
            ArrayList<ShoppingCartItem> cartItemList = getCartItems();
            if (cartItemList != null && cartItemList.size() > 0) {
                cartCountText.setText(String.format(getString(R.string.cart_count_format), cartItemList.size()));
            } else {
                cartCountText.setText("");
            }
        }
    }


    /**
     * Handle the wish list response for adding item to wish list
     *
     * @param message
     */
    private void handleWishlistResponse(Message message) {
        try {
            //Update Favorite button color
            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                int notifyChange = lastClickedPosition;
                if (hasCategoryStrip) {
                    notifyChange = notifyChange + 1;
                }
                if (promoItems != null && promoItems.size() > 0) {
                    notifyChange = notifyChange + 1;
                }
                productAdapter.notifyItemChanged(notifyChange);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Show error message
     */
    private void showEmptyState(String message) {
        emptyStateLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage.setText(message);
        }
    }

    /**
     * Load the next set of products
     */
    final void loadProducts() {
        try {
            if (ConnectivityChecker.isConnected()) {
                AnalyticsLogger.log("PLPg-callProductList-popular_products_page_number-" + currentPage);
                // Request Product List
                isLoading = true;
                //show main loading progress bar only if the product list is empty
                if (products == null || products.size() <= 0) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                requestProducts();
            } else {
                showMessage(getString(R.string.check_internet));
                isLoading = false;
                footerProgress.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Shows or hides the sort and filter bar from the list state. Example: the last page reached
     * with four products and no filter hides it; with filtersApplied it is shown at the end
     * whatever came before, so the user can still change the filter.
     */
    private void updateSortFilterBarVisibility() {
        boolean showBar = true;
        if (products != null && products.size() > 0) {
            // Hide sort and filter when all products are loaded, there are fewer than six and no filter is applied
            if (productsEnd && products.size() < 6 && !filtersApplied) {
                showBar = false;
            } else {

                // Sort needs options and a connection; without them showBar turns false, and only
                // a shown filter section with a connection turns it back on.
                if (sortItems.size() > 0 && ConnectivityChecker.isConnected()) {
                    sortContainer.setVisibility(View.VISIBLE);
                    showBar = true;
                } else {
                    sortContainer.setVisibility(View.GONE);
                    showBar = false;
                }
                if (showFilterSection) {
                    divider.setVisibility(View.VISIBLE);
                    filterContainer.setVisibility(View.VISIBLE);
                    if (ConnectivityChecker.isConnected()) {
                        showBar = true;
                    }
                } else {
                    divider.setVisibility(View.GONE);
                    filterContainer.setVisibility(View.GONE);
                }
            }
            if (showBar) {
                bottomContainer.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                updateBottomBarPosition();
            } else {
                bottomContainer.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            bottomContainer.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
        if (filtersApplied) {
            bottomContainer.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateBottomBarPosition();
        }
    }

    /**
     * Method to reset product list
     */
    final void resetProductList() {
        productRecycler.stopScroll();
        // Stop all API requests which are running in background
        disposables.clear();
        // Clear old ArrayList items
        products.clear();
        currentPage = "";
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Show dialog of Sort by.
     */
    private void showSortDialog() {
        // Labels follow sortItems order, so a label's index is the sortItems index that
        // SortDialogClickListener reads; selectedSortIndex preselects a row, and -1 checks none.
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            items.add(sortItems.get(i).getName());
        }
        CharSequence charSequence[] = new CharSequence[items.size()];
        charSequence = items.toArray(charSequence);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.sort));
        builder.setSingleChoiceItems(charSequence, selectedSortIndex, new SortDialogClickListener(this, charSequence));
        sortDialog = builder.create();
        // The dialog animation is set on the window before the dialog is shown.
        sortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        sortDialog.show();
    }

    /**
     * Send request to server for products
     */
    private void requestProducts() {
        String currentSortOrder = sortOrder;
        if (currentSortOrder == null) {
            currentSortOrder = "";
        }
        String currentProductsPageNumber = currentPage;

        String filterQuery = "";

        // Each filter with selected values becomes a group of id==value terms joined by OR, and
        // the groups are joined by AND. Example: color red and blue plus size M give (color==red
        // OR color==blue) AND (size==M).
        if (filtersApplied && filterList != null) {
            for (int i = 0; i < filterList.size(); i++) {
                FilterModel model = filterList.get(i);
                if (model.getValues_selected_count() > 0) {
                    String query = "";
                    if (model.getSelectedValues().size() > 0) {
                        for (int j = 0; j < model.getSelectedValues().size(); j++) {
                            FilterValueModel valueModel = model.getSelectedValues().get(j);
                            if (!TextUtils.isEmpty(query)) query = query + " OR ";
                            query = query + valueModel.getId() + "==" + valueModel.getValue();
                        }
                    } else if (model.getValues() != null) {
                        for (int j = 0; j < model.getValues().size(); j++) {
                            FilterValueModel valueModel = model.getValues().get(j);
                            if (valueModel.isRequired()) {
                                if (!TextUtils.isEmpty(query)) query = query + " OR ";
                                query = query + valueModel.getId() + "==" + valueModel.getValue();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(filterQuery)) filterQuery = filterQuery + " AND ";
                    filterQuery = filterQuery + "(" + query + ")";
                }
            }
        }

        if (!TextUtils.isEmpty(filterQuery)) {
            try {
                // The collection clause goes last, keyed by the stored filters collection key.
                // Example: for category id 123 the query ends with AND (<key> ==123).
                filterQuery = filterQuery + " AND (" + preferences.getString(getString(R.string.filters_collection_key), "") + " ==" + category.getCategory_id() + ")";
                String configStr = appConfigManager.getFilterConfig(this).toString();
                JSONObject config = new JSONObject(configStr);
                new FilterProductsRequest(getApplicationContext(), config, getString(R.string.source_screen_plp),
                        currentProductsPageNumber, currentSortOrder, filterQuery, this.category, integrations)
                        .getFilteredProducts()
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(new ProductPageObserver(this));
            } catch (Exception e) {
                // Any failure while building the request, such as unparsable config JSON, is shown
                // as the base URL failure message through the normal page handler.
                handleProductsLoaded(false, getString(R.string.base_url_failure), null, productsEnd, currentPage);
            }
        } else {
            ConfigModel configModel = new ConfigModel();
            configModel.object1 = promoApiList;
            // A category known only by handle is fetched by handle; CategoryProductsCallback then
            // stores the collection id, so later pages take the id branch. This branch sends no
            // sort order.
            if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                CollectionByHandleRequest categoryProducts = new CollectionByHandleRequest(GraphQueryHelper.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), defaultVariantOnly);
                categoryProducts.fetchProducts(category.getHandle(), configModel, currentProductsPageNumber, new CategoryProductsCallback(this, category));
            } else {
                CollectionProductsRequest tagProducts = new CollectionProductsRequest(GraphQueryHelper.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), defaultVariantOnly);
                // By id: categoryId, the current sort order and the category's tags.
                tagProducts.fetchProducts(categoryId, configModel, currentProductsPageNumber, currentSortOrder, category.getTagsForCategory(), new TagProductsCallback(this));
            }
        }
    }

    /**
     * fetch all necessary configuration from server. At present this includes sort, filters, image and grid config
     */
    private void fetchConfigs() {
        // Reads stored settings and starts two config requests. The grid setting gives
        // promoInterval, and parse errors leave it at -1. ProductConfigCallback fills
        // productConfigJson and PlpConfigCallback fills integrations.
        showVideo = preferences.getBoolean(getString(R.string.show_video), false);
        //Global Settings.
        String key = getString(R.string.tag_analytics_plp) + "settings";
        String settings = preferences.getString(key, "");
        if (!TextUtils.isEmpty(settings)) {
            try {
                JSONObject settingsObject = new JSONObject(settings);
                if (settingsObject.has("grid")) {
                    JSONObject gridObject = settingsObject.getJSONObject("grid");
                    if (gridObject.has("after"))
                        promoInterval = gridObject.getInt("after");
                }
            } catch (Exception ex) {
            }
        }
        Observable<ConfigModel> configObservable = new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject())
                .sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        ProductConfigCallback callback = new ProductConfigCallback(this);
        configObservable.subscribeWith(callback);
        // Kept in disposables, so resetProductList cancels it while it is still running.
        disposables.add(callback);
        // Campaign
        key = getString(R.string.tag_analytics_plp) + "promo";
        settings = preferences.getString(key, "");
        if (!TextUtils.isEmpty(settings)) {
            try {
                JSONObject promoObject = new JSONObject(settings);
                if (promoObject.has("data")) {
                    JSONArray array = promoObject.getJSONArray("data");
                    // Only the first entry of data is read; an empty array throws, the exception
                    // is dropped, and no promo row is added.
                    JSONObject object = array.getJSONObject(0);
                    if (object.getBoolean("show")) {
                        promoItems = new HashMap<>();
                        // The promo row follows the spacer row when the strip is shown, which is
                        // why hasCategoryStrip must be set before this runs.
                        int position = (hasCategoryStrip) ? 1 : 0;
                        promoItems.put(position, object);
                        if (promoApiList == null) promoApiList = new ArrayList<>();
                        ArrayList<JSONObject> list = new ArrayList<>();
                        list.add(object.getJSONObject("api"));
                        // The promo's API query is parsed and added, so each product request asks
                        // for the promo's data too.
                        promoApiList.addAll(AppHelper.parseApiQueries(list));
                    }
                }
            } catch (Exception ex) {
            }
        }

        GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new PlpConfigCallback(this));
    }


    /**
     * Update filter button based on whether any filters have been applied
     */
    final void updateFilterButtonColor() {
        // Highlight colour while filters are applied, normal colour otherwise; label and icon
        // always change together.
        try {
            if (filtersApplied) {
                filterLabel.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            } else {
                filterLabel.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }


    /**
     * Update sort button based on whether any sort option selected
     */
    final void updateSortButtonColor() {
        // Highlight colour when a sort option is chosen (index other than -1), normal colour
        // otherwise.
        try {
            if (selectedSortIndex != -1) {
                sortLabel.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                sortIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            } else {
                sortLabel.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                sortIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Setup the top category horizontal scrolling list, and get relevant products
     */
    private void setupCategoryStrip() {

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecycler.setLayoutManager(horizontalLayoutManager);
        Intent intent = getIntent();

        if (intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }

        CategoryStripAdapter adapter = new CategoryStripAdapter(this, categories, categoryId, new CategoryStripClickCallback(this));
        // This horizontal manager replaces the one set a few steps earlier.
        LinearLayoutManager linearLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(linearLayoutManagaer);
        categoryRecycler.setAdapter(adapter);
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryIndex = i;
            }
        }
        // This is only required if the category strip is shown.
        categoryRecycler.smoothScrollToPosition(selectedCategoryIndex);
    }

    /**
     * Track the product listing screen view. Called from onResume
     */
    private void trackScreenView() {
        // Sends one screen event per resume, with the platform macro; failures are reported, not
        // thrown.
        try {
            JSONObject obj = new JSONObject();
            String featureName = getString(R.string.tag_analytics_productlisting);
            obj.put(getString(R.string.tag_analytics_feature_name), featureName);
            obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            displayUtils.trackScreenEvent(macros, obj);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppSession.config.getApp_id(), "",
                    ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Refresh the cart when cart sync is enabled
     */
    private void refreshCart() {
        // Only with cart sync on; the non-cancelable dialog stays up until CartRefreshCallback
        // completes or fails.
        if (AppSession.cartSync.enabled) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.please_wait));
            dialog.show();
            CartManager.INSTANCE.syncCart(this, new CartRefreshCallback(this, dialog));
        }
    }

    /**
     * Apply layout configuration of the sort and filter bar.
     */
    public void applyLayoutConfig() {
        // Sets the bar's height and place. version_1 takes its height from
        // sort_filter_bar_height_v1, any other setting from category_strip_height. A stored
        // position of bottom aligns the bar to the bottom and lifts the sort bar by that height;
        // top aligns it to the top, pushes the sort bar down and puts the empty state below it;
        // any other value changes nothing.
        int defaultSize = (int) (getResources().getDimension(R.dimen.category_strip_height));
        int underlineWidth = (int) (getResources().getDimension(R.dimen.divider_width_small));
        //applies only to version 1
        if (!TextUtils.isEmpty(layoutIdSetting) && layoutIdSetting.equalsIgnoreCase("version_1")) {
            defaultSize = (int) (getResources().getDimension(R.dimen.sort_filter_bar_height_v1));
            filterIcon.setVisibility(View.VISIBLE);
            sortIcon.setVisibility(View.VISIBLE);
            bottomContainer.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = divider.getLayoutParams();
            params.width = underlineWidth;
            params.height = defaultSize;
            divider.setLayoutParams(params);
            bottomContainer.getLayoutParams().height = defaultSize;
            // Fresh RelativeLayout params for the bar; the position switch below casts the bar's
            // params to that type.
            RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            barParams.height = defaultSize;
            bottomBar.setLayoutParams(barParams);
            divider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            sortContainer.setBackgroundColor(getResources().getColor(R.color.white));
            filterContainer.setBackgroundColor(getResources().getColor(R.color.white));
        }
        String location = preferences.getString("position", "bottom");
        switch (location) {
            case "bottom":
                RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                barParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBar.setLayoutParams(barParams);
                RelativeLayout.LayoutParams sortParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                sortParams.bottomMargin = defaultSize;
                sortBar.setLayoutParams(sortParams);
                break;
            case "top":
                RelativeLayout.LayoutParams barParams1 = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                barParams1.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                barParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBar.setLayoutParams(barParams1);
                RelativeLayout.LayoutParams sortParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                sortParams1.topMargin = defaultSize;
                sortBar.setLayoutParams(sortParams1);
                RelativeLayout.LayoutParams contparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                contparams.addRule(RelativeLayout.BELOW, R.id.sort_filter_bar);
                emptyStateLayout.setLayoutParams(contparams);
                break;
            default:
                break;
        }
    }

    /**
     * Track the selected sort option.
     */
    private void trackSortSelected(String sortType) {
        // Logs the chosen sort label as a feature event with platform macros; failures are
        // reported.
        try {
            JSONObject obj = new JSONObject();
            obj.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            obj.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            macros.put(getString(R.string.tag_analytics_macro_sorting_option), sortType);
            displayUtils.trackFeatureEvent(macros, obj);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Map a sort order value to its canonical sort key
     */
    private String normalizeSortOrder(String sortOrder) {
        // Maps a sort value to a string resource by substring, first match wins. Descending checks
        // come before ascending ones and created-desc before created, so created-desc never maps
        // to ascending. Example: collection-title-ascending gives title_asc. An empty value or no
        // match returns the category's own sort order.
        AnalyticsLogger.log("PLPg-getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {
            if (sortOrder.contains("price-desc")) {
                return getString(R.string.price_desc);
            } else if (sortOrder.contains("price-asc")) {
                return getString(R.string.price_asc);
            } else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending")) {
                return getString(R.string.title_desc);
            } else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending")) {
                return getString(R.string.title_asc);
            } else if (sortOrder.contains("created-desc")) {
                return getString(R.string.created_desc);
            } else if (sortOrder.contains("created")) {
                return getString(R.string.created_asc);
            } else if (sortOrder.contains("manual")) {
                return getString(R.string.manual_asc);
            } else if (sortOrder.contains("best-selling")) {
                return getString(R.string.best_selling_desc);
            }
        }
        return this.category.getSortOrder();
    }

    /**
     * Span of a product or promo position; it must keep the same arithmetic as getItemViewType,
     * which marks the same positions as type 3. Without the strip pos counts from 1; with it the
     * spacer at 0 makes position the count. Product positions drop the promo rows. Example:
     * promoInterval 4, no strip, promo at 0: position 5 gives 6 - 1 = 5, so two columns.
     */
    private int getGridSpanSize(int position) {
        if (promoInterval == -1) return getDefaultSpanSize(position);
        int pos = position + 1;
        if (hasCategoryStrip) pos = position;
        if (promoItems != null && promoItems.size() > 0 && !promoItems.containsKey(position))
            pos = pos - promoItems.size();
        if (pos % (promoInterval + 1) == 0) return 2;
        return getDefaultSpanSize(position);
    }

    public void updateBottomBarPosition() {
        // Shows the nav row for the stored bar position, bottom by default; any other value leaves
        // both rows as they are.
        String location = preferences.getString("position", "bottom");
        switch (location) {
            case "bottom":
                bottomNav.setVisibility(View.VISIBLE);
                topNav.setVisibility(View.GONE);
                break;
            case "top":
                topNav.setVisibility(View.VISIBLE);
                bottomNav.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Promo positions span both columns and all other positions one.
     */
    private int getDefaultSpanSize(int position) {
        if (promoItems != null && promoItems.containsKey(position)) return 2;
        return 1;
    }

    /**
     * Pass the cart response from the service to handleCartResponse.
     *
     * @param message
     */
    private void handleCartMessage(Message message) {
        try {
            handleCartResponse(message.getData());
        } catch (Exception e) {

        }
    }

    /**
     * Show error message and hide the sort and filter bar
     *
     * @param message
     */
    private void showErrorMessage(String message) {
        // Like showEmptyState, but it also hides the sort and filter bar.
        emptyStateLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage.setText(message);
        }
    }

    /**
     * Handle the filter data from ServiceHandler and update UI.
     *
     * @param message
     */
    private void handleFilterResponse(Message message) {
        // Filter list reply (33). Ignored while filters are applied, so the user's selection is
        // not replaced. An empty list hides the filter button; a null list changes nothing.
        try {
            AnalyticsLogger.log("PLPg-_handleFilterResponse");
            Bundle data = message.getData();
            String tag = data.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.list)) && !filtersApplied) {
                filterList = data.getParcelableArrayList(getString(R.string.list));
                //If no filters available, hide the button.
                if (filterList != null && filterList.size() == 0) {
                    filterContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Handles the input data from ServiceHandler.
     *
     * @param data {@link Bundle }
     */
    private void handleCartResponse(Bundle data) {
        // Cart reply for add, update and delete. product_position, a product index, becomes an
        // adapter position as in handleWishlistResponse. Each success redraws the badge and the
        // card and refreshes the cart. An add shows its message whenever one comes, an update only
        // on failure, a delete never.
        try {
            if (cartProgressDialog != null || cartProgressDialog.isShowing()) {
                cartProgressDialog.dismiss();
            }
            String tag = null;
            boolean status = data.getBoolean("REQUEST_STATUS");
            int position = -1;
            if (data.containsKey("TAG")) {
                tag = data.getString("TAG");
                if (data.containsKey("product_position")) {
                    position = data.getInt("product_position");
                    if (hasCategoryStrip) position++;
                    if (promoItems != null && promoItems.size() > 0)
                        position++;
                }
                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        updateCartBadge();
                        if (position != -1) {
                            productAdapter.notifyItemChanged(position);
                        }
                        refreshCart();
                    }
                    if (data.containsKey(getString(R.string.add))) {
                        showMessage(data.getString(
                                getString(R.string.add)));
                    }
                    if (data.containsKey("REQUEST_STATUS")) {
                        data.getBoolean("REQUEST_STATUS");
                    }
                } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {
                        updateCartBadge();
                        refreshCart();
                        if (position != -1) {
                            productAdapter.notifyItemChanged(position);
                        }
                    } else if (data.containsKey(getString(R.string.tag_update))) {
                        showMessage(data.getString(getString(R.string.tag_update)));
                    }
                } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                    if (status) {
                        updateCartBadge();
                        refreshCart();
                        if (position != -1) {
                            productAdapter.notifyItemChanged(position);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Responsible for autosuggest intent
     *
     * @param intent
     */
    private void handleSearchIntent(Intent intent) {
        // Search results: the intent's product list replaces products, and a null or empty list
        // closes the screen with the back transition. The title extra, when present, replaces the
        // current title.
        try {
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }
            setScreenTitle(title);
            // Fetch the returned products
            products = intent.getExtras().getParcelableArrayList(getResources().getString(R.string.product_list));
            if (products != null && products.size() > 0) {
                // Since we now have products, refresh the view.
                refreshProductList(false);

                if (products.size() > 0) {
                    if (showItemCount) actionBar.setSubtitle(products.size() + " items");
                    productAdapter.notifyDataSetChanged();
                    loadingBar.setVisibility(View.GONE);
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
                overridePendingTransition(2130772025, 2130772028);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Handle response of configurations for products
     *
     * @param message
     */
    private void handleProductConfig(Message message) {
        // Product config reply (34): on success it sets filter visibility and the default-variant
        // flag; on failure both keep their values.
        try {
            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                //If filter should be enabled or not
                showFilterSection = data.getBoolean(getString(R.string.filter));
                defaultVariantOnly = data.getBoolean("show_default_variant_only");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Handle the response for sort order type
     *
     * @param message
     */
    private void handleSortResponse(Message message) {
        // Sort options reply (12), which on a plain category launch starts the first product load.
        // The category's sort order is normalized and matched against each option's sort_by to
        // preselect it; no match leaves selectedSortIndex as it was. A failed reply hides the sort
        // button.
        try {
            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                // Fetch the saved sorting order
                sortItems = (ArrayList<SortItems>) data
                        .getSerializable(getResources().getString(
                                R.string.avail_soting_type_list));
                sortOrder = normalizeSortOrder(category.getSortOrder());
                if (!TextUtils.isEmpty(sortOrder)) {
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems temp = sortItems.get(i);
                        if (!TextUtils.isEmpty(temp.getSort_by())) {
                            if (sortOrder.equals(temp.getSort_by())) {
                                selectedSortIndex = i;
                                break;
                            }
                        }
                    }
                }
                // If products are already being loaded, then no need to load products again
                if (!isLoading && ConnectivityChecker.isConnected()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    loadingBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                updateSortButtonColor();
            } else {
                sortContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * invalidate the current list of products and display the updated one.
     */
    private void refreshProductList(boolean forceNew) {
        // With products: redraws the current adapter, or builds a new one when there is none or
        // forceNew is true; the adapter counts spacer and promo rows once, when it is built.
        // Without products the list is hidden.
        AnalyticsLogger.log("PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {
            if (productAdapter != null && !forceNew) {
                productAdapter.notifyDataSetChanged();
            } else {
                productAdapter = new ProductGridAdapter(listFooterView, this);
                productRecycler.setAdapter(productAdapter);
            }
            productRecycler.setVisibility(View.VISIBLE);
            if (showItemCount) actionBar.setSubtitle(products.size() + " items");
        } else {
            productRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Handle the products response: append new products, request the next page when needed,
     * and show the end or error state.
     *
     * @param message
     */
    private void handleProductsResponse(Message message) {
        // Products reply from the service (59). The next cursor comes in TAG and the end flag in
        // products_end. An empty page with more to come loads the next one at once. Example: 20
        // products shown and an empty page that is not the last: loadProducts asks for the next
        // cursor and the footer spinner shows.
        loadingBar.setVisibility(View.GONE);
        productRecycler.setVisibility(View.VISIBLE);

        try {
            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            // Each reply may change the out-of-stock setting; true when the reply lacks it.
            showOutOfStock = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products),
                    true);
            isLoading = false;
            footerProgress.setVisibility(View.GONE);
            if (status) {
                ArrayList<ProductModel> productList = data
                        .getParcelableArrayList(getResources().getString(
                                R.string.product_list));
                // Load the returned products and add it to our original list
                productsEnd = data.getBoolean("products_end");
                currentPage = data.getString("TAG");
                if (data.containsKey(getString(R.string.title))) {
                    // A non-empty title in the reply replaces the screen title, rendered as HTML.
                    title = data.getString(getString(R.string.title));
                    if (!TextUtils.isEmpty(title)) {
                        setScreenTitle(Html.fromHtml(title));
                    }
                }

                if (productList != null && productList.size() > 0) {
                    // Since we now have products, refresh the view.
                    emptyStateLayout.setVisibility(View.GONE);
                    products.addAll(productList);
                    refreshProductList(false);
                    if (productsEnd) {
                        emptyText.setVisibility(View.GONE);
                    }
                } else {
                    if (products != null && products.size() >= 1) {
                        if (productsEnd) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (productsEnd) {
                            showEmptyState(filtersApplied ? getString(R.string.no_prod_for_filter) : getString(R.string.no_prod_for_category));
                            retryButton.setVisibility(View.GONE);
                            bottomContainer.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            footerProgress.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Failure with a message: a footer line when products are already shown, otherwise
                // the empty state with filters or the error state without, and no retry button in
                // either case.
                if (data.containsKey(getString(R.string.message))) {
                    String msg = data.getString(getString(R.string.message));
                    if (products != null && products.size() >= 1) {
                        footerProgress.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.popular_product_end_error);
                    } else {
                        if (filtersApplied) {
                            showEmptyState(msg);
                        } else {
                            showErrorMessage(msg);
                        }
                        retryButton.setVisibility(View.GONE);
                    }
                }
            }
            // The reply may carry its own filter flag, which colours the button without changing
            // filtersApplied.
            if (data.containsKey(getString(R.string.filter))) {
                if (data.getBoolean(getString(R.string.filter))) {
                    // filter has been applied, so highlight the filter text/icon
                    filterLabel.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                    filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                } else {
                    // filter has been removed, so unhighlight the filter text/icon
                    filterLabel.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                    filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
        //no option for user to sort and filter
        updateSortFilterBarVisibility();
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder binder) {
        // Reads the launching intent and sends the first requests. A search intent goes to
        // handleSearchIntent. Otherwise the intent gives the category id, model, title and source.
        // The integration launch fetches products through request 59 with the passed LayoutModel;
        // any other launch asks for product config (34), runs fetchConfigs and asks for sort
        // options (12), whose reply loads products. With the integration flag on, a CollectionView
        // log is sent as well.
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = (CategoryModel) intent.getParcelableExtra(getString(R.string.categorymodel));
            }
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }
            if (intent.hasExtra("SOURCE PAGE")) {
                sourcePage = intent.getStringExtra("SOURCE PAGE");
            }
            if (!TextUtils.isEmpty(title)) {
                setScreenTitle(Html.fromHtml(title));
            } else {
                // An empty title clears the screen title.
                setTitle("");
            }
            if (intent.hasExtra("TAG")) {
                launchTag = intent.getStringExtra("TAG");
            }
            // The main spinner shows until the first products reply hides it.
            loadingBar.setVisibility(View.VISIBLE);
            if (launchTag.equals("LIMESPOT")) {
                layoutModel = (LayoutModel) intent.getParcelableExtra("LIMESPOT");
                Bundle data = new Bundle();
                data.putString("TAG", "LIMESPOT");
                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                    data.putString(getString(R.string.type), layoutModel.getExtra_details());
                }
                data.putString("ID", layoutModel.getId());
                data.putString(getString(R.string.tag_analytics_macro_source_screen),
                        getString(R.string.source_screen_plp));
                sendRequest(59, data);
            } else {
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.product));
                sendRequest(34, data);
                fetchConfigs();
                sendRequest(12, new Bundle());
            }
            if (AppSession.Limespot.enabled) {
                Bundle data = new Bundle();
                data.putString("TAG", "LIMESPOT");
                data.putString(getString(R.string.type), "ACTIVTY_LOG");
                data.putString("ID", categoryId);
                if (TextUtils.isEmpty(sourcePage))
                    data.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else data.putString("SOURCE PAGE", sourcePage);
                if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details()))
                    data.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                data.putString("ACTIVTY_LOG", "CollectionView");
                sendRequest(59, data);
            }
        }
    }

    /**
     * Load the product image at half width
     */
    private void loadProductImage(Picasso picasso, ImageView view, ProgressBar
            loader, ImageInfo imageInfo, boolean isGrid) {
        // This requests a square image of halfWidthPx per side. A missing image shows the
        // placeholder, with a grey background only in list mode, since isGrid receives
        // showGrid.
        if (imageInfo != null) {
            int size = halfWidthPx;
            RequestCreator request = picasso.load(imageInfo.getSrc());
            request.resize(size, size);
            request.transform(new ru.truba.touchgallery.ScaleToFitTransformation(this, size, size));
            request.noFade();
            // ProductImageCallback hides the loader once the image loads, and shows the
            // placeholder when it fails.
            request.into(view, new ProductImageCallback(this, loader, picasso, imageInfo, size, size, view, isGrid));

        } else {
            if (!isGrid) {
                view.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            view.setImageResource(R.drawable.icon_product_no_image);
            // The loader may be null here; the callback checks for null as well.
            if (loader != null)
                loader.setVisibility(View.GONE);
        }
    }

    private void loadProductImageByQuery(Picasso picasso, ImageView view, ProgressBar
            loader, ImageInfo imageInfo, boolean isGrid) {

        // Full-width rows (type 3) get a URL from ImageQueryGenerator sized to fullWidthPx, built
        // from the image's src. Without a src, the placeholder is shown.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
            int size = fullWidthPx;
            RequestCreator request = picasso.load(ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(),
                    imageInfo.getSrc(), size));
            request.resize(size, size);
            request.transform(new ru.truba.touchgallery.ScaleToFitTransformation(this, size, size));
            request.noFade();
            // On failure ProductImageQueryCallback retries with the image's own src at the same
            // size.
            request.into(view, new ProductImageQueryCallback(this, loader, picasso, imageInfo, size, size, view, isGrid));

        } else {
            if (!isGrid) {
                view.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            view.setImageResource(R.drawable.icon_product_no_image);
            loader.setVisibility(View.GONE);
        }
    }

    private void addPromoBanner(LinearLayout layout, JSONObject gridModel) {
        // Promo holders are recycled, so the old content is removed before the promo view built
        // from the JSON and metaFields is added.
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();
        layout.addView(appConfigManager.createPromoView(this, gridModel, metaFields));
    }

    /**
     * Page result from the query observers. On success msg is the page title and currentPage the
     * next cursor; on failure msg is the text to show. The branches mirror handleProductsResponse,
     * except that the filter colours follow filtersApplied. Bar visibility is updated last, even
     * after an exception.
     */
    private void handleProductsLoaded(boolean status,
                                      String msg, ArrayList<ProductModel> productList, boolean pEnd, String currentPage) {
        loadingBar.setVisibility(View.GONE);
        productRecycler.setVisibility(View.VISIBLE);

        try {
            isLoading = false;
            footerProgress.setVisibility(View.GONE);
            if (status) {
                // Load the returned products and add it to our original list
                productsEnd = pEnd;
                // Stores the cursor passed in; the parameter shadows the field of the same name.
                this.currentPage = currentPage;
                if (!TextUtils.isEmpty(msg)) {
                    setScreenTitle(Html.fromHtml(msg));
                }

                if (productList != null && productList.size() > 0) {
                    // Since we now have products, refresh the view.
                    emptyStateLayout.setVisibility(View.GONE);
                    products.addAll(productList);
                    refreshProductList(false);
                    if (productsEnd) {
                        emptyText.setVisibility(View.GONE);
                    }
                } else {
                    // Example: an empty page while 20 products show and the end is not reached
                    // asks for the next page at once; at the end it only hides the footer text.
                    if (products != null && products.size() >= 1) {
                        if (productsEnd) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (productsEnd) {
                            showEmptyState(filtersApplied ? getString(R.string.no_prod_for_filter) : getString(R.string.no_prod_for_category));
                            retryButton.setVisibility(View.GONE);
                            bottomContainer.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            footerProgress.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (products != null && products.size() >= 1) {
                    footerProgress.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.popular_product_end_error);
                } else {
                    if (filtersApplied) {
                        showEmptyState(msg);
                    } else {
                        showErrorMessage(msg);
                    }
                    retryButton.setVisibility(View.GONE);
                }
            }

            if (filtersApplied) {
                // filter has been applied, so highlight the filter text/icon
                filterLabel.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            } else {
                // filter has been removed, so unhighlight the filter text/icon
                filterLabel.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.userId, ProductActivity.class.getSimpleName()).execute();
        }
        //no option for user to sort and filter
        updateSortFilterBarVisibility();
    }

    /**
     * Shows a sticker on the card when a stored sticker's conditions match the variant and
     * product. Stickers are tried in order; a matching one with image_layout sizes the icon and
     * ends the loop, and a sticker whose conditions fail hides the layout. Any exception leaves
     * the card as it is.
     */
    public void applyStickers(LinearLayout layout, ImageView icon, TextView label, Variant defaultVairant, ProductModel product, ImageView imageView, ProgressBar progressBar) {
        try {
            String shopifyAppSettings = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(shopifyAppSettings)) {
                JSONArray stickers = new JSONArray(shopifyAppSettings);
                Variant activeVariant = defaultVairant;
                for (int i = 0; i < stickers.length(); i++) {
                    JSONObject sticker = stickers.getJSONObject(i);
                    if (sticker.has("show") && sticker.getBoolean("show") && !sticker.isNull("conditions")) {
                        JSONArray conditions = sticker.getJSONArray("conditions");
                        if (conditions.length() > 0) {
                            // Without a default variant, the product's first variant is the one
                            // the conditions are checked against.
                            if (activeVariant == null) activeVariant = product.getVariantList().get(0);
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = activeVariant;
                            configModel.object2 = product;
                            if (appConfigManager.matchesConditions(conditions, configModel)) {
                                layout.setVisibility(View.VISIBLE);
                                label.setVisibility(View.GONE);
                                layout.bringToFront();
                                if (sticker.has("type")) {
                                    String type = sticker.getString("type");
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String url = sticker.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            Picasso.with(getApplicationContext()).load(url).into(icon,
                                                    new StickerLoadCallback(this, icon,
                                                            progressBar));
                                        }
                                    }
                                }
                                if (sticker.has("position")) {
                                    String position = sticker.getString("position");
                                    AnalyticsTracker.ViewPositioner.setPosition(layout, position);
                                }
                                // Stop at the first sticker whose image layout was applied
                                try {
                                    if (sticker.has("image_layout")) {
                                        JSONObject iLayout = sticker.getJSONObject("image_layout");
                                        // Icon size is relative to the card image's width.
                                        // Example: width 300 and width_multiplier 0.25 give 75;
                                        // height_multiplier also multiplies the width, so 0.5
                                        // gives a height of 150.
                                        double width = imageView.getLayoutParams().width;
                                        if (iLayout.has("width_multiplier")) {
                                            icon.getLayoutParams().width = (int) (width * iLayout.getDouble("width_multiplier"));
                                        }
                                        if (iLayout.has("height_multiplier")) {
                                            icon.getLayoutParams().height = (int) (width * iLayout.getDouble("height_multiplier"));
                                        }
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                layout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the filter screen with the current filters, the integration and the category under
     * request code 101, which onActivityResult handles. A stored filter_version of filter_v1.1,
     * ignoring case, picks FilterActivity3; anything else, empty included, picks FilterActivity2.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            AnalyticsLogger.log("PLPg-FilterOnClickListener-onClick");
            try {
                // An empty list is sent rather than null when no filters have been loaded yet.
                if (filterList == null)
                    filterList = new ArrayList<>();
                try {
                    String filter_version = preferences.getString("filter_version", "");
                    if (TextUtils.isEmpty(filter_version) || !filter_version.equalsIgnoreCase("filter_v1.1")) {
                        intent = new Intent(v.getContext(), FilterActivity2.class);

                    } else {
                        intent = new Intent(v.getContext(), FilterActivity3.class);
                    }
                    intent.putExtra(getString(R.string.list), filterList);
                    if (integrations != null) {
                        intent.putExtra(getString(R.string.integrations), integrations);
                    }
                    intent.putExtra(getString(R.string.categorymodel), category);
                    startActivityForResult(intent, 101);
                    overridePendingTransition(2130772027, 2130772026);
                } catch (Exception e) {
                    new ErrorReportTask(
                            ProductActivity.this, e, ErrorConstants.appId,
                            ErrorConstants.userId, this.getClass().getSimpleName())
                            .execute();
                }
            } catch (Exception e) {
                new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId,
                        ErrorConstants.userId, ProductActivity.FilterClickListener.class.getSimpleName()).execute();
            }
        }
    }

    /**
     * Dispatch the responses from the service to their handlers.
     */
    @SuppressLint("HandlerLeak")
    private class ProductMessageHandler extends Handler {
        /**
         * Routes service replies by code to their handlers; unknown codes fall through to
         * Handler's default handling.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleCartMessage(msg);
                    break;
                case 10:
                    handleWishlistResponse(msg);
                    break;
                case 12:
                    handleSortResponse(msg);
                    break;
                case 59:
                    handleProductsResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleProductConfig(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Adapter class for Product Grid View and List View
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Row layout: an optional spacer at 0, the promo row at its key, then the products, then
         * the footer. Example: 10 products with the strip and one promo give 13 rows: spacer 0,
         * promo 1, products 2 to 11, footer 12.
         */
        private final int defaultSpan = 1;
        private final View footerView;
        final Context context;
        /**
         * Spacer and promo counts are taken once in the constructor from hasCategoryStrip and
         * promoItems; later changes to those fields need a new adapter before the row count
         * follows.
         */
        private int spacerCount = 0;
        private int promoCount = 0;
        private Bitmap emptyHeartBitmap = null;
        private Bitmap filledHeartBitmap = null;
        /**
         * One listener each for add to cart, wish list and share, shared by every card; each icon
         * carries its product index as its tag.
         */
        private ProductActivity.AddToCartClickListener addToCartListener = null;
        private WishListClickListener wishListListener = null;
        private ShareClickListener shareListener = null;
        private String contentAlignment = "center";
        private Picasso picasso;
        /**
         * Stored JSON array of card actions for the listing; when empty, cards get no actions.
         */
        private String productActionsJson;

        /**
         * Decodes the heart bitmaps once, the filled one tinted with the theme colour, and reads
         * the grid, price and percentage settings; a setting that fails to parse keeps its
         * default. layoutId and the show flags it sets are fields of the activity.
         */
        public ProductGridAdapter(View footerView, Context context) {
            this.context = context;
            this.footerView = footerView;
            picasso = Picasso.with(context);
            emptyHeartBitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.ic_heart_empty);
            filledHeartBitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.ic_heart_filled);
            filledHeartBitmap = DisplayUtils.applyThemeColor(filledHeartBitmap);
            wishListListener = new WishListClickListener();
            addToCartListener = new ProductActivity.AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            //getProductActions (Read from app Session)
            productActionsJson = preferences.getString(getString(R.string.product_actions_plp), "");
            ProductListingConfigModel model = AppSession.productListingConfig;
            if (model != null) {
                if (model.gridConfigJsonObject != null && !model.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        layoutId = AppSession.productListingConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }
                if (AppSession.productListingConfig.gridConfigJsonObject != null && !AppSession.productListingConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        contentAlignment = AppSession.productListingConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e) {
                    }
                }
                if (AppSession.productListingConfig.percentageConfigJsonObject != null && !AppSession.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentage = AppSession.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppSession.productListingConfig.originalPriceConfigJsonObject != null && !AppSession.productListingConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppSession.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppSession.productListingConfig.priceConfigJsonObject != null && !AppSession.productListingConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppSession.productListingConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }
            if (hasCategoryStrip) {
                spacerCount = 1;
            }
            if (promoItems != null && promoItems.size() > 0) {
                promoCount = promoItems.size();
            }
        }

        /**
         * Promo positions are type 4, every other position type 1.
         */
        private int getPromoItemType(int position) {
            if (promoItems != null && promoItems.containsKey(position))
                return 4;
            return 1;
        }

        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                return products.size() + 1 + spacerCount + promoCount;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            } else {
                if (promoInterval == -1) return getPromoItemType(position);
                int pos = position + 1;
                if (hasCategoryStrip) pos = position;
                if (promoItems != null && promoItems.size() > 0 && !promoItems.containsKey(position))
                    pos = pos - promoCount;

                // Example: promoInterval 4, strip shown, no promo: position 5 gives pos 5 and type
                // 3, while position 4 gives type 1.
                if (pos % (promoInterval + 1) == 0) return 3;
                return getPromoItemType(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ProductModel pro;
            switch (holder.getItemViewType()) {
                case 0:
                    break;
                case 1:
                case 3:
                    // Adapter position to product index: minus the spacer row and every promo row.
                    // Example: strip and one promo, position 5 gives product 3.
                    int dataPosition = position;
                    if (hasCategoryStrip) dataPosition = dataPosition - 1;
                    dataPosition = dataPosition - promoCount;
                    if (holder instanceof ProductViewHolder) {
                        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                        // Render Product Name and Price
                        pro = products.get(dataPosition);
                        LogUtil.log("Product list size..", String.valueOf(products.size()));
                        if (productViewHolder.addButton != null) {
                            productViewHolder.addButton.setVisibility(View.GONE);
                        }
                        // Out of stock dims the image and shows the label. Otherwise the label is
                        // INVISIBLE in the grid, keeping its space so cards keep one height, and
                        // GONE in the list.
                        if (pro.isOutOfStock()) {
                            productViewHolder.imageView.setAlpha(0.5f);
                            productViewHolder.soldOutView.setVisibility(View.VISIBLE);
                        } else {
                            productViewHolder.imageView.setAlpha(1.0f);
                            if (showGrid) {
                                productViewHolder.soldOutView.setVisibility(View.INVISIBLE);
                            } else {
                                productViewHolder.soldOutView.setVisibility(View.GONE);
                            }
                        }
                        if (!TextUtils.isEmpty(pro.getTitle())) {
                            productViewHolder.titleView.setText(Html.fromHtml(pro.getTitle()));
                        } else {
                            productViewHolder.titleView.setText("");
                        }
                        if (productViewHolder.stickerImage != null) {
                            productViewHolder.stickerImage.bringToFront();
                        }

                        // A video tag has exactly four |-separated parts, the first being video or
                        // youtube. Example: video|a|b|c among the comma-separated tags shows the
                        // icon; video|a has two parts and does not.
                        boolean hasVideo = false;
                        if (showVideo && !TextUtils.isEmpty(pro.getTags())) {
                            String[] tags = pro.getTags().split(",");
                            for (int i = 0; i < tags.length; i++) {
                                String tagString = tags[i];
                                if (tagString.contains("|")) {
                                    String[] tagArray = tagString.split("\\|");
                                    if (tagArray.length == 4) {
                                        try {
                                            String imageType = tagArray[0];
                                            if (imageType.equals("video") || imageType.equals("youtube")) {
                                                hasVideo = true;
                                                break;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                        if (hasVideo) {
                            productViewHolder.videoIcon.setVisibility(View.VISIBLE);
                        } else {
                            productViewHolder.videoIcon.setVisibility(View.GONE);
                        }

                        if (productConfigJson != null) {
                            try {
                                // The review view is tagged with the product id before loadRatings
                                // receives it with the rating bar; rating errors leave the card as
                                // it is.
                                productViewHolder.reviewCountView.setTag(pro.getProduct_id());
                                ConfigModel configModel = new ConfigModel();
                                configModel.object3 = productViewHolder.reviewCountView;
                                configModel.object4 = productViewHolder.ratingBar;
                                appConfigManager.loadRatings(getApplicationContext(), pro, productConfigJson, configModel);
                            } catch (Exception e) {
                            }
                        }

                        displayUtils.applyTitleStyle(pro, productViewHolder.titleView);

                        // Full-width rows load an image URL sized to the screen width, all other
                        // rows the src at half width.
                        if (holder.getItemViewType() == 3) {
                            loadProductImageByQuery(picasso, productViewHolder.imageView, productViewHolder.imageProgressBar, pro.getImageInfo(), showGrid);
                        } else {
                            loadProductImage(picasso, productViewHolder.imageView, productViewHolder.imageProgressBar, pro.getImageInfo(), showGrid);
                        }

                        productViewHolder.originalPriceView.setPaintFlags(productViewHolder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        try {
                            // Recycled holders keep badges from earlier binds, so all five corners
                            // are emptied before this bind adds any; only the layout 2 card has
                            // them.
                            if (productViewHolder.bottomLeftBadge != null) {
                                productViewHolder.bottomLeftBadge.removeAllViews();
                                productViewHolder.bottomRightBadge.removeAllViews();
                                productViewHolder.topRightBadge.removeAllViews();
                                productViewHolder.topLeftBadge.removeAllViews();
                                productViewHolder.titleBadge.removeAllViews();
                            }
                            // Stickers, price and discount all come from the first variant; a
                            // product without variants skips them.
                            if (pro.getVariantList() != null && pro.getVariantList().size() > 0) {
                                Variant variant = pro.getVariantList().get(0);
                                float saleprice = variant.getPrice();
                                if (variant != null) {
                                    applyStickers(productViewHolder.stickerLayout, productViewHolder.stickerIcon, productViewHolder.stickerLabel, variant, pro, productViewHolder.imageView, productViewHolder.stickerProgressBar);
                                }

                                if (showPrice) {
                                    productViewHolder.priceView.setText(AnalyticsTracker.formatPrice(String.valueOf(saleprice), "product.price"));
                                } else {
                                    productViewHolder.priceView.setVisibility(View.GONE);
                                }
                                // A discount shows the struck original price when enabled and
                                // positive, and the percentage either as a label or, on the layout
                                // 2 grid, as a badge at the configured corner. The list always
                                // uses the label, since layout is forced to 1 there.
                                float discount = variant.getTotal_discount();
                                if (discount > 0) {
                                    String layout = layoutId;
                                    float compare_at_price = variant.getOriginal_price();
                                    if (showOriginalPrice && compare_at_price > 0) {
                                        productViewHolder.originalPriceView.setVisibility(View.VISIBLE);
                                        productViewHolder.originalPriceView.setText(AnalyticsTracker.formatPrice(String.valueOf(compare_at_price), "product.compare_at_price"));
                                    } else {
                                        productViewHolder.originalPriceView.setVisibility(View.GONE);
                                    }
                                    if (!showGrid) {
                                        layout = "1";
                                    }
                                    // Layout "2" shows the discount percentage as a positioned badge
                                    if (showPercentage && !layout.equals("2") && productViewHolder.discountLabel != null) {

                                        String percentage = AnalyticsTracker.formatDiscount(String.valueOf(discount));
                                        productViewHolder.discountLabel.setVisibility(View.VISIBLE);
                                        productViewHolder.discountLabel.setText(String.format(context.getString(R.string.discount_percentage_format), percentage));
                                    } else if (showGrid && layoutId.equals("2") && (showPercentage && AppSession.productListingConfig.gridConfigJsonObject.has("discount_percentage"))) {
                                        JSONObject disc = AppSession.productListingConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                        if (disc.has("position")) {
                                            LayoutInflater inflater = LayoutInflater.from(context);
                                            View discountBadge = inflater.inflate(R.layout.item_discount_badge, null);
                                            TextView discountView = (TextView) discountBadge.findViewById(R.id.discount_text);
                                            String percentage = AnalyticsTracker.formatDiscount(String.valueOf(discount));
                                            discountView.setText(String.format(context.getString(R.string.discount_percentage_format), percentage));
                                            String position1 = disc.getString("position");
                                            switch (position1) {
                                                case "bottom-right":
                                                    if (productViewHolder.bottomRightBadge != null) {
                                                        productViewHolder.bottomRightBadge.addView(discountBadge);
                                                    }
                                                    break;
                                                case "top-right":
                                                    if (productViewHolder.topRightBadge != null) {
                                                        productViewHolder.topRightBadge.addView(discountBadge);
                                                    }
                                                    break;
                                                case "bottom-left":
                                                    if (productViewHolder.bottomLeftBadge != null) {
                                                        productViewHolder.bottomLeftBadge.addView(discountBadge);
                                                    }
                                                    break;
                                                case "top-left":
                                                    if (productViewHolder.topLeftBadge != null) {
                                                        productViewHolder.topLeftBadge.addView(discountBadge);
                                                    }
                                                    break;
                                                case "title-aligned-right":
                                                    if (productViewHolder.titleBadge != null) {
                                                        productViewHolder.titleBadge.addView(discountBadge);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    // No discount: the original price goes and the label turns
                                    // INVISIBLE, keeping its space.
                                    productViewHolder.originalPriceView.setVisibility(View.GONE);
                                    if (productViewHolder.discountLabel != null) {
                                        productViewHolder.discountLabel.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId,
                                    ErrorConstants.userId, ProductGridAdapter.class.getSimpleName()).execute();
                        }
                        try {
                            // Actions are rebuilt on every bind from productActionsJson. Entries
                            // with layout_id 1 become icons (favourite, share, add to cart); other
                            // entries turn the row into a quantity selector. Every view is tagged
                            // with the product index, which the listeners read.
                            productViewHolder.actionsLayout.removeAllViews();
                            if (!TextUtils.isEmpty(productActionsJson)) {
                                boolean badgeLayout = false;
                                // badgeLayout is true for the layout "2" grid, where icons go into
                                // badge positions instead of the actions row.
                                if (layoutId.equals("2") && showGrid) {
                                    badgeLayout = true;
                                }
                                JSONArray actionsArray = new JSONArray(productActionsJson);
                                LayoutInflater inflater = getLayoutInflater();
                                for (int j = 0; j < actionsArray.length(); j++) {
                                    JSONObject action = actionsArray.getJSONObject(j);
                                    String actionType = action.getString("type");
                                    if (action.getString("layout_id").equals("1")) {
                                        boolean showMenu = true;
                                        ImageView menuIcon;
                                        View menuView = inflater.inflate(R.layout.product_action_item, null);
                                        if (badgeLayout)
                                            menuView = inflater.inflate(R.layout.product_action_item_badge, null);
                                        menuIcon = (ImageView) menuView.findViewById(R.id.product_action_icon);
                                        // The heart is filled when the wish list already holds the
                                        // product; a drawable is used when the bitmap failed to
                                        // decode.
                                        if (actionType.equals(getString(R.string.product_action_fav))) {
                                            int wishListFlag = wishListManager.indexOf(pro);
                                            Bitmap iconBitmap;
                                            if (wishListFlag != -1) {
                                                iconBitmap = filledHeartBitmap;
                                            } else {
                                                iconBitmap = emptyHeartBitmap;
                                            }
                                            if (iconBitmap != null) {
                                                menuIcon.setImageBitmap(iconBitmap);
                                            } else {
                                                menuIcon.setImageResource(R.drawable.ic_favorite_border);
                                            }
                                            menuView.setOnClickListener(wishListListener);
                                        } else if (actionType.equals(getString(R.string.product_action_share))) {
                                            menuIcon.setImageResource(R.drawable.share);
                                            menuView.setOnClickListener(shareListener);
                                        } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                            menuIcon.setImageResource(R.drawable.ic_add_to_cart);
                                            menuView.setOnClickListener(addToCartListener);
                                        } else {
                                            //Unknown action type
                                            showMenu = false;
                                        }
                                        // The last action in the array hides its label, whatever
                                        // its type.
                                        if (actionsArray.length() - 1 == j) {
                                            ((TextView) menuView.findViewById(R.id.product_action_label)).setVisibility(View.GONE);
                                        }
                                        menuView.setTag(dataPosition);
                                        if (showMenu) {
                                            // Badge layout: label hidden, icon sized and spaced by
                                            // the badge dimensions and placed at the action's
                                            // position; an action without a position, or with an
                                            // unknown one, is not added.
                                            if (!badgeLayout) {
                                                productViewHolder.actionsLayout.addView(menuView);
                                            } else {
                                                ((TextView) menuView.findViewById(R.id.product_action_label)).setVisibility(View.GONE);
                                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.badge_icon_size),
                                                        (int) getResources().getDimension(R.dimen.badge_icon_size));
                                                params1.setMargins((int) getResources().getDimension(R.dimen.badge_icon_margin), (int) getResources().getDimension(R.dimen.badge_icon_margin), (int) getResources().getDimension(R.dimen.badge_icon_margin), (int) getResources().getDimension(R.dimen.badge_icon_margin));
                                                menuIcon.setLayoutParams(params1);
                                                if (action.has("position")) {
                                                    String position1 = action.getString("position");
                                                    switch (position1) {
                                                        case "bottom-right":
                                                            if (productViewHolder.bottomRightBadge != null) {
                                                                productViewHolder.bottomRightBadge.addView(menuView);
                                                            }
                                                            break;
                                                        case "top-right":
                                                            if (productViewHolder.topRightBadge != null) {
                                                                productViewHolder.topRightBadge.addView(menuView);
                                                            }
                                                            break;
                                                        case "bottom-left":
                                                            if (productViewHolder.bottomLeftBadge != null) {
                                                                productViewHolder.bottomLeftBadge.addView(menuView);
                                                            }
                                                            break;
                                                        case "top-left":
                                                            if (productViewHolder.topLeftBadge != null) {
                                                                productViewHolder.topLeftBadge.addView(menuView);
                                                            }
                                                            break;
                                                        case "title-aligned-right":
                                                            if (productViewHolder.titleBadge != null) {
                                                                productViewHolder.titleBadge.addView(menuView);
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Quantity selector action
                                        productViewHolder.actionsLayout.setVisibility(View.VISIBLE);
                                        // Clears the row again, so any icon added earlier in this
                                        // loop is dropped and the quantity view replaces it;
                                        // left-to-right keeps minus and plus in place in
                                        // right-to-left languages.
                                        productViewHolder.actionsLayout.removeAllViews();
                                        productViewHolder.actionsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                        // Cart quantity for this product, 0 when absent; it is
                                        // shown in the label and handed to the listeners.
                                        int savedQuantity = wishListManager.getCartQuantity(pro, 0);
                                        View quantityView = inflater.inflate(R.layout.product_quantity_grid, null);
                                        if (!showGrid) {
                                            quantityView = inflater.inflate(2131558801, null);
                                        }
                                        ImageView increment = (ImageView) quantityView.findViewById(R.id.quantity_plus);
                                        ImageView decrement = (ImageView) quantityView.findViewById(R.id.quantity_minus);
                                        TextView quantityLabel = (TextView) quantityView.findViewById(R.id.quantity_value);
                                        increment.setTag(dataPosition);
                                        decrement.setTag(dataPosition);
                                        quantityLabel.setText(String.valueOf(savedQuantity));
                                        ProductActivity.AddToCartClickListener clickListener = new ProductActivity.AddToCartClickListener(false);
                                        increment.setOnClickListener(clickListener);
                                        // In AddToCartClickListener, a value above
                                        // 0 turns the click into an update: the quantity is set to
                                        // that value and "ID" to value + 1. A saved quantity of 2
                                        // therefore sends quantity 2 and ID 3. A saved quantity of
                                        // 0 sends a plain add of 1.
                                        clickListener.setSavedQuantity(savedQuantity);
                                        // Taps on the row itself are consumed, so they do not
                                        // reach the card's click.
                                        productViewHolder.actionsLayout.setOnClickListener(new ActionsClickListener(this));
                                        quantityLabel.setOnClickListener(new QuantityClickListener(this, quantityLabel, dataPosition, savedQuantity));
                                        // Minus reads the shown quantity and its tag at tap time,
                                        // not the quantity saved here.
                                        decrement.setOnClickListener(new DecrementClickListener(this, quantityLabel));
                                        productViewHolder.actionsLayout.addView(quantityView);
                                    }
                                }

                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Card taps open the product; the holder stores the product index and
                        // becomes the root's tag.
                        productViewHolder.root.setOnClickListener(new ProductClickListener(this, pro));
                        productViewHolder.position = dataPosition;
                        productViewHolder.root.setTag(productViewHolder);
                    }
                    break;
                case 4: {
                    PromoBannerViewHolder viewHolder = (PromoBannerViewHolder) holder;
                    // The promo JSON is looked up by adapter position, the same key fetchConfigs
                    // used.
                    addPromoBanner(viewHolder.container, promoItems.get(position));
                    break;
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {
            if (viewType == 0) {
                //Header View can be created here based on viewType
                View view = LayoutInflater.from(
                        viewGroup.getContext()).inflate(
                        R.layout.item_grid_spacer, null);
                return new SpacerViewHolder(view);
            } else if (viewType == 1 || viewType == 3) {
                if (showGrid) {
                    // Create a new view.
                    View view;
                    int width = -1;
                    int height = -1;

                    if (imageConfig != null) {
                        String imageType = imageConfig.getImage_view_type();
                        switch (imageType) {
                            case "vertical":
                                if (viewType == 3) {
                                    width = fullWidthPx;
                                    height = (int) (fullWidthPx * 1.5);
                                } else {
                                    width = halfWidthPx;
                                    height = (int) (halfWidthPx * 1.5);
                                    int extra_height = (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    height = height - extra_height;
                                }
                                if (layoutId.equals("2")) {
                                    view = LayoutInflater.from(
                                            viewGroup.getContext()).inflate(
                                            R.layout.item_product_grid_v2, null);
                                } else {
                                    view = LayoutInflater.from(
                                            viewGroup.getContext()).inflate(
                                            R.layout.item_product_grid_sized, null);
                                }
                                break;
                            case "square":
                                if (viewType == 3) {
                                    width = fullWidthPx;
                                    height = fullWidthPx;
                                } else {
                                    width = halfWidthPx;
                                    height = halfWidthPx - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                }
                                if (layoutId.equals("2")) {
                                    view = LayoutInflater.from(
                                            viewGroup.getContext()).inflate(
                                            R.layout.item_product_grid_v2, null);
                                } else {
                                    view = LayoutInflater.from(
                                            viewGroup.getContext()).inflate(
                                            R.layout.item_product_grid_sized, null);
                                }
                                break;
                            default:
                                if (layoutId.equals("2")) {
                                    width = halfWidthPx;
                                    height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                    view = LayoutInflater.from(
                                            viewGroup.getContext()).inflate(
                                            R.layout.item_product_grid_v2, null);
                                } else {
                                    view = LayoutInflater.from(
                                            viewGroup.getContext()).inflate(
                                            R.layout.item_product_grid, null);
                                }
                                break;
                        }
                    } else {

                        // Without an image config, layout 2 uses half width and the original grid
                        // height, and other layouts keep their XML sizes.
                        if (layoutId.equals("2")) {
                            width = halfWidthPx;
                            height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            view = LayoutInflater.from(
                                    viewGroup.getContext()).inflate(
                                    R.layout.item_product_grid_v2, null);
                        } else {
                            view = LayoutInflater.from(
                                    viewGroup.getContext()).inflate(
                                    R.layout.item_product_grid, null);
                        }
                    }
                    return new ProductViewHolder(view, width, height);
                } else {
                    // Create a new view.
                    View view;
                    int width = -1;
                    int height = -1;

                    // List rows: the width comes from a dimension resource, with a height 1.5
                    // times it for vertical images and equal to it for square; other image types
                    // keep the XML size.
                    if (imageConfig != null) {
                        String imageType = imageConfig.getImage_view_type();
                        switch (imageType) {
                            case "vertical":
                                width = (int) getResources().getDimension(2131165606);
                                height = (int) (width * 1.5);
                                view = LayoutInflater.from(
                                        viewGroup.getContext()).inflate(
                                        2131558817, null);
                                break;
                            case "square":
                                width = (int) getResources().getDimension(2131165606);
                                height = width;
                                view = LayoutInflater.from(
                                        viewGroup.getContext()).inflate(
                                        2131558817, null);
                                break;
                            default:
                                view = LayoutInflater.from(
                                        viewGroup.getContext()).inflate(
                                        2131558816, null);
                                break;
                        }
                    } else {
                        view = LayoutInflater.from(
                                viewGroup.getContext()).inflate(
                                2131558816, null);
                    }

                    return new ProductViewHolder(view, width, height);
                }
            } else if (viewType == 2) {
                //The same footer can handle both grid and list view
                return new EmptyViewHolder(footerView);
            } else if (viewType == 4) {
                View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                return new PromoBannerViewHolder(layout);
            }
            return null;
        }

        /**
         * Check if the position is header
         *
         * @param position
         * @return
         */
        public boolean isHeaderPosition(int position) {
            // Only position 0, and only while the strip is shown.
            return hasCategoryStrip && position == 0;
        }

        /**
         * Check if the position is footer
         *
         * @param position
         * @return
         */
        public boolean isFooterPosition(int position) {
            // The footer is the row after the last product. Example: 10 products, strip, one
            // promo: position 12. With no products, position 0.
            if (products != null && products.size() > 0) {
                return position == products.size() + spacerCount + promoCount;
            } else {
                return position == 0;
            }
        }

        private String getVairantId(ProductModel pro) {
            // First variant's id, or "0" when the product has no variants.
            if (pro.getVariantList() != null && pro.getVariantList().size() > 0) {
                return pro.getVariantList().get(0).getVariants_Id();
            } else {
                return "0";
            }
        }

        /**
         * ViewHolder class for Product List View
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            int position;
            TextView priceView;
            TextView originalPriceView;
            TextView titleView;
            View root;
            ImageView imageView, stickerImage;
            LinearLayout infoLayout, stickerLayout, topLeftBadge, topRightBadge, bottomLeftBadge, bottomRightBadge, actionsLayout, titleBadge;
            ImageView stickerIcon, videoIcon, badgeIcon;
            TextView stickerLabel;
            ProgressBar stickerProgressBar;
            Button addButton;
            ProgressBar imageProgressBar;
            TextView soldOutView;
            RatingBar ratingBar;
            TextView reviewCountView, discountLabel;

            /**
             * Finds views by grid or list ids. In the grid a width of -1 still sets the image
             * width to halfWidthPx; any other width sets both width and height. Layout 2 also
             * finds the badge corners, aligns prices to the start unless content is centred, and
             * resets the image card's margins.
             */
            public ProductViewHolder(View container, int width, int height) {
                super(container);
                root = container;
                priceView = container.findViewById(R.id.product_price);
                originalPriceView = container.findViewById(R.id.product_compare_price);
                infoLayout = container.findViewById(R.id.product_info_layout);
                //Different Views for Grid and List View Holders.
                if (showGrid) {
                    titleView = container.findViewById(R.id.grid_product_title);
                    imageView = container.findViewById(R.id.grid_product_image);
                    stickerImage = container.findViewById(R.id.grid_sticker_image);
                    if (width == -1) {
                        imageView.getLayoutParams().width = halfWidthPx;
                    }
                    if (layoutId.equals("2")) {
                        topLeftBadge = container.findViewById(R.id.badge_top_left);
                        topRightBadge = container.findViewById(R.id.badge_top_right);
                        bottomLeftBadge = container.findViewById(R.id.badge_bottom_left);
                        bottomRightBadge = container.findViewById(R.id.badge_bottom_right);
                        titleBadge = container.findViewById(R.id.badge_title_right);
                        // Non-centred content: the price row aligns to the start and turns
                        // horizontal, with the original price spaced from the price.
                        if (!contentAlignment.equals("center")) {
                            LinearLayout priceContainer = container.findViewById(R.id.price_container);
                            LinearLayout priceLayout = container.findViewById(R.id.price_layout);
                            priceContainer.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) originalPriceView.getLayoutParams();
                            params.setMarginStart((int) getResources().getDimension(R.dimen.price_spacing));
                            originalPriceView.setLayoutParams(params);
                        }
                        CardView imageCard = container.findViewById(R.id.product_image_card);
                        RelativeLayout.LayoutParams cardLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        cardLayout.setMargins((int) getResources().getDimension(R.dimen.divider_width_small), (int) getResources().getDimension(R.dimen.divider_width_small), (int) getResources().getDimension(R.dimen.divider_width_small), (int) getResources().getDimension(R.dimen.divider_width_small));
                        imageCard.setLayoutParams(cardLayout);
                        infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    }
                } else {
                    titleView = container.findViewById(2131363766);
                    imageView = container.findViewById(2131362566);
                    stickerImage = container.findViewById(2131362568);
                    addButton = container.findViewById(R.id.list_add_button);
                }
                stickerLayout = container.findViewById(R.id.sticker_layout);
                stickerIcon = container.findViewById(R.id.sticker_icon);
                stickerLabel = container.findViewById(R.id.sticker_label);
                if (width != -1) {
                    imageView.getLayoutParams().width = width;
                    imageView.getLayoutParams().height = height;
                }
                imageProgressBar = container.findViewById(R.id.product_image_progress);
                stickerProgressBar = container.findViewById(R.id.sticker_progress);
                ratingBar = container.findViewById(R.id.product_rating);
                reviewCountView = container.findViewById(R.id.product_review_count);
                soldOutView = container.findViewById(R.id.sold_out_label);
                actionsLayout = container.findViewById(R.id.product_actions_layout);
                badgeIcon = container.findViewById(2131362555);
                videoIcon = container.findViewById(R.id.product_video_icon);
                discountLabel = container.findViewById(R.id.discount_text);
                AppHelper.attachImageProgress(context, imageView, imageProgressBar);
            }

        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View footerView) {
                // Wraps the shared footer view; nothing is bound to it.
                super(footerView);
            }
        }

        public class SpacerViewHolder extends RecyclerView.ViewHolder {
            public SpacerViewHolder(View view) {
                // The spacer is as tall as the category strip, so the first products start below
                // it.
                super(view);
                RelativeLayout layout = view.findViewById(R.id.spacer_layout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.category_strip_height));
                layout.setLayoutParams(params);
            }
        }

        public class PromoBannerViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;

            public PromoBannerViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Get clicked product to process Wishlist process
                lastClickedPosition = (Integer) view.getTag();
                ProductModel product = products.get(lastClickedPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                // To check is selected product already marked as Favorite or not?
                int flag = wishListManager.indexOf(product);
                if (flag != -1) {
                    // Product is already marked as Favorite
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    // Product is not added to Wishlist
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), product);
                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendRequest(10, data);
            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    int position = (Integer) view.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    AppHelper.shareProduct(ProductActivity.this, product, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId,
                            ErrorConstants.userId, ShareClickListener.class.getSimpleName()).execute();
                }
            }
        }

    }

    /**
     * Rows of the sort sheet, one per option label, in sortItems order; a tap goes through
     * SortItemClickListener.
     */
    class ProductSortAdapter extends RecyclerView.Adapter<ProductSortAdapter.ProductSortViewHolder> {

        ArrayList<String> items = null;

        public ProductSortAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public ProductSortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_option, null);
            return new ProductSortViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ProductSortViewHolder holder, int position) {
            holder.nameView.setText(items.get(position));
            // Only the selected row's check is shown, tinted with the highlight colour.
            if (selectedSortIndex != -1 && selectedSortIndex == position) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }
            //Sort item onclick listener
            holder.itemView.setOnClickListener(new SortItemClickListener(this, position));

        }

        public class ProductSortViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            ImageView checkView;

            public ProductSortViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.title);
                checkView = itemView.findViewById(R.id.item_check);
            }
        }
    }

    /**
     * Add product to cart click Listener
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * True for the add-to-cart icon, false for the quantity plus; false skips the options
         * dialog and may send an update instead of an add.
         */
        boolean isAddMode;
        /**
         * Cart quantity at bind time; only quantity-plus listeners get it.
         */
        private int savedQuantity;

        public AddToCartClickListener(boolean isAddMode) {
            this.isAddMode = isAddMode;
        }

        public void setSavedQuantity(int savedQuantity) {
            this.savedQuantity = savedQuantity;
        }

        @Override
        public void onClick(View view) {
            // Get selected item position
            Integer currentPosition = (Integer) view.getTag();
            if (currentPosition != null) {
                if (ConnectivityChecker.isConnected()) {
                    if (products != null && products.size() > 0) {
                        // Add item to Cart and calculate its local promotions
                        ProductModel product = products.get(currentPosition);
                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                        boolean showOptionsDialog = true;
                        String selectedOptions = "";
                        // Lists the first variant's options as lines of name : value, pairing them
                        // with the product's option names by index. Example: \nSize : M\nColor :
                        // Red.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant v = product.getVariantList().get(0);
                            ArrayList options = product.getOptionList();
                            ArrayList selected = v.getOptionList();
                            if (selected != null && options != null && selected.size() > 0 && options.size() > 0) {
                                for (int index = 0; index < selected.size(); index++) {
                                    selectedOptions = selectedOptions + "\n" +
                                            ((ProductOptions) options.get(index)).getName() + " : " + ((ProductOptions) selected.get(index)).getName();
                                }
                            }
                        }
                        if (!isAddMode)
                            selectedOptions = getResources().getString(R.string.default_title_value);
                        // variant_options_display_type: hide_single_variant hides the dialog below
                        // two variants, hide always hides it, hide_listed_options shows it only if
                        // some product option is not in option_list. Example: option_list [Size]
                        // with options Size and Color shows it, as Color is not listed. Any config
                        // error shows the dialog.
                        if (AppSession.variantConfig != null) {
                            try {
                                switch (AppSession.variantConfig.getString("variant_options_display_type")) {
                                    case "hide_single_variant":
                                        if (!(product.getVariantList() != null && product.getVariantList().size() >= 2)) {
                                            showOptionsDialog = false;
                                        }
                                        break;
                                    case "hide":
                                        showOptionsDialog = false;
                                        break;
                                    case "hide_listed_options":
                                        if (!AppSession.variantConfig.isNull("option_list")) {
                                            JSONArray options = AppSession.variantConfig.getJSONArray("option_list");
                                            if (options.length() > 0) {
                                                // Show the dialog only if the product has an option that is not listed
                                                boolean showProductOptions = false;
                                                ArrayList<ProductOptions> productOptions = product.getOptionList();
                                                if (productOptions != null && productOptions.size() > 0) {
                                                    for (int mainLoop = 0; mainLoop < productOptions.size(); mainLoop++) {
                                                        boolean isListed = false;
                                                        for (int subLoop = 0; subLoop < options.length(); subLoop++) {
                                                            if (options.getString(subLoop).equals(productOptions.get(mainLoop).getName())) {
                                                                isListed = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isListed) {
                                                            showProductOptions = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                showOptionsDialog = showProductOptions;
                                            }
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                showOptionsDialog = true;
                            }
                        }
                        // Direct path: one unit of the first variant, with product_position for
                        // handleCartResponse. In quantity mode with units already in the cart, the
                        // tag becomes update, as the comment on the quantity row traces.
                        if (selectedOptions.contains(getResources().getString(R.string.default_title_value)) || !showOptionsDialog) {
                            cartProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                            cartProgressDialog.show();
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(product);
                            cartItem.setQuantity(1);
                            cartItem.setVariantIndex(0);
                            cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.add));
                            if (!isAddMode && savedQuantity > 0) {
                                cartItem.setQuantity(savedQuantity);
                                data.putString("TAG", getString(R.string.tag_update));
                                data.putInt("ID", savedQuantity + 1);
                            }
                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            data.putParcelable(getString(R.string.cart_item), cartItem);
                            if (TextUtils.isEmpty(sourcePage))
                                data.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                            else data.putString("SOURCE PAGE", sourcePage);
                            if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details()))
                                data.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                            data.putInt("product_position", currentPosition);
                            sendRequest(9, data);
                        } else {
                            // Out of stock only shows a message. Missing details are fetched, and
                            // AddToCartCallback replays this click with them; the options dialog
                            // below shows once the details are there and the product has options.
                            if (product.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else if (!product.isAllDetailsAvailable()) {
                                pleaseWaitDialog.show();
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = promoApiList;
                                appConfigManager.fetchProductDetails(getApplicationContext(), product, configModel,
                                        getString(R.string.tag_analytics_plp), new AddToCartCallback(this, product, currentPosition));
                            } else {
                                product.setIsAllDetailsAvailable(true);
                            }
                            if (product != null && product.isAllDetailsAvailable()) {
                                if (cartProgressDialog.isShowing()) cartProgressDialog.dismiss();
                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                    ProductOptionsDialog dialog = new ProductOptionsDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    bundle.putParcelable("TAG", product);
                                    dialog.setArguments(bundle);
                                    dialog.show(getSupportFragmentManager(), dialog.getTag());
                                }
                            }
                        }
                    }
                } else {
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            }
        }
    }

    /**
     * Attach onclick listener view A.K.A Sort button
     */
    class SortClickListener implements View.OnClickListener {
        private SortClickListener() {
        }

        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("PLPg-SortOnClickListener-onClick");
            // Show sort options only when sort items and products are available
            if (sortItems.size() > 0 && products != null && products.size() > 0) {

                String sortLayoutType = preferences.getString("sorting_layout_id", "");
                if (!TextUtils.isEmpty(sortLayoutType) && sortLayoutType.equalsIgnoreCase("version_1"))
                    showSortDialog();
                else {
                    sortBottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(ProductActivity.this);
                    sortBottomSheet.getWindow().setWindowAnimations(R.style.BottomSheetAnimation);
                    View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_sort, null);
                    RecyclerView recyclerView = sheetView.findViewById(R.id.sort_options_recycler);
                    sortBottomSheet.setContentView(sheetView);
                    sortBottomSheet.setOnShowListener(new SortShowListener(this));
                    ArrayList<String> tempOptions = new ArrayList<>();
                    for (int index = 0; index < sortItems.size(); index++) {
                        tempOptions.add(sortItems.get(index).getName());
                    }
                    recyclerView.setLayoutManager(new LinearLayoutManager(ProductActivity.this, RecyclerView.VERTICAL, false));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(new ProductSortAdapter(tempOptions));
                    sortBottomSheet.show();
                }
            }
        }
    }
    /**
     * Spans of the two-column grid: the spacer header and the footer take the whole row, products
     * and promos as getGridSpanSize says.
     */
    class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        GridSpanSizeLookup(ProductActivity activity) {
        }

        @Override
        public int getSpanSize(int position) {
            // Before the first products the adapter is null, and every row is sized by
            // getGridSpanSize alone.
            if (productAdapter != null && (productAdapter.isHeaderPosition(position) || productAdapter.isFooterPosition(position))) {
                return 2;
            }
            return getGridSpanSize(position);
        }
    }

    /** Scrolling down to the grid's last row loads the next page, when there is one and no load runs. */
    class LoadMoreScrollCallback implements HideOnScrollListener.ScrollCallback {
        LoadMoreScrollCallback(ProductActivity activity) {
        }

        @Override
        public void onScrolledToEnd() {
            // Needs no load running, more pages, a cursor from an earlier page and a connection;
            // the footer spinner shows while the page loads.
            if (!isLoading && !productsEnd && !TextUtils.isEmpty(currentPage) && ConnectivityChecker.isConnected()) {
                footerProgress.setVisibility(View.VISIBLE);
                loadProducts();
            }
        }
    }

    /** Loads the list again after the error, once there is a connection. */
    class RetryClickListener implements View.OnClickListener {
        RetryClickListener(ProductActivity activity) {
        }

        @Override
        public void onClick(View view) {
            // Offline, only a message shows and the empty state stays.
            if (ConnectivityChecker.isConnected()) {
                emptyStateLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                loadProducts();
            } else {
                showMessage(getString(R.string.check_internet));
            }
        }
    }

    /** The cart action: opens the cart feature. */
    static class CartClickListener extends MainActivityContainer.CartMenuClickListener {
        CartClickListener(ProductActivity activity) {
            super(activity);
        }
    }

    /** A sort option chosen: the list loads again from its first page in that order. */
    class SortDialogClickListener implements android.content.DialogInterface.OnClickListener {
        private final CharSequence[] labels;

        SortDialogClickListener(ProductActivity activity, CharSequence[] labels) {
            this.labels = labels;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            selectedSortIndex = which;
            sortOrder = sortItems.get(which).getSort_by();
            trackSortSelected(labels[which].toString());
            updateSortButtonColor();
            resetProductList();
            loadProducts();
            dialog.dismiss();
        }
    }

    /** A row of the sort sheet tapped: as the dialog's choice. */
    class SortItemClickListener implements View.OnClickListener {
        private final ProductSortAdapter adapter;
        private final int position;

        SortItemClickListener(ProductSortAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Labels come from the adapter's items, built from sortItems in order, and the sheet
            // is passed as the dialog that gets dismissed.
            new SortDialogClickListener(ProductActivity.this, adapter.items.toArray(new CharSequence[0])).onClick(sortBottomSheet, position);
        }
    }

    /** Opens the sort sheet at its full height. */
    class SortShowListener implements android.content.DialogInterface.OnShowListener {
        SortShowListener(SortClickListener listener) {
        }

        @Override
        public void onShow(android.content.DialogInterface dialog) {
            // The sheet view is looked up after showing; when it is missing, the sheet keeps its
            // default state.
            View sheet = sortBottomSheet.findViewById(R.id.design_bottom_sheet);
            if (sheet != null) {
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /** A page of products (filtered, or of the collection) joins the list; an error shows. */
    class ProductPageObserver implements Observer<ProductPage> {
        ProductPageObserver(ProductActivity activity) {
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(ProductPage page) {
            // Title, products, end flag and next cursor go to handleProductsLoaded as a success.
            handleProductsLoaded(true, page.title, page.products, page.end, page.nextCursor);
        }

        @Override
        public void onError(Throwable e) {
            LogUtil.log("ProductActivity", "products not loaded: " + e.getMessage());
            // Keeps productsEnd and currentPage as they are, so a later scroll or retry asks for
            // the same page again.
            handleProductsLoaded(false, getString(R.string.base_url_failure), null, productsEnd, currentPage);
        }

        @Override
        public void onComplete() {
        }
    }

    /** The collection's products by its handle; the category learns the collection's id. */
    class CategoryProductsCallback extends ProductPageObserver {
        private final CategoryModel category;

        CategoryProductsCallback(ProductActivity activity, CategoryModel category) {
            super(activity);
            this.category = category;
        }

        @Override
        public void onNext(ProductPage page) {
            // The id is stored before the page is handled, so requestProducts takes the id branch
            // for later pages.
            category.setCategory_id(page.collectionId);
            categoryId = page.collectionId;
            super.onNext(page);
        }
    }

    /** The collection's products by its id. */
    class TagProductsCallback extends ProductPageObserver {
        TagProductsCallback(ProductActivity activity) {
            super(activity);
        }
    }

    /** The product config: the reviews the cards show. */
    class ProductConfigCallback extends DisposableObserver<ConfigModel> {
        ProductConfigCallback(ProductActivity activity) {
        }

        @Override
        public void onNext(ConfigModel config) {
            // object1 holds the product config JSON; each card reads it for ratings the next time
            // it binds.
            productConfigJson = (JSONObject) config.object1;
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    /** The filter integration the filtered products come from. */
    class PlpConfigCallback implements Observer<ConfigModel> {
        PlpConfigCallback(ProductActivity activity) {
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Kept in disposables, so resetProductList cancels it while it runs.
            disposables.add(d);
        }

        @Override
        public void onNext(ConfigModel config) {
            // object1 holds the integration; an error leaves integrations null.
            integrations = (IntegrationsModel) config.object1;
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    /** A category of the strip chosen: its products load from the first page, without filters. */
    class CategoryStripClickCallback implements CategoryStripAdapter.OnCategoryClickListener {
        CategoryStripClickCallback(ProductActivity activity) {
        }

        @Override
        public void onCategoryClick(int position, CategoryModel selected) {
            category = selected;
            categoryId = selected.getCategory_id();
            selectedCategoryIndex = position;
            title = selected.getCategory_name();
            setScreenTitle(title);
            filtersApplied = false;
            filterList = null;
            updateFilterButtonColor();
            emptyStateLayout.setVisibility(View.GONE);
            if (productAdapter != null) {
                resetProductList();
            }
            loadProducts();
        }
    }

    /** The synced cart: the dialog closes, the badge and the cards show it. */
    class CartRefreshCallback implements Observer<String> {
        private final ProgressDialog dialog;

        CartRefreshCallback(ProductActivity activity, ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(String cart) {
        }

        @Override
        public void onError(Throwable e) {
            // Errors close the dialog the same way, so it does not stay up.
            onComplete();
        }

        @Override
        public void onComplete() {
            // Closes the dialog, updates the badge and redraws the cards so they show the synced
            // quantities.
            dialog.dismiss();
            updateCartBadge();
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    /** A card's image loaded, or the placeholder in its place. */
    class ProductImageCallback implements Callback {
        final ProgressBar loader;
        final Picasso picasso;
        final ImageInfo imageInfo;
        final int width, height;
        final ImageView view;
        final boolean isGrid;

        ProductImageCallback(ProductActivity activity, ProgressBar loader, Picasso picasso, ImageInfo imageInfo, int width, int height, ImageView view, boolean isGrid) {
            this.loader = loader;
            this.picasso = picasso;
            this.imageInfo = imageInfo;
            this.width = width;
            this.height = height;
            this.view = view;
            this.isGrid = isGrid;
        }

        @Override
        public void onSuccess() {
            if (loader != null) loader.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            // Failure shows the placeholder, with a grey background in the list, and then hides
            // the loader through onSuccess.
            if (!isGrid) {
                view.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            view.setImageResource(R.drawable.icon_product_no_image);
            onSuccess();
        }
    }

    /** A full-width image by its sized URL; when that fails, the image's own URL. */
    class ProductImageQueryCallback extends ProductImageCallback {
        ProductImageQueryCallback(ProductActivity activity, ProgressBar loader, Picasso picasso, ImageInfo imageInfo, int width, int height, ImageView view, boolean isGrid) {
            super(activity, loader, picasso, imageInfo, width, height, view, isGrid);
        }

        @Override
        public void onError() {
            // Retries with the image's plain src at the same size; a second failure ends in the
            // plain callback's placeholder.
            picasso.load(imageInfo.getSrc()).resize(width, height).into(view, new ProductImageCallback(ProductActivity.this, loader, picasso, imageInfo, width, height, view, isGrid));
        }
    }

    /** A sticker's image loaded or not: its progress goes. */
    class StickerLoadCallback implements Callback {
        private final ProgressBar progress;

        StickerLoadCallback(ProductActivity activity, ImageView icon, ProgressBar progress) {
            this.progress = progress;
        }

        @Override
        public void onSuccess() {
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            // Progress hides on failure too, leaving the icon as it was.
            progress.setVisibility(View.GONE);
        }
    }

    /** Taps on the quantity row stay there (they don't open the product). */
    class ActionsClickListener implements View.OnClickListener {
        ActionsClickListener(ProductGridAdapter adapter) {
        }

        /**
         * Consumes the tap without any action.
         */
        @Override
        public void onClick(View view) {
        }
    }

    /** A tap on the card's quantity: the user picks how many the cart holds (0 removes the line). */
    class QuantityClickListener implements View.OnClickListener {
        final TextView label;
        int productIndex;
        final int savedQuantity;

        QuantityClickListener(ProductGridAdapter adapter, TextView label, int productIndex, int savedQuantity) {
            this.label = label;
            this.productIndex = productIndex;
            this.savedQuantity = savedQuantity;
        }

        @Override
        public void onClick(View view) {
            String[] quantities = new String[11];
            for (int i = 0; i < quantities.length; i++) {
                quantities[i] = String.valueOf(i);
            }
            new AlertDialog.Builder(ProductActivity.this).setItems(quantities, (dialog, which) -> sendQuantity(savedQuantity, which)).show();
        }

        /** Asks the service to set the product's cart quantity: add, update, or delete at 0. */
        void sendQuantity(int inCart, int quantity) {
            // Nothing is sent for a negative quantity or for the quantity already in the cart.
            // Tags: delete for 0, add when the cart had none, update otherwise. Example: 2 in the
            // cart and 5 picked sends update with ID 5; 0 in the cart and 3 picked sends add with
            // ID 3. Here ID is the new quantity.
            if (quantity < 0 || quantity == inCart) {
                return;
            }
            ProductModel product = products.get(productIndex);
            ShoppingCartItem cartItem = new ShoppingCartItem();
            cartItem.setProduct(product);
            cartItem.setQuantity(quantity);
            cartItem.setVariantIndex(0);
            cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
            Bundle data = new Bundle();
            data.putString("TAG", getString(quantity == 0 ? R.string.delete : inCart == 0 ? R.string.add : R.string.tag_update));
            data.putInt("ID", quantity);
            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            data.putParcelable(getString(R.string.cart_item), cartItem);
            // product_position is the product index; handleCartResponse turns it into the adapter
            // position.
            data.putInt("product_position", productIndex);
            cartProgressDialog.setMessage(getString(R.string.please_wait));
            cartProgressDialog.show();
            sendRequest(9, data);
        }
    }

    /** The card's minus: one less of the product in the cart. */
    class DecrementClickListener extends QuantityClickListener {
        DecrementClickListener(ProductGridAdapter adapter, TextView label) {
            super(adapter, label, 0, 0);
        }

        @Override
        public void onClick(View view) {
            // Reads the index from the minus view's tag and the count from the label. Example:
            // label 3 sends update to 2; label 1 sends delete; label 0 gives -1 and nothing is
            // sent.
            productIndex = (Integer) view.getTag();
            int inCart = Integer.parseInt(label.getText().toString());
            sendQuantity(inCart, inCart - 1);
        }
    }

    /** A card tapped: the product's details. */
    class ProductClickListener implements View.OnClickListener {
        private final ProductModel product;

        ProductClickListener(ProductGridAdapter adapter, ProductModel product) {
            this.product = product;
        }

        @Override
        public void onClick(View view) {
            // Opens the details screen with the product and the source page, falling back to the
            // category tag when the source is empty.
            Intent intent = new Intent(ProductActivity.this, ProductDetailsActivity.class);
            intent.putExtra("TAG", product);
            intent.putExtra("SOURCE PAGE", TextUtils.isEmpty(sourcePage) ? getString(R.string.tag_analytics_category) : sourcePage);
            startActivity(intent);
            overridePendingTransition(2130772027, 2130772026);
        }
    }

    /** A product's details fetched for adding it to the cart: the add goes on with them. */
    class AddToCartCallback implements Observer<ProductModel> {
        private final AddToCartClickListener listener;
        private final Integer productIndex;

        AddToCartCallback(AddToCartClickListener listener, ProductModel product, Integer productIndex) {
            this.listener = listener;
            this.productIndex = productIndex;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(ProductModel details) {
            // Swaps the fetched details into the list at the same index, then replays the click
            // with a new view tagged with that index, so the listener now finds the details
            // available.
            pleaseWaitDialog.dismiss();
            products.set(productIndex, details);
            View card = new View(ProductActivity.this);
            card.setTag(productIndex);
            listener.onClick(card);
        }

        @Override
        public void onError(Throwable e) {
            pleaseWaitDialog.dismiss();
            // Failure closes the wait dialog and shows the base URL failure message; the cart is
            // untouched.
            showMessage(getString(R.string.base_url_failure));
        }

        @Override
        public void onComplete() {
        }
    }
}
