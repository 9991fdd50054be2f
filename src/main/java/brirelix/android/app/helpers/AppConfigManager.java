/*
 * Gathers configuration helpers in one lazily created singleton that screens call for device
 * details, saved settings, JSON payloads and display rules. Saved settings live in the
 * package-named SharedPreferences. Customer and session data come from SDKUtility, Utility and
 * AppSession. Both JSON builders go through lineJson, so a single product and a whole cart produce
 * the same line shape. Network work runs on RxJava's io scheduler, with results delivered on the
 * main thread.
 */
package brirelix.android.app.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import brirelix.android.app.R;
import brirelix.android.app.fragments.ProfileFragment;
import brirelix.android.app.utils.helpers.AppHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import org.json.JSONArray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import brirelix.android.app.activities.AnalyticsTracker;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.api.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.core.builders.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.data.models.orders.Order;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.listeners.ActionCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * The app's configuration: what the app tells the backend about itself, the saved client details
 * and the ecommerce config, and the rules (conditions, request bodies) the screens build from them.
 */
public class AppConfigManager {
    /**
     * Created on the first getInstance call and kept afterwards. The class holds no other state,
     * so every method works only from its arguments and the stores it reads.
     */
    private static AppConfigManager instance;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /** Whether client details from an earlier start are cached. */
    public boolean hasSavedConfig(Context context) {
        // Reads the same package-named preferences file as getFilterConfig. A missing key gives
        // "", so absent and empty details both count as not saved.
        return !TextUtils.isEmpty(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.review_client_details), ""));
    }

    /** What the app tells the backend about itself: its id, this install, the platform and versions. */
    public JSONObject getAppDetails(Context context) {
        // The catch keeps whatever keys were put before the failure. If the package lookup fails,
        // app_id, device_id, platform and os_version are still returned.
        JSONObject details = new JSONObject();
        try {
            AppHelper appHelper = AppHelper.getInstance(context);
            details.put("app_id", appHelper.getAppIdentifier(context));
            details.put("device_id", appHelper.getDeviceId());
            details.put("platform", "android");
            details.put("os_version", Build.VERSION.SDK_INT);
            details.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            // the details gathered so far are sent
        }
        return details;
    }

    /** Restores the shop library's session (customer, Storefront client) from what it saved. */
    public void initialize(Context context) {
        SDKUtility.getInstance(context).initializeBuyClient();
    }

    /** Hands the client details' ecommerce config to the shop library, which stores it. */
    public void saveEcommerceConfig(Context context, JSONObject ecomm) {
        Utility.getInstance(context).storeEcomm(ecomm);
    }

    /** The profile screen of the profile feature; the app has one profile layout. */
    public Fragment createProfileFragment(Context context, JSONObject feature) {
        // Neither argument is read; every call returns a fresh ProfileFragment with no arguments,
        // which lists from stored values.
        return new ProfileFragment();
    }

    /**
     * The shop and customer part of the JSON the integrations get: the shop's domain, the
     * signed-in customer (or null) and the address given (or the customer's default one).
     */
    public JSONObject buildCustomerJson(Context context, AddressModel address) throws JSONException {
        JSONObject json = new JSONObject();
        // Reads the static AppSession.config, so the session config has to be set before this
        // runs.
        json.put("x-plobal-shop-url", AppSession.config.getMyshopify_domain());
        Customer customer = SDKUtility.getCustomer();
        if (customer != null) {
            json.put("customer", new JSONObject().put("id", customer.id).put("email", customer.email)
                    .put("first_name", customer.firstName).put("last_name", customer.lastName));
            // A caller's address wins. The default address fills in only when none was passed and
            // a customer is signed in, so with nobody signed in and a null address only the shop
            // key is present.
            if (address == null) {
                address = customer.defaultAddress;
            }
        }
        if (address != null) {
            // The pincode goes out under "zip". Android's JSONObject.put removes the key when the
            // value is null, so unset parts are left out.
            json.put("address", new JSONObject().put("first_name", address.getFirst_name()).put("last_name", address.getLast_name())
                    .put("address1", address.getAddress1()).put("city", address.getCity()).put("country", address.getCountry())
                    .put("zip", address.getPincode()));
        }
        return json;
    }

    /** One cart line as JSON: variant, quantity, product and line-item properties. */
    private JSONObject lineJson(Context context, ProductModel product, String variantId, int quantity, LinkedHashMap<String, String> properties) throws JSONException {
        // The product goes through ProductJsonBuilder, so single-item and cart payloads describe
        // products the same way.
        JSONObject line = new JSONObject().put("variant_id", variantId).put("quantity", quantity)
                .put("product", ProductJsonBuilder.getInstance(context).toJson(product));
        // Properties are added only when there are some; an empty map leaves the key out instead
        // of sending {}.
        if (properties != null && !properties.isEmpty()) {
            line.put("properties", new JSONObject(properties));
        }
        return line;
    }

    /** The cart of a single item (a product's variant and quantity), as the integrations get a cart. */
    public Object buildProductJson(Context context, ProductModel product, Variant variant, int quantity, LinkedHashMap<String, String> properties) throws JSONException {
        // Uses the same items shape as buildCartJson. For example, quantity 2 gives
        // {"items":[{"variant_id":..., "quantity":2, "product":{...}}]}.
        return new JSONObject().put("items", new JSONArray().put(lineJson(context, product, variant.getVariants_Id(), quantity, properties)));
    }

    /** The cart's lines as the integrations get a cart; the integrations given are named with it. */
    public Object buildCartJson(Context context, ArrayList<ShoppingCartItem> items, ArrayList<?> integrations) throws JSONException {
        // The integrations argument is not read; the output depends only on the items, and an
        // empty cart gives {"items":[]}.
        JSONArray lines = new JSONArray();
        for (ShoppingCartItem item : items) {
            lines.put(lineJson(context, item.getProduct(), item.getVariant_id(), item.getQuantity(), item.getCustomAttributes()));
        }
        return new JSONObject().put("items", lines);
    }

    /**
     * Whether every condition holds for a variant (object1) of a product (object2), or for an
     * order (object3): each condition {"type": "tag" | "vendor" | "product_type" | "in_stock" |
     * "on_sale" | "financial_status" | "fulfillment_status", "value"}; an order's statuses compare
     * ignoring case.
     */
    public boolean matchesConditions(JSONArray conditions, ConfigModel subject) throws JSONException {
        // Each condition reads only the slot its type needs, so an order check can run with no
        // variant or product set.
        Variant variant = (Variant) subject.object1;
        ProductModel product = (ProductModel) subject.object2;
        Order order = (Order) subject.object3;
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String value = condition.optString("value");
            boolean holds;
            switch (condition.optString("type")) {
                case "tag":
                    // Tags are split on commas without trimming. A product tagged "sale, new"
                    // matches "sale" but not "new", because that entry is " new".
                    holds = !TextUtils.isEmpty(product.getTags()) && Arrays.asList(product.getTags().split(",")).contains(value);
                    break;
                case "vendor":
                    holds = value.equalsIgnoreCase(product.getVendor());
                    break;
                case "product_type":
                    holds = value.equalsIgnoreCase(product.getProduct_type());
                    break;
                case "in_stock":
                    // Untracked variants count as in stock. Only "true", ignoring case, parses as
                    // true, so "false" or any other text asks for out of stock.
                    holds = (!variant.isQuantityCheck() || variant.getQuantity() > 0) == Boolean.parseBoolean(value);
                    break;
                case "on_sale":
                    // On sale means the original price is strictly above the price: 20 over 15
                    // holds for "true", while equal prices count as not on sale.
                    holds = (variant.getOriginal_price() > variant.getPrice()) == Boolean.parseBoolean(value);
                    break;
                case "financial_status":
                    holds = value.equalsIgnoreCase(order.financialStatusCode);
                    break;
                case "fulfillment_status":
                    holds = value.equalsIgnoreCase(order.fulfillmentStatusCode);
                    break;
                // An unknown or missing type fails the whole check instead of being skipped.
                default:
                    holds = false;
            }
            // Conditions are all required and the first failure returns; an empty array returns
            // true.
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    /**
     * The image of the first variant whose leading option values are the given ones (an option
     * value per option, in order), "" when there is none.
     */
    public String getVariantImageUrl(ProductModel product, String[] values) {
        // Variants are tried in list order. A matching variant without a usable first image is
        // passed over for the next one.
        for (Variant variant : product.getVariantList()) {
            ArrayList<ProductOptions> options = variant.getOptionList();
            // More values than options rules a variant out; fewer values compare only the leading
            // options, so ["Red"] matches both Red/S and Red/M.
            boolean matches = options.size() >= values.length;
            for (int i = 0; matches && i < values.length; i++) {
                matches = options.get(i).getName().equalsIgnoreCase(values[i]);
            }
            ArrayList<ImageInfo> images = variant.getImageInfoArrayList();
            if (matches && images != null && !images.isEmpty() && !TextUtils.isEmpty(images.get(0).getSrc())) {
                return images.get(0).getSrc();
            }
        }
        return "";
    }

    /**
     * Styles an option value's button for its state ("select" or "unselect") after the style:
     * the value as its text (in the style's "text" case), and the border, background and font
     * colours of that state (colours without "#").
     */
    public void applyButtonStyle(JSONObject style, String state, View button, String value, Activity activity, AnalyticsTracker tracker) {
        // Any state other than "select" is styled as unselected.
        String suffix = state.equals("select") ? "_selected" : "_unselected";
        // A button that is not a TextView needs a child tagged "label". That child gets the text
        // and font colour, while the outer view gets the background.
        TextView label = button instanceof TextView ? (TextView) button : button.findViewWithTag("label");
        String text = value;
        // An unknown or missing text case leaves the value as given. Locale.ROOT keeps case
        // changes independent of the device language.
        switch (style.optString("text")) {
            case "uppercase":
                text = value.toUpperCase(Locale.ROOT);
                break;
            case "lowercase":
                text = value.toLowerCase(Locale.ROOT);
                break;
            case "capitalize":
                text = tracker.capitalize(value);
                break;
        }
        label.setText(text);
        // Each colour falls back when its key is missing or unparsable: white text on black when
        // selected, black on white otherwise, and a grey border.
        label.setTextColor(color(style.optString("font_color" + suffix), state.equals("select") ? Color.WHITE : Color.BLACK));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color(style.optString("background_color" + suffix), state.equals("select") ? Color.BLACK : Color.WHITE));
        // Sizes scale by screen density, and the stroke width is cast to int. For example, density
        // 2.75 gives a 5px double border (5.5 truncated), a 2px single border and 22px rounded
        // corners.
        float density = activity.getResources().getDisplayMetrics().density;
        background.setStroke((int) (style.optString("border").equals("double") ? 2 * density : density),
                color(style.optString("border_color" + suffix), Color.GRAY));
        if (style.optString("radius").equals("rounded")) {
            background.setCornerRadius(8 * density);
        }
        button.setBackground(background);
        button.setSelected(state.equals("select"));
    }

    /**
     * Accepts colours with or without a leading "#", so "ff0000" and "#ff0000" parse the same.
     * Empty or rejected values return the fallback.
     */
    private static int color(String hex, int fallback) {
        try {
            return TextUtils.isEmpty(hex) ? fallback : Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** A promo block from its config ("title", "text"), with the product's metafields named by "metafield_key" appended. */
    public View createPromoView(Activity activity, JSONObject config, ArrayList<MetaFieldModel> metaFields) {
        // The title leads and the text follows on a new line only when it is non-empty. An empty
        // title with text present therefore starts with a blank line.
        StringBuilder text = new StringBuilder(config.optString("title"));
        if (!TextUtils.isEmpty(config.optString("text"))) {
            text.append('\n').append(config.optString("text"));
        }
        if (metaFields != null) {
            for (MetaFieldModel field : metaFields) {
                // Every metafield whose key equals metafield_key is appended, each on its own
                // line, not just the first one.
                if (field.getKey() != null && field.getKey().equals(config.optString("metafield_key"))) {
                    text.append('\n').append(field.getValue());
                }
            }
        }
        TextView promo = new TextView(activity);
        promo.setText(text);
        return promo;
    }

    /**
     * Loads a product's rating from the reviews service the app config names ("reviews_url") and
     * shows its count (object3, a TextView) and average (object4, a RatingBar).
     */
    public void loadRatings(Context context, ProductModel product, JSONObject appConfig, ConfigModel views) {
        // No reviews_url means no request is made and the views stay untouched.
        String url = appConfig.optString("reviews_url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The application context is captured so the background call keeps no reference to the
        // activity passed in.
        Context app = context.getApplicationContext();
        // A bad URL (HttpUrl.get throws), a failed call or a body that is not JSON all reach the
        // error handler, which clears the count text. Missing fields show a count of 0 and a
        // rating of 0.
        Observable.fromCallable(() -> new JSONObject(ApiProvider.getInstance().execute(app,
                new Request.Builder().url(HttpUrl.get(url).newBuilder().addQueryParameter("product_id", product.getProduct_id()).build()).build())))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(rating -> {
                    ((TextView) views.object3).setText(String.valueOf(rating.optInt("count")));
                    ((RatingBar) views.object4).setRating((float) rating.optDouble("average", 0));
                }, error -> ((TextView) views.object3).setText(""));
    }

    /** Hands the callback the products that carry one of the tags (whole tag match). */
    public void checkProductTags(Context context, ArrayList<ProductModel> products, ArrayList<String> tags, boolean firstOnly, ActionCallback callback) {
        // The break after a product's first matching tag adds each product at most once.
        ArrayList<ProductModel> tagged = new ArrayList<>();
        for (ProductModel product : products) {
            if (!TextUtils.isEmpty(product.getTags())) {
                // Tags are trimmed here, unlike in matchesConditions, so "sale, new" matches both
                // "sale" and "new". Matching stays case-sensitive.
                for (String tag : product.getTags().split(",")) {
                    if (tags.contains(tag.trim())) {
                        tagged.add(product);
                        break;
                    }
                }
            }
            // With firstOnly the scan stops at the first tagged product, so the callback gets at
            // most one. The callback runs on the caller's thread, even with an empty list.
            if (firstOnly && !tagged.isEmpty()) {
                break;
            }
        }
        callback.onResult(tagged);
    }

    /** The product list's filter integrations as the settings give them (plp.filters.integrations), {} when none. */
    public JSONObject getFilterConfig(Context context) throws JSONException {
        // The key joins the filter and integrations string resources, in that order, inside the
        // package-named preferences.
        String config = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.filter) + context.getString(R.string.integrations), "");
        // Missing or empty settings give an empty object. A stored value that is not a JSON object
        // throws JSONException to the caller.
        return new JSONObject(TextUtils.isEmpty(config) ? "{}" : config);
    }

    /** Loads a listed product's details (variants, options, images) from the shop; the callback gets them on the main thread. */
    public void fetchProductDetails(Context context, ProductModel product, ConfigModel config, String sourceScreen, Observer<ProductModel> callback) {
        // Each call builds a new request from the shared ApiProvider and the SDKUtility graph
        // client, passing it the product id, the config and the source screen.
        new ProductByIdRequest(ApiProvider.getInstance(), SDKUtility.graphClient(), context, sourceScreen).fetch(product.getProduct_id(), config, 0, callback);
    }
}
