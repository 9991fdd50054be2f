/*
 * Keeps app-wide settings and the signed-in user's details in two SharedPreferences files, and
 * turns the store's configuration JSON into those preferences. The single instance made by
 * getInstance fills static fields that every other instance method reads, so getInstance must run
 * before any of them. storeEcomm is the main path: it stages credentials and many per-screen
 * settings on one editor, sets some in-memory AppSession fields, starts background fetches and
 * then commits. The getters read those keys back with empty-string defaults. The user-detail
 * methods work on a separate file, which logoutLocally wipes.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import ecommerce.plobalapps.shopify.request.cart.CartSyncRequest;
import ecommerce.plobalapps.shopify.request.resource.ResourceRequest;
import ecommerce.plobalapps.shopify.request.integration.VariantImageAutomator;
import ecommerce.plobalapps.shopify.request.integration.VariantSwatchKing;
import ecommerce.plobalapps.shopify.sdk.model.Customer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.BannerStore;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.LogUtil;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Instances hold no state of their own; all data sits in the static fields, so every caller sees
 * the same preferences and context.
 */
public class Utility {

    /**
     * Log tag used by storeRenewDays.
     */
    private static final String TAG = Utility.class.getSimpleName();

    /**
     * Set by the first getInstance call and never reset afterwards.
     */
    private static Utility utility = null;
    /**
     * The main preference file, named after the app package. It holds the credentials, the shop
     * data and every value storeEcomm writes. User details live in a different file that is opened
     * on demand.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Application context taken on the first getInstance call. It is used for every
     * resource-string lookup and every preference file in this class.
     */
    private static Context myContext = null;

    /**
     * Name of the second preference file, which holds the signed-in user's details. logoutLocally
     * clears every key in it.
     */
    public static final String USER_BASIC_DETAILS = "user_new_basic_details";
    /**
     * Key whose non-empty value IsUserLoggedIn treats as the signed-in marker.
     */
    public static final String ID = "ID";
    public static final String EMAIL = "EMAIL";
    public static final String FIRSTNAME = "FIRSTNAME";
    public static final String LASTNAME = "LASTNAME";
    /**
     * Keys for the Gson JSON of the customer and of its access token, both written by
     * storeUserDetails.
     */
    public static final String CUSTOMEROBJECT = "CUSTOMERNEWOBJECT";
    public static final String CUSTOMERTOKEN = "CUSTOMERNEWTOKEN";
    /**
     * Key for half of the token's remaining days, which storeRenewDays writes as a decimal string.
     */
    public static final String RENEW_DAYS = "renew_days";

    /**
     * Private, so the only instance comes from getInstance.
     */
    private Utility() {
    }

    /**
     * Only the first call uses its argument. It keeps that context's application context rather
     * than the passed one and opens the package-named file. Later calls return the same object
     * whatever context they pass.
     */
    public static Utility getInstance(Context context) {
        if (utility == null) {
            myContext = context.getApplicationContext();
            utility = new Utility();

            sharedPreferences = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
        }
        return utility;
    }

    /** The text in plain ASCII: accents dropped ("Crème" gives "Creme"), other letters removed. */
    public static String toAscii(String text) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // then drops every char above 0x7F, the marks included. Letters with no decomposition,
        // such as those of non-Latin scripts, have no ASCII part left, so the result can be
        // shorter than the input or empty.
        return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("[^\\x00-\\x7F]", "");
    }

    /**
     * Each byte gives two chars, high nibble first; masking with 0xFF first turns negative bytes
     * into 0 to 255. Example: byte 0xAF is -81, masked to 175; 175>>>4 is 10, giving a, and
     * 175&0x0F is 15, giving f, so "af", which toUpperCase turns into "AF". An empty array gives
     * an empty string.
     */
    public String bytesToHexUpperString(byte[] bytes) {
        String result = "";
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        result = new String(hexChars);
        result = result.toUpperCase();
        return result;
    }

    /**
     * Blanks exactly the three values isEcomDataAvial checks, so that method returns false
     * afterwards. The SDK keys, proxy url, shop name and all settings stay. commit writes
     * synchronously before returning.
     */
    public void clearEcomData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_api_key", "");
        editor.putString("app_token", "");
        editor.putString("shop_url", "");
        editor.commit();
    }

    /**
     * Resets the in-memory local image list and its paging to page 1 at offset 0. logoutLocally
     * calls this after clearing the user-details file.
     */
    public void clearLocalImageData() {
        AppSession.localImages.clear();
        AppSession.localImagePage = 1;
        AppSession.localImageOffset = 0;
    }


    /**
     * Returns the text stored by setAllCountriesResponse under the same resource-string key, or an
     * empty string when nothing is stored.
     */
    public String getAllCountriesResponse() {
        return sharedPreferences.getString(myContext.getResources().getString(R.string.tag_all_countries_response), "");
    }

    /**
     * These credential getters return an empty string until storeEcomm has stored the key, and
     * again after clearEcomData.
     */
    public String getApp_api_key() {
        return sharedPreferences.getString("app_api_key", "");
    }

    public String getApp_token() {
        return sharedPreferences.getString("app_token", "");
    }

    /**
     * Three-level lookup. A non-empty value in AppSession.config wins. Otherwise the value under
     * the customer_account resource key in the client_basic_details file is used. Otherwise the
     * result is an empty string. AppSession.config must be non-null.
     */
    public String getCustomerAccountSettings() {
        if (TextUtils.isEmpty(AppSession.config.getCustomer_account())) {
            SharedPreferences sharedPreferences = myContext.getSharedPreferences("client_basic_details", Context.MODE_PRIVATE);
            if (sharedPreferences.contains(myContext.getString(R.string.customer_account))) {
                return sharedPreferences.getString(myContext.getString(R.string.customer_account), "");
            } else {
                return "";
            }
        }
        return AppSession.config.getCustomer_account();
    }

    /**
     * Reads from the user-details file, not the main file, so it only sees values written by the
     * methods that target USER_BASIC_DETAILS. An absent key gives an empty string.
     */
    public String getKeyValuePair(String key) {
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(key)) {
            String val = sharedPreferences.getString(key, "");
            return val;
        } else {
            return "";
        }

    }

    /**
     * No method in this class writes mobile_api_key or mobile_channel_id; both getters default to
     * an empty string.
     */
    public String getMobile_api_key() {
        return sharedPreferences.getString("mobile_api_key", "");
    }

    public String getMobile_channel_id() {
        return sharedPreferences.getString("mobile_channel_id", "");
    }

    /**
     * storeEcomm writes this only when its payload has proxy_url. getURL joins the value directly
     * after the shop url and before the proxy query, so an empty value leaves only the query part.
     */
    public String getProxy_url() {
        return sharedPreferences.getString("proxy_url", "");
    }

    /**
     * Hashes the string's bytes in the default charset, which is UTF-8 on Android, with SHA-256.
     * The 32-byte digest becomes 64 uppercase hex chars, and that hex text, not the raw digest, is
     * Base64-encoded. If SHA-256 is unavailable, the input comes back unchanged, because base64
     * starts out as dataStr.
     */
    public String getSHA256_Base64(String dataStr) {
        String base64 = dataStr;
        try {
            MessageDigest digest = null;
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(dataStr.getBytes());
            String digestStr = bytesToHexUpperString(digest.digest());
            // 64 ASCII bytes form 21 full three-byte groups plus one leftover byte, so the output
            // is 88 chars ending in "==". NO_WRAP keeps it on one line without a trailing newline.
            base64 = Base64.encodeToString(digestStr.getBytes(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {

        }

        return base64;
    }

    /**
     * The store backend's base URL, ending with "/": the backend_url preference when set, else
     * the backend_url string resource.
     */
    public String getBackendUrl() {
        String url = sharedPreferences.getString("backend_url", myContext.getString(R.string.backend_url));
        // Normalises the trailing slash so callers can append a path directly: "api" becomes
        // "api/", and "api/" is returned as it is.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * No method in this class writes shop_domain, so the default here is an empty string.
     */
    public String getShopDomain() {
        return sharedPreferences.getString("shop_domain", "");
    }

    /**
     * shop_name is a required field in storeEcomm; a payload without it throws before anything is
     * committed.
     */
    public String getShop_name() {
        return sharedPreferences.getString("shop_name", "");
    }

    public String getShop_url() {
        return sharedPreferences.getString("shop_url", "");
    }

    public String getURL(int type) {
        // Default path. ALL_PRODUCT_REQUEST and CART_OUTOFSTOCK_REQUEST keep it, because they
        // break without assigning.
        String url = "/admin/api/2021-10/products.json";
        switch (type) {
            case LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST:
                url = "/admin/api/2021-10/smart_collections.json";
                break;
            case LibConstants.REQUEST_TYPE.PRODUCT_REQUEST:
                url = "/admin/api/2021-10/products.json?collection_id=";
                break;
            case LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST:
                url = "/admin/api/2021-10/custom_collections.json";
                break;
            case LibConstants.REQUEST_TYPE.SHOP_JSON_REQUEST:
                url = "/admin/api/2021-10/shop.json";
                break;
            case LibConstants.REQUEST_TYPE.PAGE_REQUEST:
                url = "/admin/api/2021-10/pages.json";
                break;
            case LibConstants.REQUEST_TYPE.ALL_PRODUCT_REQUEST:
            case LibConstants.REQUEST_TYPE.CART_OUTOFSTOCK_REQUEST:
                break;
            case LibConstants.REQUEST_TYPE.POLICIES_REQUEST:
                url = "/admin/api/2021-10/policies.json";
                break;
            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST:
                url = getProxy_url() + "?func=getNavigationLinks";
                break;
            case LibConstants.REQUEST_TYPE.CATEGORY_SUBCATEGORY_PRODUCTS_REQUEST:
                url = getProxy_url() + "?func=getProductsListing&categories_url=";
                break;
            case LibConstants.REQUEST_TYPE.HOME_PAGE_BANNERS_REQUEST:
                url = getProxy_url() + "?func=getHomePageResources";
                break;
            case LibConstants.REQUEST_TYPE.PAGES_REQUEST:
                url = getProxy_url() + "?func=getPages&auth=";
                break;
            case LibConstants.REQUEST_TYPE.FEATURED_PRODUCTS:
                url = getProxy_url() + "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
                break;
            case LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS:
                url = getProxy_url() + "?func=getCustomerAccountSetting";
                break;
            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_PREVIEW_REQUEST:
                url = getProxy_url() + "?func=getNavigationLinks&app=preview";
                break;
            case LibConstants.REQUEST_TYPE.GET_COUNTRY_LIST_REQUEST:
                url = "/admin/api/2021-10/countries.json";
                break;
            case LibConstants.REQUEST_TYPE.CHECKOUT_ADMIN_REQUEST:
                url = "/admin/api/2021-10/checkouts/";
                break;
            case LibConstants.REQUEST_TYPE.PRODUCT_METAFIELDS_ADMIN_REQUEST:
                // The metafield cases return at once with the domain from
                // AppSession.config.getMyshopify_domain() instead of shop_url. Their path keeps
                // the literal <product_id> or <id> token.
                return "https://" + AppSession.config.getMyshopify_domain() + "/admin/products/<product_id>/metafields.json";
            case LibConstants.REQUEST_TYPE.Collections_METAFIELDS_ADMIN_REQUEST:
                return "https://" + AppSession.config.getMyshopify_domain() + "/admin/collections/<id>/metafields.json";
            default:
                // Types without a URL of their own give null.
                return null;
        }

        // Only cases that break reach here; types 27, 28 and unknown types have already returned.
        url = "https://" + getShop_url() + url;
        return url;
    }

    public String getUserDetailsByKey(String key) {
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(key)) {
            String val = sharedPreferences.getString(key, "");
            return val;
        } else {
            return "";
        }

    }

    /* This Method will return Variant's object from the variants array by the id of the variant */
    public Variant getVariantByVariantId(String variantId, ArrayList<Variant> variants) {
        if (variants != null)
            for (int i = 0; i < variants.size(); i++) {
                if (variantId.equalsIgnoreCase(variants.get(i).getVariants_Id())) {
                    return variants.get(i);
                }
            }
        return null;
    }

    /**
     * storeEcomm stores both SDK values, as empty strings when its payload lacks them. Its
     * native-flow flags are kept only when both are non-empty.
     */
    public String get_Sdk_App_ID() {
        return sharedPreferences.getString("sdk_app_id", "");
    }

    public String get_Sdk_api_key() {
        return sharedPreferences.getString("sdk_api_key", "");
    }

    /**
     * Does anything only when the user-details file has an ID and SDKUtility holds a customer. The
     * sync request starts two seconds later through a Handler bound to the calling thread's
     * Looper, so that thread needs a Looper. The work runs on the io scheduler, and results and
     * errors are ignored.
     */
    private void initCartSync() {
        if (IsUserLoggedIn()) {
            if (SDKUtility.getCustomer() != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Builds the request with the text "init". An exception while building
                            // or subscribing is swallowed, so a sync problem never reaches
                            // storeEcomm.
                            new CartSyncRequest(myContext, "init").fetch().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }

                                @Override
                                public void onNext(String s) {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        } catch (Exception e) {

                        }

                    }
                }, 2000);
            }
        }
    }

    /**
     * True only when ID exists and is non-empty. storeUserDetails writes ID and logoutLocally
     * clears the whole file, so these two switch the result.
     */
    public boolean IsUserLoggedIn() {
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(ID) && !TextUtils.isEmpty(sharedPreferences.getString(ID, ""))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when BannerStore holds at least one regular banner or at least one promo banner. The
     * empty lists made first are replaced by the store's lists straight away.
     */
    public boolean isBannerPresent() {
        BannerStore store = BannerStore.getInstance(myContext);
        ArrayList<BannerModel> banners = new ArrayList<>();
        ArrayList<BannerModel> promo_banners = new ArrayList<>();
        banners = store.getBanners();
        promo_banners = store.getPromoBanners();
        if (banners.size() > 0 || promo_banners.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs all three of api key, token and shop url to be non-empty. After clearEcomData any of
     * them is empty, giving false.
     */
    public boolean isEcomDataAvial() {
        if (TextUtils.isEmpty(getApp_api_key()) || TextUtils.isEmpty(getApp_token())
                || TextUtils.isEmpty(getShop_url())) {
            return false;
        }
        return true;
    }

    /**
     * Defaults to false. storeEcomm writes this key only from settings.sdk_cache.enabled and
     * removes it otherwise.
     */
    public boolean isSDKCacheEnable(){
        return sharedPreferences.getBoolean("sdk_cache",false);
    }

    /**
     * Clears every key in the user-details file, including ID, the customer JSON, the token JSON
     * and RENEW_DAYS, then resets local image paging. The main file with shop credentials and
     * settings is left as it is.
     */
    public void logoutLocally() {
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        clearLocalImageData();
    }

    /**
     * Sets AppSession.notificationsEnabled from whether DisplayUtils returns a feature for id
     * "31". When it does, a config fetch starts on the io scheduler, and this observer ignores its
     * value and errors. An exception here is swallowed and leaves the flag as it was.
     */
    private void pullNotificationsRequest() {
        try {
            if (DisplayUtils.getInstance(myContext).getFeature("31") != null) {
                AppSession.notificationsEnabled = true;
                ResourceRequest request = new ResourceRequest(myContext.getApplicationContext(), "");
                request.fetchConfig().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<ConfigModel>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ConfigModel configModel) {

                    }
                });
            } else {
                AppSession.notificationsEnabled = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same resource-string key as getAllCountriesResponse and commits synchronously.
     */
    public void setAllCountriesResponse(String allCountriesResponse) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(myContext.getResources().getString(R.string.tag_all_countries_response), allCountriesResponse);
        editor.commit();

    }

    /**
     * Reads a per-screen boolean that defaults to true when the key is missing. storeEcomm writes
     * such flags under the show_out_of_stock_products resource keys for home, account, pdp, plp
     * and search. getBoolean throws ClassCastException when the key holds a non-boolean, and the
     * catch also returns true then.
     */
    public boolean showOutOfStockProducts(String screenName) {
        try {
            return sharedPreferences.getBoolean(screenName, true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns the products in the order of the comma-separated ids, taking for each id the first
     * model with an equal product id. Ids without a match and models not listed are dropped.
     * Example: ids "3,1,9" over models with ids 1, 2 and 3 give [3, 1]. Ids are not trimmed, so
     * "3, 1" only matches 3, and a repeated id adds the same model twice.
     */
    public ArrayList<ProductModel> sortProductsByIds(String sortedProductIds, ArrayList<ProductModel> models) {
        String[] idArray = sortedProductIds.split(",");
        ArrayList<ProductModel> productModels1 = new ArrayList<>();
        for (int i = 0; i < idArray.length; i++) {
            for (int p = 0; p < models.size(); p++) {
                ProductModel model = models.get(p);
                if (model.getProduct_id().equals(idArray[i])) {
                    productModels1.add(model);
                    break;
                }
            }
        }
        return productModels1;
    }

    /**
     * Stages everything on one editor of the main file and commits near the end. app_api_key,
     * app_token, shop_name and shop_url are required: a missing one throws before any commit, so
     * nothing from this call is saved and the error is reported. Most settings follow one pattern:
     * a value present in the payload is stored, and one absent from its section is removed. Some
     * keys are only ever stored and never removed here.
     */
    public void storeEcomm(final JSONObject jsonObject) {
        try {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("app_api_key", jsonObject.getString("app_api_key"));
            editor.putString("app_token", jsonObject.getString("app_token"));
            String sdk_appId = jsonObject.has("sdk_app_id") ? jsonObject.getString("sdk_app_id") : "";
            String sdk_api_key = jsonObject.has("sdk_api_key") ? jsonObject.getString("sdk_api_key") : "";
            editor.putString("sdk_app_id", sdk_appId);
            editor.putString("sdk_api_key", sdk_api_key);

            editor.putString("shop_name", jsonObject.getString("shop_name"));
            editor.putString("shop_url", jsonObject.getString("shop_url"));
            if (jsonObject.has("proxy_url")) {
                editor.putString("proxy_url", jsonObject.getString("proxy_url"));
            }
            // Resets the banner and promo limits to -1 on every call. Only a limit in
            // settings.home.banner or settings.home.promo replaces it, so a payload without limits
            // leaves -1 stored.
            editor.putInt(myContext.getString(R.string.tag_banner_limit), -1);
            editor.putInt(myContext.getString(R.string.tag_promo_limit), -1);

            // Runs before the settings are read and does not depend on them, so its fetch proceeds
            // even if parsing fails later.
            pullNotificationsRequest();

            if (jsonObject.has("settings")) {
                JSONObject settingsObject = jsonObject.getJSONObject("settings");

                // Errors while reading the settings are reported, the values read so far are still committed
                try {
                    // sdk_cache is kept only when settings.sdk_cache.enabled exists; otherwise it
                    // is removed and isSDKCacheEnable falls back to false.
                    if(settingsObject.has("sdk_cache")){
                        JSONObject sdk_cache=settingsObject.getJSONObject("sdk_cache");
                        if(sdk_cache.has("enabled")){
                            editor.putBoolean("sdk_cache",sdk_cache.getBoolean("enabled"));
                        }else {
                            editor.remove("sdk_cache");
                        }
                    }else {
                        editor.remove("sdk_cache");
                    }

                    // The saved drawer_version picks the block. drawer_v3 or drawer_v2 is taken
                    // only when it matches the saved version and is present. Otherwise the plain
                    // drawer block is used if present. Example: saved drawer_v3 with a payload
                    // holding drawer_v2 and drawer takes the plain branch and saves drawer as the
                    // version. This method never switches drawer_version to v2 or v3 from another
                    // value.
                    if ((settingsObject.has("drawer_v2") || settingsObject.has("drawer_v3")) || settingsObject.has("drawer")) {
                        String savedDrawer = sharedPreferences.getString("drawer_version", "");
                        if (!TextUtils.isEmpty(savedDrawer) && savedDrawer.equalsIgnoreCase("drawer_v3") && settingsObject.has("drawer_v3")) {
                            JSONObject drawerJson = settingsObject.getJSONObject("drawer_v3");
                            // The arrangement is stored only when the menu theme has its drawer on
                            // and the block has an arrangement; otherwise it is removed. When
                            // drawer_v2 or drawer_v3 is present but no branch matches, nothing
                            // changes and the old arrangement stays.
                            if (AppSession.config.getMenuThemeModel() != null && AppSession.config.getMenuThemeModel().getDrawer()) {
                                if (drawerJson.has("arrangement")) {
                                    editor.putString("drawer_arrangement", drawerJson.toString());
                                    editor.putString("drawer_version", "drawer_v3");
                                } else {
                                    editor.remove("drawer_arrangement");
                                }
                            } else {
                                editor.remove("drawer_arrangement");
                            }
                        } else if (!TextUtils.isEmpty(savedDrawer) && savedDrawer.equalsIgnoreCase("drawer_v2") && settingsObject.has("drawer_v2")) {
                            JSONObject drawerJson = settingsObject.getJSONObject("drawer_v2");
                            if (AppSession.config.getMenuThemeModel() != null && AppSession.config.getMenuThemeModel().getDrawer()) {
                                if (drawerJson.has("arrangement")) {
                                    editor.putString("drawer_arrangement", drawerJson.toString());
                                    editor.putString("drawer_version", "drawer_v2");
                                } else {
                                    editor.remove("drawer_arrangement");
                                }
                            } else {
                                editor.remove("drawer_arrangement");
                            }
                        } else if (settingsObject.has("drawer")) {
                            JSONObject drawerJson = settingsObject.getJSONObject("drawer");
                            if (AppSession.config.getMenuThemeModel() != null && AppSession.config.getMenuThemeModel().getDrawer()) {
                                if (drawerJson.has("arrangement")) {
                                    editor.putString("drawer_arrangement", drawerJson.toString());
                                    editor.putString("drawer_version", "drawer");
                                } else {
                                    editor.remove("drawer_arrangement");
                                }
                            } else {
                                editor.remove("drawer_arrangement");
                            }
                        }
                    } else {
                        editor.remove("drawer_arrangement");
                    }

                    // Stored, as the whole object's JSON text, only when app_feature_ids is
                    // present.
                    if (settingsObject.has("hide_in_mainmenu_v2")) {
                        JSONObject jsonObject1 = settingsObject.getJSONObject("hide_in_mainmenu_v2");
                        if (jsonObject1.has("app_feature_ids")) {
                            editor.putString("hide_in_mainmenu_v2", jsonObject1.toString());
                        } else {
                            editor.remove("hide_in_mainmenu_v2");
                        }
                    } else {
                        editor.remove("hide_in_mainmenu_v2");
                    }

                    // Each home block is optional, but inside a present block show is required.
                    // featured_products and all_products also need label. A missing one throws and
                    // stops all remaining settings parsing. Flags of absent blocks are not
                    // removed, so earlier values survive.
                    if (settingsObject.has("home")) {
                        JSONObject homeJSON = settingsObject.getJSONObject("home");

                        if (homeJSON.has("banner")) {
                            JSONObject innerJSON = homeJSON.getJSONObject("banner");
                            editor.putBoolean(myContext.getString(R.string.tag_show_banner_images_on_home), innerJSON.getBoolean("show"));
                            // A limit here overrides the -1 staged above; this is the only way a
                            // real limit gets stored.
                            if (innerJSON.has("limit")) {
                                editor.putInt(myContext.getString(R.string.tag_banner_limit), innerJSON.getInt("limit"));
                            }

                        }

                        if (homeJSON.has("promo")) {
                            JSONObject innerJSON = homeJSON.getJSONObject("promo");
                            editor.putBoolean(myContext.getString(R.string.tag_show_promo_images_on_home), innerJSON.getBoolean("show"));
                            if (innerJSON.has("limit")) {
                                editor.putInt(myContext.getString(R.string.tag_promo_limit), innerJSON.getInt("limit"));
                            }
                        }

                        if (homeJSON.has("featured_products")) {
                            JSONObject featuredJSON = homeJSON.getJSONObject("featured_products");
                            editor.putBoolean(myContext.getString(R.string.tag_featured_products), featuredJSON.getBoolean("show"));
                            editor.putString(myContext.getString(R.string.tag_feature_product_label), featuredJSON.getString("label"));
                            // Collection id and sort type are removed when absent from the block.
                            // The show and label keys are not touched at all when the whole block
                            // is missing.
                            if (featuredJSON.has("collection_id"))
                                editor.putString(myContext.getString(R.string.tag_feature_collection_id), featuredJSON.getString("collection_id"));
                            else
                                editor.remove(myContext.getString(R.string.tag_feature_collection_id));
                            if (featuredJSON.has("sort_type"))
                                editor.putString(myContext.getString(R.string.tag_feature_collection_sort_type), featuredJSON.getString("sort_type"));
                            else
                                editor.remove(myContext.getString(R.string.tag_feature_collection_sort_type));
                        }

                        if (homeJSON.has("all_products")) {
                            JSONObject allJSON = homeJSON.getJSONObject("all_products");
                            editor.putBoolean(myContext.getString(R.string.tag_all_products), allJSON.getBoolean("show"));
                            editor.putString(myContext.getString(R.string.tag_all_product_label), allJSON.getString("label"));
                        }

                        // One shared JSON key name is read in each section, and each screen stores
                        // it under its own preference key, which showOutOfStockProducts later
                        // reads back.
                        if (homeJSON.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_home),
                                    homeJSON.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }
                        if (homeJSON.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_home),
                                    homeJSON.getString(myContext.getString(R.string.product_actions)));
                        }

                    }

                    // Only the show flags are stored here, and nothing in this section is ever
                    // removed.
                    if (settingsObject.has("category")) {
                        JSONObject categoryJson = settingsObject.getJSONObject("category");

                        if (categoryJson.has("banner")) {
                            JSONObject innerJSON = categoryJson.getJSONObject("banner");
                            editor.putBoolean(myContext.getString(R.string.tag_is_category_banner), innerJSON.getBoolean("show"));
                        }

                        if (categoryJson.has("collections")) {
                            JSONObject innerJSON = categoryJson.getJSONObject("collections");
                            editor.putBoolean(myContext.getString(R.string.tag_is_category), innerJSON.getBoolean("show"));
                        }
                    }

                    if (settingsObject.has("account")) {
                        JSONObject accountJson = settingsObject.getJSONObject("account");

                        if (accountJson.has("my_account")) {
                            JSONObject innerJSON = accountJson.getJSONObject("my_account");
                            editor.putBoolean(myContext.getString(R.string.tag_my_account_show), innerJSON.getBoolean("show"));
                        }

                        // hide_addtocart is inverted before storing, so hide true stores false
                        // under "account" plus the add-to-cart action key. isNull is true for a
                        // missing key and for JSON null alike, so either one removes the value.
                        // The favourites flag is set true whenever this block exists and is never
                        // written false here.
                        if (accountJson.has("favourites")) {
                            JSONObject innerJSON = accountJson.getJSONObject("favourites");
                            if (!innerJSON.isNull("hide_addtocart")) {
                                editor.putBoolean("account" + myContext.getString(R.string.product_action_addtocart), !innerJSON.getBoolean("hide_addtocart"));
                            } else {
                                editor.remove("account" + myContext.getString(R.string.product_action_addtocart));
                            }
                            editor.putBoolean(myContext.getString(R.string.tag_favourites), true);
                            if (!innerJSON.isNull("delete_after_addtocart")) {
                                editor.putBoolean("delete_after_addtocart", innerJSON.getBoolean("delete_after_addtocart"));
                            } else {
                                editor.remove("delete_after_addtocart");
                            }
                        }

                        // This flag and the native flags in overflow, pdp and checkout need both
                        // sdk_app_id and sdk_api_key to be non-empty; otherwise false is stored
                        // even when the payload asks for true. Each one is written only when its
                        // parent section exists.
                        if (accountJson.has("is_native_my_profile") && !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdk_appId)) {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeMyProfile), accountJson.getBoolean("is_native_my_profile"));
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeMyProfile), false);
                        }

                        if (accountJson.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_account),
                                    accountJson.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }

                    }

                    // Layout ids are stored under the my_orders screen tag plus the field name.
                    // The two action lists are kept only when they are non-empty arrays.
                    if (settingsObject.has("my_orders")) {
                        JSONObject myOrderJSON = settingsObject.getJSONObject("my_orders");

                        if (myOrderJSON.has("layout_id")) {
                            editor.putString(myContext.getString(R.string.tag_source_screen_my_orders) + "layout_id",
                                    myOrderJSON.getString("layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_source_screen_my_orders) + "layout_id");
                        }

                        if (myOrderJSON.has("fallback_layout_id")) {
                            editor.putString(myContext.getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id",
                                    myOrderJSON.getString("fallback_layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id");
                        }

                        if (myOrderJSON.has("order_actions")) {
                            JSONArray orderActionsArray = myOrderJSON.getJSONArray("order_actions");
                            if (orderActionsArray.length() > 0) {
                                editor.putString("order_actions", orderActionsArray.toString());
                            } else {
                                editor.remove("order_actions");
                            }
                        } else {
                            editor.remove("order_actions");
                        }

                        if (myOrderJSON.has("fulfillment_actions")) {
                            JSONArray fulfillmentActionsArray = myOrderJSON.getJSONArray("fulfillment_actions");
                            if (fulfillmentActionsArray.length() > 0) {
                                editor.putString("fulfillment_actions", fulfillmentActionsArray.toString());
                            } else {
                                editor.remove("fulfillment_actions");
                            }
                        } else {
                            editor.remove("fulfillment_actions");
                        }

                        // tracking and reorder are kept only when enabled is true and throw when
                        // enabled is missing. cancelorder below is kept whenever enabled exists,
                        // whatever its value.
                        if (myOrderJSON.has("tracking")) {
                            JSONObject trackingObject = myOrderJSON.getJSONObject("tracking");
                            if (trackingObject.getBoolean("enabled")) {
                                editor.putString("tracking", trackingObject.toString());
                            } else {
                                editor.remove("tracking");
                            }
                        } else {
                            editor.remove("tracking");
                        }

                        if (myOrderJSON.has("order_tracking")) {
                            JSONObject orderTracking = myOrderJSON.getJSONObject("order_tracking");
                            editor.putString("order_tracking", orderTracking.toString());
                        } else {
                            editor.remove("order_tracking");
                        }

                        // The status flags are stored only when show is true, so a false or
                        // missing show removes them, and readers see absence instead of false.
                        if (myOrderJSON.has("financial_status")) {
                            JSONObject tagObject = myOrderJSON.getJSONObject("financial_status");
                            if (tagObject.has("show") && tagObject.getBoolean("show")) {
                                editor.putBoolean("order_financialStatus", tagObject.getBoolean("show"));
                            } else {
                                editor.remove("order_financialStatus");
                            }
                        } else {
                            editor.remove("order_financialStatus");
                        }

                        if (myOrderJSON.has("fulfillment_status")) {
                            JSONObject tagObject = myOrderJSON.getJSONObject("fulfillment_status");
                            if (tagObject.has("show") && tagObject.getBoolean("show")) {
                                editor.putBoolean("order_fulfillmentStatus", tagObject.getBoolean("show"));
                            } else {
                                editor.remove("order_fulfillmentStatus");
                            }
                        } else {
                            editor.remove("order_fulfillmentStatus");
                        }

                        if (myOrderJSON.has("reorder")) {
                            JSONObject reorderObject = myOrderJSON.getJSONObject("reorder");
                            if (reorderObject.getBoolean("enabled")) {
                                editor.putString("reorder", reorderObject.toString());
                            } else {
                                editor.remove("reorder");
                            }
                        } else {
                            editor.remove("reorder");
                        }

                        if (myOrderJSON.has("cancelorder")) {
                            JSONObject cancelObject = myOrderJSON.getJSONObject("cancelorder");
                            if (cancelObject.has("enabled")) {
                                editor.putString("cancelorder", cancelObject.toString());
                            } else {
                                editor.remove("cancelorder");
                            }
                        } else {
                            editor.remove("cancelorder");
                        }

                    } else {
                        // Without my_orders the eight order keys are removed, but the layout_id
                        // and fallback_layout_id keys keep their old values.
                        editor.remove("fulfillment_actions");
                        editor.remove("order_actions");
                        editor.remove("tracking");
                        editor.remove("order_tracking");
                        editor.remove("cancelorder");
                        editor.remove("reorder");
                        editor.remove("order_fulfillmentStatus");
                        editor.remove("order_financialStatus");
                    }

                    // sync is read with getString and parsed again. It therefore accepts a nested
                    // object, whose getString gives its JSON text, or a string holding JSON.
                    // enabled false removes it, and a missing enabled throws.
                    if (settingsObject.has("cart")) {
                        JSONObject cartobject = settingsObject.getJSONObject("cart");
                        if (!cartobject.isNull("sync")) {
                            String temp = cartobject.getString("sync");
                            JSONObject syncObject = new JSONObject(temp);
                            if (syncObject.getBoolean("enabled")) {
                                editor.putString("sync", syncObject.toString());
                            } else {
                                editor.remove("sync");
                            }
                        } else {
                            editor.remove("sync");
                        }

                        // The cart has_discounts goes under cart_pa_has_discounts, a key separate
                        // from the checkout discount flag written later.
                        if (!cartobject.isNull("has_discounts")) {
                            editor.putBoolean("cart_pa_has_discounts", cartobject.getBoolean("has_discounts"));
                        } else {
                            editor.remove("cart_pa_has_discounts");
                        }

                        // Action ids are kept as raw text under the cart analytics tag; an empty
                        // string is treated like an absent one.
                        if (cartobject.has("restricted_action_ids")) {
                            String actionIds = cartobject.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(actionIds)) {
                                editor.putString(myContext.getString(R.string.tag_analytics_cart) + "restricted_action_ids", actionIds);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_cart) + "restricted_action_ids");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_cart) + "restricted_action_ids");
                        }
                    }

                    // Each present block needs both label and show. contact_us is also kept whole,
                    // as JSON text, under contactUs.
                    if (settingsObject.has("overflow")) {
                        JSONObject overFlowJSON = settingsObject.getJSONObject("overflow");

                        if (overFlowJSON.has("contact_us")) {
                            JSONObject innerJSON = overFlowJSON.getJSONObject("contact_us");
                            editor.putString(myContext.getString(R.string.tag_showContactUs_title), innerJSON.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.tag_showContactUs), innerJSON.getBoolean("show"));
                            editor.putString("contactUs", innerJSON.toString());
                        }

                        if (overFlowJSON.has("show_love")) {
                            JSONObject innerJSON = overFlowJSON.getJSONObject("show_love");
                            editor.putString(myContext.getString(R.string.tag_show_love_title), innerJSON.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.tag_show_love), innerJSON.getBoolean("show"));
                        }

                        if (overFlowJSON.has("info")) {
                            JSONObject innerJSON = overFlowJSON.getJSONObject("info");
                            editor.putString(myContext.getString(R.string.tag_info_title), innerJSON.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.tag_info), innerJSON.getBoolean("show"));
                        }

                        if (overFlowJSON.has("more")) {
                            JSONObject innerJSON = overFlowJSON.getJSONObject("more");
                            editor.putString(myContext.getString(R.string.tag_more_title), innerJSON.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.tag_more), innerJSON.getBoolean("show"));
                        }

                        // configuration is stored but never removed here, so a payload without it
                        // keeps the old value.
                        if (overFlowJSON.has("configuration")) {
                            JSONObject innerJSON = overFlowJSON.getJSONObject("configuration");
                            editor.putString("more_page_configuration", innerJSON.toString());
                        }

                        if (overFlowJSON.has("webview_type")) {
                            String webViewType = overFlowJSON.getString("webview_type");
                            editor.putString(myContext.getString(R.string.tag_more_webview_type), webViewType);
                        } else {
                            editor.remove(myContext.getString(R.string.tag_more_webview_type));
                        }

                        if (overFlowJSON.has("is_native_login") && !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdk_appId)) {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeLogin), overFlowJSON.getBoolean("is_native_login"));
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeLogin), false);
                        }
                    }

                    if (settingsObject.has("pdp")) {
                        JSONObject pdpJSON = settingsObject.getJSONObject("pdp");

                        if (pdpJSON.has("more_info")) {
                            JSONObject innerJSON = pdpJSON.getJSONObject("more_info");
                            editor.putBoolean(myContext.getString(R.string.tag_moreInfoFromPDP), innerJSON.getBoolean("show"));
                        }

                        // cta_type is kept as the object's JSON text and removed when absent from
                        // pdp.
                        if (pdpJSON.has("cta_type")) {
                            JSONObject cta_type = pdpJSON.getJSONObject("cta_type");
                            editor.putString("cta_type", cta_type.toString());
                        } else {
                            editor.remove("cta_type");
                        }

                        if (pdpJSON.has("shipping_charges")) {
                            JSONObject innerJSON = pdpJSON.getJSONObject("shipping_charges");
                            editor.putBoolean(myContext.getString(R.string.tag_displayShppingCharges), innerJSON.getBoolean("show"));
                        }

                        if (pdpJSON.has("is_native_buy_now") && !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdk_appId)) {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeBuyNow), pdpJSON.getBoolean("is_native_buy_now"));
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeBuyNow), false);
                        }

                        // description is stored when present and never removed here.
                        if (pdpJSON.has("description")) {
                            JSONObject description = pdpJSON.getJSONObject("description");
                            editor.putString(myContext.getString(R.string.tag_description), description.toString());
                        }
                        // show_buy_now is removed when buy_now lacks show, and left untouched when
                        // buy_now itself is absent.
                        if (pdpJSON.has("buy_now")) {
                            JSONObject buy_now = pdpJSON.getJSONObject("buy_now");
                            if (buy_now.has("show")) {
                                editor.putBoolean(myContext.getString(R.string.show_buy_now), buy_now.getBoolean("show"));
                            } else {
                                editor.remove(myContext.getString(R.string.show_buy_now));
                            }
                        }
                        // Same rule as the cart action ids, but under the pdp analytics tag.
                        if (pdpJSON.has("restricted_action_ids")) {
                            String actionIds = pdpJSON.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(actionIds)) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "restricted_action_ids", actionIds);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "restricted_action_ids");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "restricted_action_ids");
                        }

                        if (pdpJSON.has("confirmation_popup")) {
                            String actionIds = pdpJSON.getString("confirmation_popup");
                            editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "confirmation_popup", actionIds);
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "confirmation_popup");
                        }

                        // Each integration value is read with getString and stored as text under
                        // the pdp analytics tag plus a suffix; nested objects come out as their
                        // JSON text. One of these suffixes is upper case and differs from its JSON
                        // key. Each key is removed when absent, but only when the integrations
                        // object itself exists.
                        if (pdpJSON.has("integrations")) {
                            JSONObject integrations = pdpJSON.getJSONObject("integrations");

                            if (integrations.has("nosto")) {
                                String nosto = integrations.getString("nosto");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "nosto", nosto);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "nosto");
                            }
                            if (integrations.has("limespot")) {
                                String limespot = integrations.getString("limespot");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "LIMESPOT", limespot);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "LIMESPOT");
                            }
                            if (integrations.has("scripts")) {
                                String scripts = integrations.getString("scripts");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "scripts", scripts);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "scripts");
                            }
                            if (integrations.has("size_chart")) {
                                String size_chart = integrations.getString("size_chart");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "size_chart", size_chart);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "size_chart");
                            }
                            if (integrations.has("below_description")) {
                                String scripts = integrations.getString("below_description");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "below_description", scripts);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "below_description");
                            }
                            if (integrations.has("below_images")) {
                                String below_images = integrations.getString("below_images");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "below_images", below_images);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "below_images");
                            }
                            if (integrations.has("below_options")) {
                                String below_options = integrations.getString("below_options");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "below_options", below_options);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "below_options");
                            }
                            if (integrations.has("below_image_gallery")) {
                                String below_options = integrations.getString("below_image_gallery");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "below_image_gallery", below_options);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "below_image_gallery");
                            }
                            if (integrations.has("quantity_selector")) {
                                String below_options = integrations.getString("quantity_selector");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "quantity_selector", below_options);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "quantity_selector");
                            }
                            // The raw reviews text is stored whether or not it parses. Only when
                            // it parses and show is true is base_url also copied to the
                            // AppSession.keys.reviewsBaseUrl key. A parse error or a missing
                            // base_url is swallowed and skips only that copy.
                            if (integrations.has("reviews")) {
                                String reviews = integrations.getString("reviews");

                                try {
                                    JSONObject reviewsObject = new JSONObject(reviews);
                                    if (!reviewsObject.isNull("show")) {
                                        if (reviewsObject.getBoolean("show")) {
                                            String reviewsBaseUrl = reviewsObject.getString("base_url");
                                            editor.putString(AppSession.keys.reviewsBaseUrl, reviewsBaseUrl);
                                        }
                                    }
                                } catch (Exception jsonException) {

                                }

                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "reviews", reviews);
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "reviews");
                            }
                        }

                        // Only the product sub-object is kept; a missing or null product removes
                        // the stored value.
                        if (pdpJSON.has("image_config")) {
                            JSONObject image_config = pdpJSON.getJSONObject("image_config");
                            if (!image_config.isNull("product")) {
                                JSONObject innerJSON = image_config.getJSONObject("product");
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "image_config", innerJSON.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "image_config");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "image_config");
                        }

                        // An empty theme object removes the stored theme just as a missing one
                        // does.
                        if (pdpJSON.has("theme")) {
                            JSONObject theme = pdpJSON.getJSONObject("theme");
                            if (theme != null && theme.length() > 0) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "theme", theme.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "theme");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "theme");
                        }

                        // isNull covers both a missing key and JSON null, and an empty string
                        // removes the colour too.
                        if (!pdpJSON.isNull("page_indicator_color")) {
                            String pdp_page_indicator_color = pdpJSON.getString("page_indicator_color");
                            if (!TextUtils.isEmpty(pdp_page_indicator_color)) {
                                editor.putString(myContext.getString(R.string.pdp_page_indicator_color), pdp_page_indicator_color);
                            } else {
                                editor.remove(myContext.getString(R.string.pdp_page_indicator_color));
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pdp_page_indicator_color));
                        }

                        if (pdpJSON.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_pdp),
                                    pdpJSON.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }
                        // related_products is stored when present and never removed here.
                        if (pdpJSON.has("related_products")) {
                            JSONObject related_products = pdpJSON.getJSONObject("related_products");
                            editor.putString("related_products", related_products.toString());
                        }

                        // The promo block requires show: false removes the stored value, and a
                        // missing show throws and stops the remaining settings.
                        if (pdpJSON.has("promotional_banners")) {
                            JSONObject promotional_banners = pdpJSON.getJSONObject("promotional_banners");
                            if (promotional_banners.getBoolean("show")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "promo", promotional_banners.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "promo");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "promo");
                        }
                    }

                    if (settingsObject.has("plp")) {
                        JSONObject plpObject = settingsObject.getJSONObject("plp");

                        if (plpObject.has("sorting")) {
                            // Commits at once, persisting everything staged on this editor so far,
                            // before the remaining sections; the final commit writes what follows.
                            // Without sorting, an empty string is stored rather than the key being
                            // removed.
                            editor.putString("sorting", plpObject.getJSONArray("sorting").toString()).commit();
                        } else {
                            editor.putString("sorting", "").commit();
                        }

                        // show_filters is removed only when filters is absent. If filters exists
                        // without show, the old show flag, collections key and integrations all
                        // remain. collections_key and integrations are written only when show is
                        // present, whatever its value.
                        if (plpObject.has("filters")) {
                            JSONObject filters = plpObject.getJSONObject("filters");

                            if (filters.has("layout_id")) {
                                String filter_version = filters.getString("layout_id");
                                editor.putString("filter_version", filter_version);
                            } else {
                                editor.remove("filter_version");
                            }
                            if (filters.has("dynamic_filters_exclude")) {
                                String dynamic_filters_exclude = filters.getString("dynamic_filters_exclude");
                                editor.putString(myContext.getString(R.string.dynamic_filters_exclude), dynamic_filters_exclude);
                            } else {
                                editor.remove(myContext.getString(R.string.dynamic_filters_exclude));
                            }
                            if (filters.has("show")) {
                                boolean showFilters = filters.getBoolean("show");

                                editor.putBoolean(myContext.getString(R.string.show_filters), showFilters);
                                if (filters.has("collections_key")) {
                                    String collections_key = filters.getString("collections_key");
                                    editor.putString(myContext.getString(R.string.filters_collection_key), collections_key);
                                }
                                if (filters.has("integrations")) {
                                    JSONObject integrations = filters.getJSONObject("integrations");
                                    editor.putString(myContext.getString(R.string.filter) + myContext.getString(R.string.integrations), integrations.toString());
                                }
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.show_filters));
                        }

                        if (plpObject.has("promotional_banners")) {
                            JSONObject promotional_banners = plpObject.getJSONObject("promotional_banners");
                            if (promotional_banners.getBoolean("show")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_plp) + "promo", promotional_banners.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_plp) + "promo");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_plp) + "promo");
                        }

                        if (plpObject.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_plp),
                                    plpObject.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }

                        if (plpObject.has("sorting_layout_id")) {
                            editor.putString("sorting_layout_id",
                                    plpObject.getString("sorting_layout_id"));
                        } else {
                            editor.remove("sorting_layout_id");
                        }

                        // position and layout_id go under bare keys in the main file, with no plp
                        // prefix.
                        if (plpObject.has("sort_filter")) {
                            JSONObject sortFilter = plpObject.getJSONObject("sort_filter");
                            if (sortFilter != null) {
                                if (sortFilter.has("position")) {
                                    editor.putString("position", sortFilter.getString("position"));
                                } else {
                                    editor.remove("position");
                                }

                                if (sortFilter.has("layout_id")) {
                                    editor.putString("layout_id", sortFilter.getString("layout_id"));
                                } else {
                                    editor.remove("layout_id");
                                }
                            }
                        }

                        // The product actions and plp settings are stored when present and never
                        // removed here.
                        if (plpObject.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_plp),
                                    plpObject.getString(myContext.getString(R.string.product_actions)));
                        }
                        if (plpObject.has("settings")) {
                            editor.putString(myContext.getString(R.string.tag_analytics_plp) + "settings", plpObject.getString("settings"));
                        }
                    }

                    // isNull is also true for a missing key, so the addresses are stored only when
                    // present and non-null, and never removed.
                    if (!settingsObject.isNull("user_addresses")) {
                        JSONObject user_addresses = settingsObject.getJSONObject("user_addresses");
                        editor.putString(myContext.getString(R.string.tag_user_addresses), user_addresses.toString());
                    }

                    // The search keys are built by joining resource strings, such as integrations
                    // plus search, with layout_id added for the layout. display_feature must
                    // contain app_feature_id, or the remaining settings stop.
                    if (!settingsObject.isNull("search")) {
                        JSONObject search = settingsObject.getJSONObject("search");
                        if (search.has(myContext.getString(R.string.json_key_show_out_of_stock_products))) {
                            editor.putBoolean(myContext.getString(R.string.show_out_of_stock_products_search),
                                    search.getBoolean(myContext.getString(R.string.json_key_show_out_of_stock_products)));
                        }

                        if (search.has(myContext.getString(R.string.product_actions))) {
                            editor.putString(myContext.getString(R.string.product_actions_search),
                                    search.getString(myContext.getString(R.string.product_actions)));
                        }
                        if (search.has(myContext.getString(R.string.barcode_scanner))) {
                            editor.putBoolean(myContext.getString(R.string.barcode_scanner), search.getBoolean(myContext.getString(R.string.barcode_scanner)));
                        }
                        if (search.has(myContext.getString(R.string.integrations))) {
                            editor.putString(myContext.getString(R.string.integrations) + myContext.getString(R.string.search), search.getString(myContext.getString(R.string.integrations)));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations) + myContext.getString(R.string.search));
                        }
                        if (search.has("layout_id")) {
                            editor.putString(myContext.getString(R.string.integrations) + myContext.getString(R.string.search) + "layout_id", search.getString("layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations) + myContext.getString(R.string.search) + "layout_id");
                        }
                        if (search.has("display_feature")) {
                            JSONObject display_feature = search.getJSONObject("display_feature");
                            editor.putString(myContext.getString(R.string.search) + "app_feature_id", display_feature.getString("app_feature_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.search) + "app_feature_id");

                        }
                    }

                    // Every login key is stored when present and removed when absent from
                    // login_register; nothing changes when the whole section is missing.
                    if (settingsObject.has("login_register")) {
                        JSONObject loginJSON = settingsObject.getJSONObject("login_register");

                        if (loginJSON.has("tos_url")) {
                            editor.putString(myContext.getString(R.string.tag_tos_url), loginJSON.getString("tos_url"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_tos_url));
                        }
                        if (loginJSON.has("privacy_url")) {
                            editor.putString(myContext.getString(R.string.tag_privacy_url), loginJSON.getString("privacy_url"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_privacy_url));
                        }
                        if (loginJSON.has("form")) {
                            editor.putString(myContext.getString(R.string.tag_register_extra_form), loginJSON.getString("form"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_register_extra_form));
                        }
                        // The multipass secret_key value is kept under the short key shown, and
                        // removed when the multipass block or the value is missing or null.
                        if (loginJSON.has("multipass")) {
                            JSONObject loginMultipassJSON = loginJSON.getJSONObject("multipass");

                            if (!loginMultipassJSON.isNull("secret_key")) {
                                String secretKey = loginMultipassJSON.getString("secret_key");
                                editor.putString("m-p-sct_ky", secretKey);
                            } else {
                                editor.remove("m-p-sct_ky");
                            }
                        } else {
                            editor.remove("m-p-sct_ky");
                        }

                        if (loginJSON.has("login")) {
                            editor.putString(myContext.getString(R.string.config) + myContext.getString(R.string.tag_analytics_login), loginJSON.getString("login"));
                        } else {
                            editor.remove(myContext.getString(R.string.config) + myContext.getString(R.string.tag_analytics_login));
                        }
                        if (loginJSON.has("register")) {
                            editor.putString(myContext.getString(R.string.config) + myContext.getString(R.string.tag_analytics_register), loginJSON.getString("register"));
                        } else {
                            editor.remove(myContext.getString(R.string.config) + myContext.getString(R.string.tag_analytics_register));
                        }
                        if (loginJSON.has("guest_login")) {
                            editor.putString(myContext.getString(R.string.config) + myContext.getString(R.string.tag_analytics_guest_login), loginJSON.getString("guest_login"));
                        } else {
                            editor.remove(myContext.getString(R.string.config) + myContext.getString(R.string.tag_analytics_guest_login));
                        }
                        if (loginJSON.has(myContext.getString(R.string.integrations))) {
                            editor.putString(myContext.getString(R.string.integrations) + myContext.getString(R.string.tag_analytics_login), loginJSON.getString(myContext.getString(R.string.integrations)));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations) + myContext.getString(R.string.tag_analytics_login));
                        }
                        // Unlike the cart and pdp ids, the login action ids go under the bare
                        // restricted_action_ids key.
                        if (loginJSON.has("restricted_action_ids")) {
                            String actionIds = loginJSON.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(actionIds)) {
                                editor.putString("restricted_action_ids", actionIds);
                            } else {
                                editor.remove("restricted_action_ids");
                            }
                        } else {
                            editor.remove("restricted_action_ids");
                        }
                    }

                    if (settingsObject.has("checkout")) {

                        JSONObject checkoutObject = settingsObject.getJSONObject("checkout");

                        if (checkoutObject.has("payment_options")) {
                            JSONArray jsonArrayKey = checkoutObject.getJSONArray("payment_options");
                            editor.putString(myContext.getString(R.string.tag_payment_options), jsonArrayKey.toString());
                        }

                        // layout_id goes to a static field rather than to preferences. It
                        // therefore lasts only for the process and keeps its previous value when
                        // absent.
                        if (checkoutObject.has("layout_id")) {
                            ErrorConstants.checkoutLayoutId = checkoutObject.getString("layout_id");
                        }

                        if (checkoutObject.has("url_param")) {
                            JSONArray jsonArray = checkoutObject.getJSONArray("url_param");
                            editor.putString("checkout_url_param", jsonArray.toString());
                        } else {
                            editor.remove("checkout_url_param");
                        }

                        if (checkoutObject.has("webview_checkout_loader_config")) {
                            editor.putString(myContext.getString(R.string.tag_analytics_checkout) + myContext.getString(R.string.config), checkoutObject.getString("webview_checkout_loader_config"));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_analytics_checkout) + myContext.getString(R.string.config));
                        }

                        // This integration value is removed only when integrations exists without
                        // it. payment_success.integrations, read later, writes the same key, so
                        // its value wins there, and if it lacks the entry it removes the one just
                        // stored.
                        if (checkoutObject.has("integrations")) {
                            JSONObject integrations = checkoutObject.getJSONObject("integrations");
                            if (integrations.has("nosto")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_checkout) + "nosto", integrations.getString("nosto"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_checkout) + "nosto");
                            }
                        }

                        if (checkoutObject.has("webview_checkout_redirect_to_payment_complete_url_based")) {
                            editor.putBoolean("webview_checkout_redirect_to_payment_complete_url_based", checkoutObject.getBoolean("webview_checkout_redirect_to_payment_complete_url_based"));
                        } else {
                            editor.remove("webview_checkout_redirect_to_payment_complete_url_based");
                        }

                        // The checkout has_discounts is stored under its own key, apart from the
                        // cart's flag.
                        if (!checkoutObject.isNull("has_discounts")) {
                            editor.putBoolean("plobal_has_discounts", checkoutObject.getBoolean("has_discounts"));
                        } else {
                            editor.remove("plobal_has_discounts");
                        }

                        // view_type is removed when shipping is missing or null, or when view_type
                        // itself is missing or null.
                        if (checkoutObject.has("shipping") && !checkoutObject.isNull("shipping")) {
                            JSONObject shippingObject = checkoutObject.getJSONObject("shipping");

                            if (!shippingObject.isNull("view_type")) {
                                editor.putString("shipping_view_type", shippingObject.getString("view_type"));
                            } else {
                                editor.remove("shipping_view_type");
                            }
                        } else {
                            editor.remove("shipping_view_type");
                        }

                        if (checkoutObject.has("integrations")) {
                            JSONObject integrationsObject = checkoutObject.getJSONObject("integrations");
                            if (integrationsObject.has("scripts")) {
                                editor.putString(myContext.getString(R.string.tag_analytics_checkout) + "scripts", integrationsObject.getString("scripts"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_checkout) + "scripts");
                            }
                        }

                        if (checkoutObject.has("is_native_checkout") && !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdk_appId)) {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeCheckout), checkoutObject.getBoolean("is_native_checkout"));
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_isNativeCheckout), false);
                        }

                        // show_track_order passes the same sdk-key check as the native flags.
                        if (checkoutObject.has("show_track_order") && !TextUtils.isEmpty(sdk_api_key) && !TextUtils.isEmpty(sdk_appId)) {
                            editor.putBoolean(myContext.getString(R.string.tag_showTrackOrder), checkoutObject.getBoolean("show_track_order"));
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_showTrackOrder), false);
                        }

                        // The resource string serves as both the JSON key and the preference key.
                        // A missing or null value leaves the stored url unchanged.
                        if (!checkoutObject.isNull(myContext.getString(R.string.tag_cart_checkout_url))) {
                            editor.putString(myContext.getString(R.string.tag_cart_checkout_url), checkoutObject.getString(myContext.getString(R.string.tag_cart_checkout_url)));
                        }

                        // The mobile discount uses one resource string for both keys as well, but
                        // is removed when absent.
                        if (checkoutObject.has(myContext.getString(R.string.tag_mobile_discount))) {
                            editor.putString(myContext.getString(R.string.tag_mobile_discount), checkoutObject.getString(myContext.getString(R.string.tag_mobile_discount)));
                        } else {
                            editor.remove(myContext.getString(R.string.tag_mobile_discount));
                        }

                        if (checkoutObject.has("shipping") && !checkoutObject.isNull("shipping")) {
                            JSONObject shippingObject = checkoutObject.getJSONObject("shipping");
                            // default_selected is removed when shipping or the value is missing or
                            // null.
                            if (!shippingObject.isNull("default_selected")) {
                                editor.putString(myContext.getString(R.string.tag_default_shipping), shippingObject.getString("default_selected"));
                            } else {
                                editor.remove(myContext.getString(R.string.tag_default_shipping));
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.tag_default_shipping));
                        }

                        // payment_success.integrations writes after the checkout integrations
                        // above, so for the shared analytics key it has the last word.
                        if (checkoutObject.has("payment_success")) {
                            JSONObject paymentSuccessJsonObject = checkoutObject.getJSONObject("payment_success");

                            if (paymentSuccessJsonObject.has("integrations")) {
                                JSONObject integrationsObject = paymentSuccessJsonObject.getJSONObject("integrations");

                                if (integrationsObject.has("limespot")) {
                                    editor.putString(myContext.getString(R.string.tag_analytics_checkout) + "LIMESPOT", integrationsObject.getString("limespot"));
                                } else {
                                    editor.remove(myContext.getString(R.string.tag_analytics_checkout) + "LIMESPOT");
                                }

                                if (integrationsObject.has("nosto")) {
                                    editor.putString(myContext.getString(R.string.tag_analytics_checkout) + "nosto", integrationsObject.getString("nosto"));
                                } else {
                                    editor.remove(myContext.getString(R.string.tag_analytics_checkout) + "nosto");
                                }
                            }
                        }

                    }

                    // The flag ends true only when enabled is true and currencies is a non-empty
                    // array. Example: enabled true with currencies [] stores false and leaves any
                    // earlier currency list stored. Without a currency section the flag is not
                    // written at all.
                    if (settingsObject.has("currency")) {
                        JSONObject currencyObject = settingsObject.getJSONObject("currency");
                        if (currencyObject.has("multi_currency")) {
                            JSONObject multiCurrecnyJSONOBject = currencyObject.getJSONObject("multi_currency");
                            if (!multiCurrecnyJSONOBject.isNull("enabled")) {
                                boolean is_multi_currency_enabled = multiCurrecnyJSONOBject.getBoolean("enabled");
                                if (is_multi_currency_enabled) {
                                    if (!multiCurrecnyJSONOBject.isNull("currencies")) {
                                        JSONArray jsonArray = multiCurrecnyJSONOBject.getJSONArray("currencies");

                                        if (jsonArray.length() > 0) {
                                            editor.putString(myContext.getString(R.string.tag_multi_currency_list), jsonArray.toString());
                                        } else {
                                            is_multi_currency_enabled = false;
                                        }
                                    } else {
                                        is_multi_currency_enabled = false;
                                    }
                                }
                                editor.putBoolean(myContext.getString(R.string.tag_multi_currency), is_multi_currency_enabled);
                            } else {
                                editor.putBoolean(myContext.getString(R.string.tag_multi_currency), false);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.tag_multi_currency), false);
                        }
                    }

                    // The keys below are written only when settings.integrations is present and
                    // non-null; without it none of them are touched.
                    if (!settingsObject.isNull("integrations")) {
                        JSONObject inregrationObject = settingsObject.getJSONObject("integrations");
                        // The video flag is stored only as true. enabled false, or a missing
                        // videoplayer, removes it, and a missing enabled throws.
                        if (!inregrationObject.isNull("videoplayer")) {
                            JSONObject videoplayerJsonObject = inregrationObject.getJSONObject("videoplayer");

                            if (videoplayerJsonObject.getBoolean("enabled")) {
                                editor.putBoolean(myContext.getString(R.string.show_video), videoplayerJsonObject.getBoolean("enabled"));
                            } else {
                                editor.remove(myContext.getString(R.string.show_video));
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.show_video));
                        }

                        //pdp_webviews
                        if (!inregrationObject.isNull("scripts")) {
                            JSONObject scriptsJsonObject = inregrationObject.getJSONObject("scripts");
                            if (!scriptsJsonObject.isNull("pdp_webviews")) {
                                JSONArray pdp_webviews = scriptsJsonObject.getJSONArray("pdp_webviews");

                                // downloadContain starts background downloads that commit through
                                // their own editor later. The array itself is stored whole on this
                                // editor.
                                downloadContain("pdp_webviews", pdp_webviews);
                                editor.putString(myContext.getString(R.string.tag_analytics_pdp) + "stored_webiew", pdp_webviews.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "stored_webiew");
                            }

                            if (!scriptsJsonObject.isNull("cart_webviews")) {
                                JSONArray cart_webviews = scriptsJsonObject.getJSONArray("cart_webviews");

                                downloadContain("cart_webviews", cart_webviews);
                                editor.putString(myContext.getString(R.string.tag_analytics_cart) + "cart_webviews", cart_webviews.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.tag_analytics_cart) + "cart_webviews");
                            }
                        } else {
                            // Without scripts both stored webview arrays are removed. The texts
                            // already downloaded under their per-entry keys stay.
                            editor.remove(myContext.getString(R.string.tag_analytics_cart) + "cart_webviews");
                            editor.remove(myContext.getString(R.string.tag_analytics_pdp) + "stored_webiew");
                        }

                        //variant_image_automator
                        if (!inregrationObject.isNull("variant_image_automator")) {
                            JSONObject variantImageAutomatorJson = inregrationObject.getJSONObject("variant_image_automator");
                            if (variantImageAutomatorJson.getBoolean("enabled")) {
                                // The config JSON is stored straight away, before the background
                                // fetch finishes. The fetch's value and errors are ignored.
                                VariantImageAutomator vam = new VariantImageAutomator(myContext, variantImageAutomatorJson);
                                vam.fetch().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ConfigModel>() {
                                    @Override
                                    public void onComplete() {
                                    }

                                    @Override
                                    public void onNext(ConfigModel configModel) {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                                editor.putString("variant_image_automator", variantImageAutomatorJson.toString());
                            } else {
                                editor.remove("variant_image_automator");
                            }
                        } else {
                            editor.remove("variant_image_automator");
                        }

                        if (!inregrationObject.isNull("variant_swatch_king")) {
                            JSONObject variantImageSwatchJson = inregrationObject.getJSONObject("variant_swatch_king");
                            if (variantImageSwatchJson.getBoolean("enabled")) {
                                VariantSwatchKing vsk = new VariantSwatchKing(myContext, variantImageSwatchJson);
                                // On a fetch error the observer removes both swatch keys and
                                // commits this same editor, clearing the config stored just below.
                                vsk.fetch().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ConfigModel>() {

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onNext(ConfigModel configModel) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        editor.remove("variant_swatch_king");
                                        editor.remove("variant_swatch_king_config");
                                        editor.commit();
                                    }
                                });
                                editor.putString("variant_swatch_king", variantImageSwatchJson.toString());
                            } else {
                                editor.remove("variant_swatch_king");
                                editor.remove("variant_swatch_king_config");
                            }
                        } else {
                            editor.remove("variant_swatch_king");
                            editor.remove("variant_swatch_king_config");
                        }

                        // AppSession.cartSync is set only when both token and base_url are
                        // non-empty, and initCartSync may then start a delayed sync. If enabled is
                        // true but either value is missing or empty, the in-memory state stays as
                        // it was, neither enabled nor disabled.
                        if (!inregrationObject.isNull("cart_sync")) {
                            JSONObject cartSyncJson = inregrationObject.getJSONObject("cart_sync");
                            if (cartSyncJson.getBoolean("enabled")) {
                                String token = "", baseUrl = "";
                                if (!cartSyncJson.isNull("token")) {
                                    token = cartSyncJson.getString("token");
                                }
                                if (!cartSyncJson.isNull("base_url")) {
                                    baseUrl = cartSyncJson.getString("base_url");
                                }

                                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(baseUrl)) {
                                    AppSession.cartSync.enabled = true;
                                    AppSession.cartSync.token = token;
                                    AppSession.cartSync.baseUrl = baseUrl;
                                    initCartSync();
                                }
                            } else {
                                // Disabling touches only the in-memory flag; nothing about cart
                                // sync is stored in preferences here.
                                AppSession.cartSync.enabled = false;
                            }
                        } else {
                            AppSession.cartSync.enabled = false;
                        }

                        if (!inregrationObject.isNull("livestreaming")) {
                            JSONObject liveStreamJson = inregrationObject.getJSONObject("livestreaming");
                            // Disabling removes only the flag; the details JSON from an earlier
                            // enabled config stays.
                            if (liveStreamJson.getBoolean("enabled")) {
                                editor.putBoolean("livestreaming", liveStreamJson.getBoolean("enabled"));
                                editor.putString("livestreaming" + myContext.getString(R.string.integrations), liveStreamJson.toString());
                            } else {
                                editor.remove("livestreaming");
                            }
                        } else {
                            editor.remove("livestreaming");
                        }

                        // Stored only when the text parses and show is true. A parse error is
                        // swallowed and leaves the stored value untouched.
                        if (inregrationObject.has("reviews")) {
                            String reviews = inregrationObject.getString("reviews");

                            try {
                                JSONObject reviewsObject = new JSONObject(reviews);
                                if (!reviewsObject.isNull("show") && reviewsObject.getBoolean("show")) {
                                    editor.putString(myContext.getString(R.string.integrations) + "reviews", reviews);
                                } else {
                                    editor.remove(myContext.getString(R.string.integrations) + "reviews");
                                }
                            } catch (Exception jsonException) {

                            }
                        } else {
                            editor.remove(myContext.getString(R.string.integrations) + "reviews");
                        }
                    }

                    // showDefaultVariantOnly sets true just by being present, even with a false
                    // value, and is never set false or removed here. variant_config lives only in
                    // AppSession and is cleared when it is missing, empty or disabled.
                    if (settingsObject.has("global")) {
                        JSONObject globalObject = settingsObject.getJSONObject("global");
                        if (globalObject.has("showDefaultVariantOnly")) {
                            editor.putBoolean("show_default_variant_only", true);
                        }
                        if (globalObject.has("variant_config")) {
                            String variant_config = globalObject.getString("variant_config");
                            if (!TextUtils.isEmpty(variant_config)) {
                                JSONObject variantConfigJson = new JSONObject(variant_config);
                                if (variantConfigJson.getBoolean("enabled")) {
                                    AppSession.variantConfig = variantConfigJson;
                                } else {
                                    AppSession.variantConfig = null;
                                }
                            } else {
                                AppSession.variantConfig = null;
                            }
                        } else {
                            AppSession.variantConfig = null;
                        }
                        // The sticker JSON key contains dots and is stored under an underscore
                        // key; it is removed when absent.
                        if (globalObject.has("product.image.sticker")) {
                            editor.putString("product_image_sticker", globalObject.getString("product.image.sticker"));
                        } else {
                            editor.remove("product_image_sticker");
                        }
                    }
                } catch (Exception e) {
                    // Reports the first failing field. Sections after it keep their earlier stored
                    // values, since parsing stops there.
                    new ErrorReportTask(myContext, e, AppSession.config.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }
            // The credentials are committed with or without settings.
            editor.commit();

            // Runs after the commit, so an error from it is reported by the outer catch while the
            // preferences stay saved.
            SDKUtility utility = SDKUtility.getInstance(myContext);
            utility.initializeBuyClient();
        } catch (Exception e) {
            // Reached when a required credential field is missing; nothing staged in this call has
            // been committed then.
            new ErrorReportTask(myContext, e, AppSession.config.getApp_id(), "", Utility.class.getSimpleName()).execute();
        }
    }

    /**
     * Caches the text behind each entry's link under webview + id + version, for example
     * pdp_webviews12v2 for id 12 and version v2. Entries with version v0 are skipped. With show
     * true, text is downloaded only when nothing is cached yet; with show false, the cached text
     * is removed. A new version gives a new key and is fetched again, while keys of older versions
     * stay.
     */
    private void downloadContain(final String webview, final JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            final SharedPreferences.Editor mainEditor = sharedPreferences.edit();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject webviewObject = jsonArray.getJSONObject(i);
                    String version = "";
                    if (!webviewObject.isNull("version")) {
                        version = webviewObject.getString("version");
                    }
                    final String ver = version;

                    // A missing or null version becomes an empty string, which is not v0, so the
                    // entry is handled with no version suffix.
                    if (!ver.equalsIgnoreCase("v0")) {
                        if (webviewObject.getBoolean("show")) {
                            String id = "";
                            if (webviewObject.has("id")) {
                                id = webviewObject.getString("id");
                            }
                            final String fid = id;

                            // A cached non-empty value means no download. Content changed under
                            // the same id and version is not fetched again.
                            String storedValue = sharedPreferences.getString(webview + fid + ver, "");
                            if (TextUtils.isEmpty(storedValue)) {
                                String link = webviewObject.getString("link");

                                ResourceRequest resourceRequest = new ResourceRequest(myContext.getApplicationContext(), link);
                                // The text arrives on the main thread and is committed through
                                // mainEditor, which every callback of this call shares. An error
                                // stores nothing, so the key stays empty and a later call tries
                                // again.
                                resourceRequest.fetchText().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<String>() {

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(String string) {
                                        try {
                                            mainEditor.putString(webview + fid + ver, string);
                                            mainEditor.commit();
                                        } catch (Exception e) {

                                        }

                                    }
                                });
                            }
                        } else {
                            String id = "";
                            if (webviewObject.has("id")) {
                                id = webviewObject.getString("id");
                            }
                            final String fid = id;
                            // Removal commits at once through the shared editor; a missing id
                            // still builds a key from webview and version alone.
                            mainEditor.remove(webview + fid + ver);
                            mainEditor.commit();
                        }

                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Writes to the user-details file, like storeUserDetailsByKeyValuePair; a failure is reported
     * and not rethrown.
     */
    public void storeKeyValuePair(String key, String values) {
        try {
            SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, values);
            editor.commit();
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppSession.config.getApp_id(), "", Utility.class.getSimpleName()).execute();
        }
    }

    /**
     * Takes the whole days from now until the token's expiresAt and stores half, rounded toward
     * zero by integer division: 15 days gives 7, and an expired token at -3 days gives -1. The
     * value goes to the user-details file as text, so logoutLocally clears it. A null token or
     * expiry makes the catch report the error instead of storing.
     */
    public void storeRenewDays(Customer.CustomerAccessToken customerAccessToken) {
        try {

            //Time difference between two dates
            Date startDate = Calendar.getInstance().getTime();
            Date endDate = customerAccessToken.expiresAt;

            int differenceInDays = (int) ShopDataHelper.getDaysBetween(startDate, endDate, TimeUnit.DAYS);

            int renewDays = differenceInDays / 2;
            String renewDays_String = String.valueOf(renewDays);

            LogUtil.log(TAG, "Token renewal days : " + String.valueOf(differenceInDays));
            LogUtil.log(TAG, "Token renewal half days : " + renewDays_String);


            //Storing half of the difference as renew days
            Utility.getInstance(myContext).storeUserDetailsByKeyValuePair(RENEW_DAYS, renewDays_String);

        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppSession.config.getApp_id(), "", Utility.class.getSimpleName()).execute();
        }
    }

    /**
     * Writes ID, email, first and last name, and the Gson JSON of the customer and of
     * customer.accessToken into the user-details file with one commit. customer must be non-null,
     * since its accessToken field is read. Writing ID is what makes IsUserLoggedIn return true.
     */
    public void storeUserDetails(String userId, Date created_at, String email, String firstName, String lastName, String phone, Customer customer) {

        SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID, String.valueOf(userId));

        editor.putString(EMAIL, email);
        editor.putString(FIRSTNAME, firstName);

        if (!TextUtils.isEmpty(phone)) {
            phone = Base64.encodeToString(phone.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        }

        editor.putString(LASTNAME, lastName);


        //Store new customer object as string
        Gson gson = new Gson();

        // Gson serialises the customer's fields as they are at this call; later changes to the
        // object are not reflected in the stored text.
        String newJson = gson.toJson(customer);
        editor.putString(CUSTOMEROBJECT, newJson);
        String customerAccessTokenJson = gson.toJson(customer.accessToken);
        editor.putString(CUSTOMERTOKEN, customerAccessTokenJson);

        editor.commit();
    }

    /**
     * Same write as storeKeyValuePair; storeRenewDays uses this method for RENEW_DAYS.
     */
    public void storeUserDetailsByKeyValuePair(String key, String values) {
        try {
            SharedPreferences sharedPreferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, values);
            editor.commit();
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppSession.config.getApp_id(), "", Utility.class.getSimpleName()).execute();
        }
    }

}
