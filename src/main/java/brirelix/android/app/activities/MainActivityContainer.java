/*
 * Hosts one fragment, picked by a container id read from the "feature_details" JSON extra.
 * onCreate parses the intent extras into fields. onStart then passes createFragment's result to
 * showFragment, except for the images-list container, which is shown from onServiceConnected.
 * showFragment builds the argument bundle, replaces the content view and records currentFragment.
 * onResume, passDataToFragment and onPrepareOptionsMenu all read that field. A local broadcast
 * receiver is registered in onCreate and unregistered in onDestroy; on each cart update it
 * invalidates the menu so the cart count is recomputed.
 */
package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

import privaza.android.baselib.interfaces.ActionListener;
import privaza.android.baselib.interfaces.ResultListener;
import privaza.android.baselib.model.CustomerImageModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.LogUtil;
import privaza.android.baselib.utils.BaseManager;

import brirelix.android.app.R;
import brirelix.android.app.fragments.AddressFormFragment;
import brirelix.android.app.fragments.AddressFragment;
import brirelix.android.app.fragments.BannerFragment;
import brirelix.android.app.fragments.CartFragment;
import brirelix.android.app.fragments.CartFragment2;
import brirelix.android.app.fragments.CartSummaryFragment;
import brirelix.android.app.fragments.CategoriesFragment;
import brirelix.android.app.fragments.CategoryFragment;
import brirelix.android.app.fragments.CategoryListFragment;
import brirelix.android.app.fragments.CheckoutFragment;
import brirelix.android.app.fragments.ContentFragment;
import brirelix.android.app.fragments.DefaultFragment;
import brirelix.android.app.fragments.EditProfileFragment;
import brirelix.android.app.fragments.FavoritesFragment;
import brirelix.android.app.fragments.FeatureFragment;
import brirelix.android.app.fragments.HomeFragment;
import brirelix.android.app.fragments.ImagesListFragment;
import brirelix.android.app.fragments.ItemListFragment;
import brirelix.android.app.fragments.LiveFragment;
import brirelix.android.app.fragments.MyOrdersFragment;
import brirelix.android.app.fragments.ProfileFragment;
import brirelix.android.app.fragments.SearchResultFragment;
import brirelix.android.app.fragments.SettingsFragment;
import brirelix.android.app.fragments.web.WebFragment;
import brirelix.android.app.helpers.AppConfigManager;
import brirelix.android.app.helpers.FeatureCallback;

/**
 * Several of the callback methods implemented here have empty bodies, so those callbacks are
 * accepted and ignored.
 */
public class MainActivityContainer extends BaseActivity implements View.OnClickListener, FeatureCallback, ActionListener, ResultListener{

    /**
     * Set in onCreate from the AppConfigManager singleton. createFragment uses it to build profile
     * fragments, and showFragment uses it for the app details argument.
     */
    private AppConfigManager appConfig;
    /**
     * The fragment last committed by showFragment, null until then. createFragment checks its type
     * so it can hand back this same instance instead of building a new one of that type.
     */
    Fragment currentFragment;
    protected FragmentManager fragmentManager;
    /**
     * Read from the "payment_amount" float extra, which defaults to 0 when absent, and forwarded
     * to the fragment arguments.
     */
    float paymentAmount;
    private String orderId;
    private String unUsedMessage = "";
    private String cartId = "";
    private String customerId = "";

    ArrayList<CustomerImageModel> customerImages;
    BaseManager baseManager;
    /**
     * Starts empty. onCreate sets it from feature_details, and createFragment overwrites it with
     * its argument. While it is empty, updateLiveStreamBanner returns early and
     * onPrepareOptionsMenu changes nothing, and the string comparisons in onStart do not fail on
     * null.
     */
    private String containerId = "";

    private PaymentOptionsModel paymentOptions;
    private boolean isFromBuyNow = false;
    /**
     * Stays true in this class and is passed to fragments as "is_MainActivityContainer".
     */
    private boolean isMainContainer = true;

    private boolean isSubcategory = false;
    /**
     * The optional "TAG" bundle from the intent. For the category container showFragment adds keys
     * to it; for other containers, except "1", the fragment gets a fresh bundle instead.
     */
    private Bundle tagBundle = null;
    /**
     * Filled from feature_details by createFragment or showFragment, and forwarded to search, web
     * and category fragments.
     */
    private String appFeatureId = "";
    private JSONObject featureDetails;
    /**
     * Assigned only in onServiceConnected from the "position" extra. Only values above 0 are put
     * into the fragment arguments.
     */
    private int position = 0;
    /**
     * Read from feature_details in onCreate and checked by showFragment for the category
     * container. createFragment declares its own local with the same name, so its lookups leave
     * this field as it is.
     */
    private String layoutId = "";
    private String categoryPath = "";
    private boolean isFavourite = false;
    private String sourcePage;
    private String response;
    private boolean isDeeplink = false;
    /**
     * Cleared when the feature name is blank. Deeplinked search and web fragments then receive
     * "is_title" false.
     */
    private boolean isTitle = true;
    private String searchKey = "";

    /**
     * Maps a container id to a fragment. For the category, "2", "5" and "8" containers the layout
     * comes from AnalyticsTracker: by app_feature_id when feature_details has one, otherwise by a
     * config string. Any lookup exception is swallowed, which leaves the local layoutId empty so
     * the default fragment for that container is used. Several cases return currentFragment when
     * it already has the target type. An unknown id returns null, which showFragment logs.
     */
    private Fragment createFragment(String containerId) {

        LogUtil.log("appdebug", "container_id " + containerId);

        // Stored first, so the menu, banner and showFragment logic see the id of the fragment
        // being built.
        this.containerId = containerId;

        Fragment fragment = null;
        String layoutId = "";
        switch (containerId) {

            case "CONTAINER_CATEGORY":

                // If featureDetails is null or the feature record has no layout_id, the exception
                // lands in the empty catch and layoutId stays "".
                try{
                    if(featureDetails.has("app_feature_id")){
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureTracking = AnalyticsTracker.getFeatureById(appFeatureId);
                        layoutId = featureTracking.getString("layout_id");

                    }else {
                        JSONObject featureTracking = AnalyticsTracker.getFeatureByConfig(getString(R.string.config_shop_categories));
                        layoutId = featureTracking.getString("layout_id");
                    }
                }catch (Exception e){}

                // category_4 gives CategoriesFragment. category_2 or category_3 gives
                // CategoryListFragment, with category_3 compared case-sensitively. Anything else,
                // including "" after a failed lookup, gives a new CategoryFragment on every call.
                if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4))) {
                        if (!(currentFragment instanceof CategoriesFragment)) {
                            fragment = new CategoriesFragment();
                        } else return currentFragment;
                    } else if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_2))||layoutId.equals(getString(R.string.layout_id_category_3))) {
                        if (!(currentFragment instanceof CategoryListFragment)) {
                            fragment = new CategoryListFragment();
                        } else return currentFragment;
                    } else {
                        fragment = new CategoryFragment();
                    }

                break;

            case "CONTAINER_SETTINGS":
                fragment = new SettingsFragment();
                 break;

            // The "1" container keeps an existing DefaultFragment rather than building another.
            case "1":
                if(!(currentFragment instanceof DefaultFragment)) {
                    fragment = new DefaultFragment();
                }else{
                    return currentFragment;
                }
                 break;

            case "2":
                try{
                    if(featureDetails.has("app_feature_id")){
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureTracking = AnalyticsTracker.getFeatureById(appFeatureId);
                        layoutId = featureTracking.getString("layout_id");

                    }else {
                        JSONObject featureTracking = AnalyticsTracker.getFeatureByConfig(getString(R.string.config_shop_cart));
                        layoutId = featureTracking.getString("layout_id");
                    }
                }catch (Exception e){}

                // Only an exact match with layout_id_cart_2 gives CartFragment. Any other value,
                // including "" after a failed lookup, gives CartFragment2.
                if (layoutId.equals(getString(R.string.layout_id_cart_2))) {
                    if (!(currentFragment instanceof CartFragment)) {
                        fragment = new CartFragment();
                    } else {
                        return currentFragment;
                    }

                }else{
                    if (!(currentFragment instanceof CartFragment2)) {
                        fragment = new CartFragment2();
                    } else {
                        return currentFragment;
                    }

                }

                 break;

            case "3":
                fragment = new ContentFragment();
                break;

            case "4":
                // Invalidating the menu makes onPrepareOptionsMenu run its "4" branch, which shows
                // and wires the cart action.
                invalidateOptionsMenu();
                fragment = new WebFragment();
                 break;

            case "5":

                // The profile fragment is built by AppConfigManager from the feature record. If
                // the lookup throws, fragment stays null and showFragment only logs an error.
                try{
                    if(featureDetails.has("app_feature_id")){
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureTracking = AnalyticsTracker.getFeatureById(appFeatureId);
                        fragment = appConfig.createProfileFragment(getApplicationContext(),featureTracking);

                    }else {
                        JSONObject featureTracking = AnalyticsTracker.getFeatureByConfig(getString(R.string.config_shop_profile));
                        fragment = appConfig.createProfileFragment(getApplicationContext(),featureTracking);
                    }
                }catch (Exception e){}

                break;

            case "6":
                fragment = new FavoritesFragment();
                break;

            case "7":
                fragment = new ItemListFragment();
                break;

            case "8":
                try{
                    if(featureDetails.has("app_feature_id")){
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureTracking = AnalyticsTracker.getFeatureById(appFeatureId);
                        layoutId = featureTracking.getString("layout_id");

                    }else {
                        JSONObject featureTracking = AnalyticsTracker.getFeatureByConfig(getString(R.string.config_shop_home));
                        layoutId = featureTracking.getString("layout_id");
                    }
                }catch (Exception e){}

                // home_2 gives HomeFragment, home_4 gives BannerFragment, and anything else gives
                // FeatureFragment. There is no reuse check here, so each call builds a new home
                // fragment.
                if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_home_2))){
                    fragment = new HomeFragment();
                }else if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_home_4))){
                    fragment = new BannerFragment();
                }
                else {
                    fragment = new FeatureFragment();
                }

              return fragment;

            case "31":
                 fragment = new CheckoutFragment();
                 break;

            case "CONTAINER_SEARCH":
                if (!(currentFragment instanceof SearchResultFragment)) {
                    fragment = new SearchResultFragment();
                } else {
                    return currentFragment;
                }
                break;

            case "CONTAINER_MY_ORDERS":
                if (!(currentFragment instanceof MyOrdersFragment)) {
                    fragment = new MyOrdersFragment();
                } else return currentFragment;
                break;

            case "CONTAINER_IMAGES_GRID":
                fragment = new LiveFragment();
                break;

            // "6" and CONTAINER_WISHLIST both build a new FavoritesFragment on each call.
            case "CONTAINER_WISHLIST":
                fragment = new FavoritesFragment();
                break;
            case "CONTAINER_IMAGES_LIST":
                fragment = new ImagesListFragment();
                break;

            case "edit_profile_info":
                 fragment = new EditProfileFragment();
                 break;
        }
        return fragment;
    }

    /**
     * Called from onResume. Asks cart, profile, address and favorites fragments to reload. For the
     * three cart types it also shows the cart container and hides the toolbar cart icon. Other
     * fragment types are left untouched, and exceptions are sent to ErrorReportTask.
     */
    final void refreshCurrentFragment(){

        try{
            if(currentFragment != null) {
                if (currentFragment instanceof CartFragment2) {
                    ((CartFragment2) currentFragment).refreshCart();
                    // Passing the cart config name makes setCartVisibility hide the mm_cart icon,
                    // because this screen already is the cart.
                    setCartVisibility(true, getString(R.string.config_shop_cart));

                } else if (currentFragment instanceof CartFragment) {
                    ((CartFragment) currentFragment).refreshCart();
                    setCartVisibility(true, getString(R.string.config_shop_cart));

                }  else if (currentFragment instanceof CartSummaryFragment) {
                    ((CartSummaryFragment) currentFragment).refreshCart();
                    setCartVisibility(true, getString(R.string.config_shop_cart));

                } else if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) currentFragment).refresh();

                } else if (currentFragment instanceof AddressFragment) {
                    ((AddressFragment) currentFragment).refresh();

                } else if (currentFragment instanceof FavoritesFragment) {
                    ((FavoritesFragment) currentFragment).refresh();
                }
            }
        } catch (Exception e){
            new ErrorReportTask(this,
                    e,
                    ErrorConstants.TYPE,
                    ErrorConstants.MESSAGE,
                    MainActivityContainer.class.getSimpleName()).execute();
        }
    }

    /**
     * Reads the live-streaming JSON stored in preferences under "livestreaming" plus the
     * integrations string. The banner shows when status is "in_progress" or "scheduled". Otherwise
     * it shows only while live_sale_end_time, in epoch seconds, is later than now. For example,
     * end 1000 with now 999 shows it, and now 1000 hides it.
     */
    @Override
    protected void updateLiveStreamBanner(){
        try{
            // Skipped before any fragment id is known and on the "1" container.
            if(TextUtils.isEmpty(containerId) || containerId.equalsIgnoreCase("1")){
                return;
            }

            JSONObject liveStreamingDetails = new JSONObject(preferences.getString("livestreaming"+getString(R.string.integrations), ""));
            String status = liveStreamingDetails.has("status") ? liveStreamingDetails.getString("status") : "";
            boolean showTopBanner = false;

            // && binds tighter than ||, so this reads: status empty, or status neither
            // "in_progress" nor "scheduled".
            if (TextUtils.isEmpty(status) || !status.equalsIgnoreCase("in_progress") && !status.equalsIgnoreCase("scheduled")){
                if (liveStreamingDetails.has("live_sale_end_time")) {
                    // The GMT zone does not change getTimeInMillis, which is epoch-based. Dividing
                    // by 1000 gives seconds, to match live_sale_end_time.
                    long systemTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000L;
                    long liveSaleEndTime = liveStreamingDetails.getLong("live_sale_end_time");
                    showTopBanner = liveSaleEndTime > systemTime;
                }
            }else {
                showTopBanner = true;
            }

            RelativeLayout top_banner = (RelativeLayout) findViewById(R.id.asl_streaming_banner);

            if (showTopBanner) {
                // If the details are absent or not JSON, this throws before the banner is
                // made visible, so nothing is shown.
                JSONObject posObject = new JSONObject(preferences.getString("livestreaming"+getString(R.string.integrations), ""));
                top_banner.setVisibility(View.VISIBLE);
                RelativeLayout live = (RelativeLayout)findViewById(R.id.btn_activitiy_live);
                live.setVisibility(View.VISIBLE);
                live.bringToFront();

                // Tapping the live button opens LiveStreamingActivity.
                live.setOnClickListener(new LiveStreamClickListener(this));
                // "bottom-left" and "bottom-right" anchor the banner to that bottom corner by
                // adding rules to its existing layout params. Any other value, or no position,
                // leaves the layout as it was.
                if (posObject.has("position")) {
                    String position = posObject.getString("position");

                    switch (position){
                        case "bottom-left":
                            top_banner.setGravity(Gravity.START);
                            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) top_banner.getLayoutParams();
                            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            top_banner.setLayoutParams(params1);
                            break;

                        case "bottom-right":
                            top_banner.setGravity(Gravity.END);
                            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) top_banner.getLayoutParams();
                            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            top_banner.setLayoutParams(params2);
                            break;
                    }
                }
            } else {
                top_banner.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows AddressFormFragment as a dialog with source_screen "user_profile_page".
     * handleProfileAction calls it for all four of its profile action types.
     */
    public void showUserProfileDialog() {
        AddressFormFragment addressFormFragment = new AddressFormFragment();

        Bundle params = new Bundle();
        params.putString("source_screen", "user_profile_page");

        addressFormFragment.setArguments(params);
        // A fragment that has not been added yet has a null tag, so the dialog is shown without
        // one.
        addressFormFragment.show(getSupportFragmentManager(), addressFormFragment.getTag());
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, so the caller gets RESULT_OK.
        // Fragments are replaced without a back stack, so back closes the activity.
        setResult(Activity.RESULT_OK,new Intent());
        super.onBackPressed();
        // Applies the slide-top animation to the closing transition that super started.
        overridePendingTransition(R.anim.slide_top_in, R.anim.slide_top_out);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It keeps a strong reference to this
     * activity until it is unregistered.
     */
    private BroadcastReceiver cartUpdateReceiver = new CartUpdateReceiver(this);

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        // Only parses the intent here. The fragment is created and shown in onStart, or in
        // onServiceConnected for the images-list container.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mainmenu_type_six);

        Intent data = getIntent();

        if (data != null && data.hasExtra(getString(R.string.tag_is_from_buy_now))){
            isFromBuyNow = data.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }

        LogUtil.log( "is_from_buy_now", MainActivityContainer.class.getSimpleName() + " "+ String.valueOf( isFromBuyNow));


        if (data != null && data.hasExtra(getString(R.string.tag_payment_model))) {
            paymentOptions = data.getParcelableExtra(getString(R.string.tag_payment_model));
            LogUtil.log("payment_model", "Mode " + paymentOptions.getName());
        } else
            LogUtil.log("payment_model", "Mode Not Received");

        appConfig = AppConfigManager.getInstance();
        // Defaults to 0 when the extra is absent.
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        orderId = getIntent().getStringExtra("orderId");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.floatingLiveButton);
        RelativeLayout streaming_embed = (RelativeLayout) findViewById(R.id.btn_activitiy_live);
        // Both live controls start hidden. updateLiveStreamBanner shows the embed when a stream
        // applies.
        fab.setVisibility(View.GONE);
        streaming_embed.setVisibility(View.GONE);
        baseManager = BaseManager.getInstance(this);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = getIntent().getExtras();
                // If extras or feature_details is missing, the exception skips the rest of this
                // block, including the receiver registration, and containerId stays "".
                String jsonStr = bundle.getString("feature_details");
                featureDetails = new JSONObject(jsonStr);
                // container_id is required; getString throws when it is absent.
                containerId = featureDetails.getString("container_id");

                if (featureDetails.has("favourite"))
                    isFavourite = featureDetails.getBoolean("favourite");

                if (featureDetails.has("is_deeplink"))
                    isDeeplink = featureDetails.getBoolean("is_deeplink");

                if(featureDetails.has("search_key"))
                    searchKey = featureDetails.getString("search_key");

                if (featureDetails.has("isSubcategory"))
                    isSubcategory = featureDetails.getBoolean("isSubcategory");

                if (featureDetails.has("path"))
                    categoryPath = featureDetails.getString("path");

                if (featureDetails.has("layout_id"))
                    layoutId = featureDetails.getString("layout_id");

                if (intent.hasExtra("TAG")) {
                    tagBundle = getIntent().getBundleExtra("TAG");
                }

                if (intent.hasExtra("SOURCE PAGE")) {
                    sourcePage = getIntent().getStringExtra("SOURCE PAGE");
                }

                if (intent.hasExtra("response_data")) {
                    response = getIntent().getStringExtra("response_data");
                }

            }

            /* for handling cart badge update */
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
        } catch (Exception e){
            new ErrorReportTask(this,
                    e,
                    ErrorConstants.TYPE,
                    ErrorConstants.MESSAGE,
                    MainActivityContainer.class.getSimpleName()).execute();
        }


    }

    /**
     * Unregistering a receiver that registration skipped throws, and the empty catch absorbs that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        }catch (Exception e){}
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart runs before this, so currentFragment is normally the fragment that onStart just
        // committed.
        refreshCurrentFragment();
    }

    /**
     * Each start rebuilds the fragment. Types with a reuse check keep the current instance; the
     * others are replaced with a new one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // When launched from the splash screen, the cart container is hidden.
        if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
            cartContainer.setVisibility(View.GONE);
        }
        // The images-list container is shown from onServiceConnected instead.
        if (!containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
            showFragment(createFragment(containerId), featureDetails, tagBundle, position);
        }
    }

    /**
     * Builds the fragment arguments, commits a replace into asHomeMainContent and records the
     * fragment. If featureDetails has no "feature_name", getString throws, the error is reported
     * and nothing is shown. The tagBundle and featureDetails parameters shadow the fields of the
     * same names, so reassigning tagBundle here does not change the field.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showFragment(Fragment fragment, JSONObject featureDetails, Bundle tagBundle, int position) {
        try {
            if (fragment != null) {

                // update the main content by replacing fragments
                Bundle bundle = new Bundle();

                String featureName = featureDetails.getString("feature_name").trim();

                // The name is rendered as HTML. A blank name or the literal text "null" clears the
                // title and marks isTitle false.
                if (!TextUtils.isEmpty(featureName) && !featureName.equals("null")) {
                    setScreenTitle(Html.fromHtml(featureName));
                } else {
                    setTitle("");
                    isTitle  = false;
                }

                // Only a true value is stored, so fragments must treat a missing key as false.
                if(isFavourite)
                    bundle.putBoolean("favourite", isFavourite);

                if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
                    bundle.putString("response_data", response);
                    bundle.putString("SOURCE PAGE", "Splash Screen");
                }

                // The search and web containers receive app_feature_id. For deeplinks they also
                // get the search key and, when the title was cleared, "is_title" false.
                if (containerId.equals("CONTAINER_SEARCH") || containerId.equalsIgnoreCase("4")) {
                    if(!TextUtils.isEmpty(appFeatureId))
                        bundle.putString("app_feature_id", appFeatureId);

                    if(isDeeplink){
                        bundle.putBoolean("is_deeplink", isDeeplink);
                        if (!TextUtils.isEmpty(searchKey)) {
                            bundle.putString("search_key", searchKey);
                        }
                        if(isTitle == false){
                            bundle.putBoolean("is_title", isTitle);
                        }
                    }
                }

                // For a category with a caller bundle, keys are added to that bundle, and the
                // local bundle (favourite, splash and search data) is dropped. The layout is
                // forwarded only for category_3, 4 or 5.
                if (tagBundle != null && containerId.equals("CONTAINER_CATEGORY")) {
                    if (!TextUtils.isEmpty(layoutId)) {
                        if(layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3))
                                || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4))
                                || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5)))
                            tagBundle.putString("layout_id", layoutId);
                    }
                    if (isSubcategory)
                        tagBundle.putBoolean("isSubcategory", isSubcategory);

                    if (!TextUtils.isEmpty(categoryPath))
                        tagBundle.putString("path", categoryPath);

                    if(!TextUtils.isEmpty(appFeatureId))
                        tagBundle.putString("app_feature_id", appFeatureId);

                } else {
                    // Every other case uses the fresh bundle, except container "1" with a caller
                    // bundle, which is kept and extended.
                    if (!(tagBundle != null && containerId.equals("1"))) {
                        tagBundle = bundle;
                    }

                    tagBundle.putString("app_details", appConfig.getAppDetails(MainActivityContainer.this).toString());
                    tagBundle.putString("feature_details", featureDetails.toString());
                    tagBundle.putFloat("payment_amount", paymentAmount);
                    tagBundle.putString("orderId", orderId);

                    // Also records the id in the field, so a later createFragment or showFragment
                    // call sees it.
                    if(featureDetails.has("app_feature_id")){
                        tagBundle.putString("app_feature_id", featureDetails.getString("app_feature_id"));
                        appFeatureId = featureDetails.getString("app_feature_id");
                    }

                    tagBundle.putBoolean("is_MainActivityContainer", isMainContainer);
                    tagBundle.putString("typeOfCart", "secondary");

                    tagBundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    tagBundle.putParcelable(getString(R.string.tag_payment_model), paymentOptions);
                }

                if (position > 0) {
                    tagBundle.putInt("position", position);
                }

                // Replacing without addToBackStack means back leaves the activity. currentFragment
                // is set right after commit, so the next createFragment reuse check sees this
                // fragment.
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(tagBundle);
                // Insert the fragment by replacing any existing fragment
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.asHomeMainContent, fragment, "");
                transaction.commit();
                currentFragment = fragment;
            } else {
                // error in creating fragment
                LogUtil.log("MainMenuTypeThree", "Error in creating fragment");
            }
        } catch (Exception e){
            new ErrorReportTask(this,
                    e,
                    ErrorConstants.TYPE,
                    ErrorConstants.MESSAGE,
                    MainActivityContainer.class.getSimpleName()).execute();
        }
    }

    /**
     * The result and message callbacks are accepted and ignored here.
     */
    @Override
    public void onResultReceived(String result, Bundle data) {

    }

    @Override
    public void onMessageReceived(String message, String status) {

    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void onRetry() {
    }

    /**
     * The name argument is not used. Unlike showFragment, this leaves isTitle unchanged.
     */
    @Override
    public void setHeaderTitle(String name, String title) {
        if (!TextUtils.isEmpty(title) && !title.equals("null")) {
            setScreenTitle(Html.fromHtml(title));
        } else {
            setTitle("");
        }
    }

    /**
     * Re-reads the TAG bundle and the position extra. It shows only the images-list container,
     * which onStart skips. Any exception goes to ErrorReportTask.
     */
    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        try{
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            String jsonStr = bundle.getString("feature_details");
            // Parsing again only checks that feature_details holds container_id. If it does not,
            // the jump to the error report skips the fragment display.
            new JSONObject(jsonStr).getString("container_id");
            // Reset to an empty list each time this callback runs.
            customerImages = new ArrayList<>();
            if (intent.hasExtra("TAG")) {
                tagBundle = getIntent().getBundleExtra("TAG");
            }

            try {
                // This is the only place position is read. The images-list fragment gets it
                // directly, and other containers see it in a later onStart.
                if (intent.hasExtra("position")) {
                    position = getIntent().getIntExtra("position", 0);
                }
            } catch (Exception e) {}
        }

        if (containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
            showFragment(createFragment(containerId), featureDetails, tagBundle, position);
        }
        } catch (Exception e){
            new ErrorReportTask(this,
                    e,
                    ErrorConstants.TYPE,
                    ErrorConstants.MESSAGE,
                    MainActivityContainer.class.getSimpleName()).execute();
        }
    }

    /**
     * Only CartFragment2 is handled: it reloads and gets the slide-right transition. Other types
     * are a no-op, and exceptions are ignored.
     */
    public void playTransitionAnimation(Fragment fragment) {
        try {
            if (fragment instanceof CartFragment2) {
                ((CartFragment2) fragment).refreshCart();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        } catch (Exception e){}
    }

    @Override
    public void handleProfileAction(String type, Object data) {
        // The data argument is ignored. Only these four types open the dialog; any other type does
        // nothing.
        switch (type) {
            case "user_profile_page":
            case "user_profile_page_update_address":
            case "user_profile_page_35":
            case "user_profile_page_update_address_35":
                showUserProfileDialog();
                break;
        }
    }

    /**
     * Two independent effects. (true, cart config) shows the container and hides the mm_cart icon.
     * (false, "home") hides the container and shows the icon. An empty name leaves the icon as it
     * is.
     */
    public void setCartVisibility(boolean show, String fragmentName) {
        if (cartContainer != null) {
            if (show) {
                cartContainer.setVisibility(View.VISIBLE);
            } else {
                cartContainer.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(fragmentName)) {
            if (fragmentName.equals(getString(R.string.config_shop_cart))) {
                ImageView cartIcon = (ImageView) findViewById(R.id.mm_cart);
                if (cartIcon != null) {
                    cartIcon.setVisibility(View.GONE);
                }
            } else {
                ImageView cartIcon = (ImageView) findViewById(R.id.mm_cart);
                if (cartIcon != null) {
                    cartIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Forwards to search, home, favorites or profile fragments. For any other type, or a null
     * currentFragment, the bundle is dropped.
     */
    @Override
    public void passDataToFragment(Bundle result){
        if (currentFragment != null){
            if (currentFragment instanceof SearchResultFragment){
                ((SearchResultFragment)currentFragment).onDataReceived(result);
            }
            else if (currentFragment instanceof HomeFragment){
                ((HomeFragment)currentFragment).onDataReceived(result);
            }
            else if (currentFragment instanceof FavoritesFragment){
                ((FavoritesFragment)currentFragment).onDataReceived(result);
            }
            else if (currentFragment instanceof ProfileFragment){
                ((ProfileFragment)currentFragment).onDataReceived(result);
            }
        }
    }

    /**
     * Adjusts menu items for the current container; an empty containerId changes nothing.
     * Returning true keeps the menu displayed. The cart receiver's invalidateOptionsMenu calls
     * bring this back to refresh the counts.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (!TextUtils.isEmpty(containerId)) {
            switch (containerId) {
                // Cart container: hides close. For a CartSummaryFragment it also hides search and
                // colors the badge with the theme. The badge and cart item become visible only
                // when the cart is non-empty; otherwise their visibility is left as it was.
                case "2":
                        menu.findItem(R.id.action_close).setVisible(false);

                    if (currentFragment!=null && currentFragment instanceof CartSummaryFragment) {

                        menu.findItem(R.id.action_search).setVisible(false);
                        ArrayList<ShoppingCartItem> cartItems = getCartItems();

                        MenuItem menuItem = menu.findItem(R.id.action_cart_hot);


                        final View menu_hotlist = menuItem.getActionView();

                        cartBadge =(TextView) menu_hotlist.findViewById(R.id.hotlist_hot);
                        cartBadge.setTextColor(AnalyticsTracker.getThemeColor());
                        if (cartItems.size() > 0) {
                            cartBadge.setVisibility(View.VISIBLE);
                            menuItem.setVisible(true);
                        }

                        // Tapping the badge opens a new activity on container "2".
                        menu_hotlist.setOnClickListener(new CartMenuClickListener(this));

                    }

                    break;

                // These containers keep the default items. The home container only hides search
                // when its HomeFragment shows a search bar on top.
                case "5":
                case "6":
                case "7":
                case "8":
                case "CONTAINER_CATEGORY":
                case "CONTAINER_WISHLIST":
                    // the home screen may already show its own search bar
                    if (containerId.equals("8")) {
                        if (currentFragment != null && currentFragment instanceof HomeFragment
                                && AppSession.config.getMenuThemeModel() != null
                                && AppSession.config.getMenuThemeModel().isShow_search_on_top()) {
                            menu.findItem(R.id.action_search).setVisible(false);
                        }
                    }
                    break;

                // Web container: shows the cart action. Tapping it opens a cart container, and
                // failures are only printed.
                case "4":
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        menu.findItem(R.id.action_cart).getActionView().setOnClickListener(new MenuActionClickListener(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The images grid hides the cart container and both actions.
                case "CONTAINER_IMAGES_GRID":
                    cartContainer.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;

                case "CONTAINER_MY_ORDERS":

                    menu.findItem(R.id.action_search).setVisible(false);
                    break;

                // The images list and profile editing show the cart container but hide both menu
                // actions.
                case "CONTAINER_IMAGES_LIST":
                case "edit_profile_info":
                    cartContainer.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;

                // Search container: shows the cart action with a theme-colored count. For example,
                // 3 items shows "3", and an empty cart hides the count.
                case "CONTAINER_SEARCH":

                    cartContainer.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);
                    final View menuCart = menu.findItem(R.id.action_cart).getActionView();
                    TextView cartCount =(TextView) menuCart.findViewById(R.id.hotlist_count);
                    cartCount.setTextColor(AnalyticsTracker.getThemeColor());
                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                    if (cartItems.size() > 0) {
                         cartCount.setText(String.valueOf(cartItems.size()));
                         cartCount.setVisibility(View.VISIBLE);
                    }
                    else {
                         cartCount.setVisibility(View.GONE);
                    }

                    menuCart.setOnClickListener(new SearchCartClickListener(this));
                    break;

                    default:
                        break;

            }
        }
        return true;
    }

    /** Recounts the cart in the menu when the cart changes. */
    static class CartUpdateReceiver extends BroadcastReceiver {
        /**
         * The activity whose menu is invalidated when a "cart_update_broadcast" arrives.
         */
        private final MainActivityContainer container;

        CartUpdateReceiver(MainActivityContainer container) {
            this.container = container;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Invalidating the menu re-runs onPrepareOptionsMenu, which reads getCartItems again
            // for the badge and the count.
            container.invalidateOptionsMenu();
        }
    }

    /** Opens the cart feature in a new container ("2"). */
    static class CartMenuClickListener implements View.OnClickListener {
        /**
         * Typed as Activity so the subclasses share this behaviour.
         */
        private final Activity container;

        CartMenuClickListener(Activity container) {
            this.container = container;
        }

        @Override
        public void onClick(View view) {
            try {
                // The minimal feature_details has only a name and container "2". Without
                // app_feature_id, the new activity's createFragment looks up the cart layout by
                // config name.
                JSONObject cart = new JSONObject();
                cart.put("feature_name", AnalyticsTracker.getFeatureName(container.getString(R.string.config_shop_cart)));
                cart.put("container_id", "2");
                Intent intent = new Intent(container, MainActivityContainer.class);
                intent.putExtra("feature_details", cart.toString());
                container.startActivity(intent);
            } catch (Exception e) {
                new ErrorReportTask(container, e, ErrorConstants.TYPE, ErrorConstants.MESSAGE,
                        MainActivityContainer.class.getSimpleName()).execute();
            }
        }
    }

    /** The cart action of the web screen. */
    static class MenuActionClickListener extends CartMenuClickListener {
        /**
         * Same behaviour as its parent. Used for the web container's cart action.
         */
        MenuActionClickListener(MainActivityContainer container) {
            super(container);
        }
    }

    /** The cart action of the search results. */
    static class SearchCartClickListener extends CartMenuClickListener {
        /**
         * Same behaviour as its parent. Used for the search container's cart action.
         */
        SearchCartClickListener(MainActivityContainer container) {
            super(container);
        }
    }

    /** Opens the live stream. */
    static class LiveStreamClickListener implements View.OnClickListener {
        /**
         * The activity used to start LiveStreamingActivity.
         */
        private final MainActivityContainer container;

        LiveStreamClickListener(MainActivityContainer container) {
            this.container = container;
        }

        @Override
        public void onClick(View view) {
            // Starts the live stream screen with no extras.
            container.startActivity(new Intent(container, LiveStreamingActivity.class));
        }
    }
}
