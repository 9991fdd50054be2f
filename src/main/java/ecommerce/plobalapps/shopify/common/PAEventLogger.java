/*
 * Builds analytics events for product shares, banner and promo taps, category views, feature
 * links, checkout steps (address, shipping, payment mode, payment failure and success), reorders,
 * searches, screen views and notification preferences. Each public method takes a Context, reads
 * resource strings for keys and labels, and sends one occurrence through several channels of the
 * shared DisplayUtils instance. These channels are a tracker fed a property map plus a JSON object
 * holding feature name and action, a Bundle event, a Map event, and on some paths a Facebook
 * event. Currency codes come from AppSession.config, and cart contents come from the CartManager
 * singleton. Every logging method wraps its body in a try, so a throw partway leaves the earlier
 * channels sent and skips the later ones.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.sdk.model.Checkout;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import ecommerce.plobalapps.shopify.domain.task.BundleAnalyticsTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Holds no per-call state; each method rebuilds its maps, bundles and JSON objects from its
 * arguments, so calls do not depend on each other or on their order.
 */
public class PAEventLogger {


    /**
     * Created lazily by getInstance and then reused; it is the class's only field.
     */
    private static PAEventLogger paEventLogger;

    /**
     * Returns the cached instance, creating it only when the field is still null, so later calls
     * get the same object.
     */
    public static PAEventLogger getInstance(Context context) {
        if (paEventLogger == null) {
            paEventLogger = new PAEventLogger();
        }
        return paEventLogger;
    }


    /**
     * Logs a product share to the feature tracker, then the optional LimeSpot task, then a "share"
     * bundle event, then an "af_share" map event. check is used both as the feature name and as
     * the LimeSpot source page. The first variant supplies the price, so a product with an empty
     * variant list throws at once and nothing is sent.
     */
    public void logProductShareAnalytics(Context context, ProductModel _prod, String check) {
        try {
            Variant variant = _prod.getVariantList().get(0);
            DisplayUtils displayUtils = DisplayUtils.getInstance(context.getApplicationContext());
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), check);
            jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_product_share));
            HashMap<String, Object> propertyMap = new HashMap<>();
            propertyMap.put(context.getString(R.string.tag_analytics_macro_product_id), _prod.getProduct_id());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_product_title), _prod.getTitle());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));
            // Plain concatenation of deep-link host, product sub-path and product id with no
            // separator added, so any slash must already be in those resource strings.
            String dynamic = context.getString(R.string.deep_link_host) + context.getString(R.string.deep_link_product_suburl) + _prod.getProduct_id();
            propertyMap.put(context.getString(R.string.tag_analytics_macro_product_url), dynamic);
            // A missing image info or an empty src leaves an empty string, so the image key is
            // always present in the map, possibly blank.
            String url = "";
            if (_prod.getImageInfo() != null && !TextUtils.isEmpty(_prod.getImageInfo().getSrc())) {
                url = _prod.getImageInfo().getSrc();
            }
            propertyMap.put(context.getString(R.string.tag_analytics_macro_product_image_url), url);

            displayUtils.trackFeatureEvent(propertyMap, jobj);

            //LimeSpotAnalytics
            if (AppSession.Limespot.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(context.getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", _prod.getProduct_id());
                bundle.putString("SOURCE PAGE", check);
                bundle.putString("ACTIVTY_LOG", "ItemShare");
                // The task runs on a new thread and delivers to the main thread. Every observer
                // callback is empty, so its result and any error are dropped and cannot stop the
                // events that follow.
                new BundleAnalyticsTask(context, bundle).createObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(Bundle result) {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }


            // Nested try so that a failure here, such as an unknown currency code making
            // Currency.getInstance throw, goes to ErrorReportTask while the af_share event below
            // is still attempted.
            try {
                Bundle params = new Bundle();
                params.putString("item_id", _prod.getProduct_id());
                params.putString("item_list_name", _prod.getTitle());
                // Currency.toString gives the ISO code, so this passes the configured code on
                // after Currency.getInstance has checked it.
                params.putString("currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
                params.putString("price", String.valueOf(variant.getPrice()));
                params.putString("content_type", context.getString(R.string.product));
                displayUtils.logBundleEvent("share", params);
            } catch (Exception e1) {
                new ErrorReportTask(context,
                        e1,
                        ErrorConstants.TYPE,
                        ErrorConstants.MESSAGE,
                        this.getClass().getSimpleName())
                        .execute();
            }


            // af_price stores getPrice() as returned, while the bundle above stored it as a
            // string.
            Map<String, Object> afValue = new HashMap<>();
            afValue.put("af_content_id", _prod.getProduct_id());
            afValue.put("af_content_type", context.getString(R.string.product));
            afValue.put("title", _prod.getTitle());
            afValue.put("af_currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
            afValue.put("af_price", variant.getPrice());
            // An exception from the af_share block, including a second bad currency lookup,
            // reaches the outer catch and is dropped without a report.
            displayUtils.logMapEvent("af_share", afValue);
        } catch (Exception e) {

        }
    }

    /**
     * Logs a tap on a home banner, announcement, promo, grid banner or card banner. action names
     * the kind and picks the action label, and the banner's own type is mapped to a coarse link
     * type. Grid and card banners also get a titled map event of their own. Failures go to
     * ErrorReportTask instead of being dropped.
     */
    public void sendBannerPromoAnalytics(Context context, String action, BannerModel mBannerModel, int pos) {
        try {
            DisplayUtils displayUtils = DisplayUtils.getInstance(context.getApplicationContext());
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_home));
            // ctAction becomes the event name for the bundle and map events at the end, so every
            // branch must set it. For example, action equal to tag_type_announcement gives
            // action_announcement_banner_clicked as both the JSON action and the event name.
            String ctAction = "";
            if (action.equals(context.getString(R.string.tag_type_banner))) {
                jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_banner_clicked));
                ctAction = context.getString(R.string.action_banner_clicked);
            } else if (action.equals(context.getString(R.string.tag_type_announcement))) {
                jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_announcement_banner_clicked));
                ctAction = context.getString(R.string.action_announcement_banner_clicked);
            } else {
                jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_promo_clicked));
                ctAction = context.getString(R.string.action_promo_clicked);
            }
            HashMap<String, Object> propertyMap = new HashMap<>();

            propertyMap.put(context.getString(R.string.tag_analytics_macro_entity_type), action);
            // Link type stays empty for banner types outside the listed ones. Matching ignores
            // case, so a type of "PRODUCT" still gives "Product", and both category and
            // sub-category types give "Collection".
            String type = "";
            if (mBannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category)) || mBannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.sub_categories)))
                type = "Collection";

            else if (mBannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview)) || mBannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview)))
                type = "Page";
            else if (mBannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product)))
                type = "Product";
            else if (mBannerModel.getType_of_banner().equalsIgnoreCase("feature_link"))
                type = "feature link";

            // Grid and card banners send an extra event whose keys keep insertion order. Position
            // is shown one-based, so pos 0 is sent as "1".
            if (action.equals(context.getString(R.string.tag_grid_banner)) || action.equals(context.getString(R.string.tag_type_card_banner))) {
                LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                properties.put("ID", mBannerModel.getBanner_id());
                properties.put("LinkType Name", mBannerModel.getType_of_banner());
                properties.put("LinkType", type);
                properties.put("Name", mBannerModel.getBanner_name());
                properties.put("Position", String.valueOf(pos + 1));
                properties.put("Type", action);
                // Within this branch, any action other than the card-banner tag is logged as a
                // grid banner.
                if (!action.equals(context.getString(R.string.tag_type_card_banner))) {
                    displayUtils.logMapEvent("Grid Banner Clicked", properties);
                } else {
                    displayUtils.logMapEvent("Card Banner Clicked", properties);
                }

            } else {
                if (action.equals(context.getString(R.string.tag_type_banner))) {
                    jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_banner_clicked));
                    ctAction = context.getString(R.string.action_banner_clicked);
                } else if (action.equals(context.getString(R.string.tag_type_announcement))) {
                    jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_announcement_banner_clicked));
                    ctAction = context.getString(R.string.action_announcement_banner_clicked);
                } else {
                    jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_promo_clicked));
                    ctAction = context.getString(R.string.action_promo_clicked);
                }
                // Banners, announcements and promos add link type, entity name and the banner id,
                // name and one-based position to the tracker properties. Grid and card banners
                // send only the entity type and the platform keys set below.
                propertyMap.put(context.getString(R.string.tag_analytics_macro_entity_type), action);
                propertyMap.put(context.getString(R.string.tag_analytics_macro_link_type), type);
                // The entity name holds the raw banner type string, not the mapped link type.
                propertyMap.put(context.getString(R.string.tag_analytics_macro_entity_name), mBannerModel.getType_of_banner());

                propertyMap.put(context.getString(R.string.tag_analytics_macro_banner_id), mBannerModel.getBanner_id());
                propertyMap.put(context.getString(R.string.tag_analytics_macro_banner_name), mBannerModel.getBanner_name());
                propertyMap.put(context.getString(R.string.tag_analytics_macro_banner_position), String.valueOf(pos + 1));
                propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));

                propertyMap.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));

                propertyMap.put(context.getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            }
            // These keys are put on both paths, so the tracker always receives platform,
            // e-commerce platform and the send-nothing flag "1".
            propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            propertyMap.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));

            propertyMap.put(context.getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            displayUtils.trackFeatureEvent(propertyMap, jobj);


            // The bundle and map events are named by ctAction, so grid and card banner taps go out
            // here under the promo-clicked label with the same id, link type, name and position.
            Bundle params = new Bundle();
            params.putString("item_id", mBannerModel.getBanner_id());
            params.putString("link_type", type);
            params.putString("linktype_name", mBannerModel.getType_of_banner());
            params.putString("item_name", mBannerModel.getBanner_name());
            params.putString("position", String.valueOf(pos + 1));
            displayUtils.logBundleEvent(ctAction, params);

            Map<String, Object> afValue = new HashMap<>();
            afValue.put("af_content_id", mBannerModel.getBanner_id());

            afValue.put("link_type", type);
            afValue.put("linktype_name", mBannerModel.getType_of_banner());
            afValue.put("name", mBannerModel.getBanner_name());

            afValue.put("position", String.valueOf(pos + 1));
            displayUtils.logMapEvent(ctAction, afValue);

        } catch (Exception e) {
            // Reports with the generic error type and message and this class's simple name, then
            // returns, so channels after the failing step are not sent.
            new ErrorReportTask(context,
                    e,
                    ErrorConstants.TYPE,
                    ErrorConstants.MESSAGE,
                    PAEventLogger.class.getSimpleName())
                    .execute();
        }
    }

    /**
     * Logs a category view, or a subcategory view when subcategoryModel is non-null. In that case
     * the reported subcategory is the first entry of its getSubCategories list, not the model
     * itself. An empty list throws before any event is sent, and the exception is dropped.
     */
    public void sendCategoryAnalytics(Context context, CategoryModel categoryModel, CategoryModel subcategoryModel) {
        try {
            DisplayUtils displayUtils = DisplayUtils.getInstance(context.getApplicationContext());
            HashMap<String, Object> map = new HashMap<>();
            // params is created early so that the subcategory fields can be added inside the first
            // null check; it is sent later as "view_item" together with the category fields.
            Bundle params = new Bundle();
            map.put(context.getString(R.string.tag_analytics_macro_category_id), categoryModel.getCategory_id());
            map.put(context.getString(R.string.tag_analytics_macro_category_name), categoryModel.getCategory_name());
            if (subcategoryModel != null) {
                CategoryModel mSubCategories = subcategoryModel.getSubCategories().get(0);
                map.put(context.getString(R.string.tag_analytics_macro_sub_category_id), mSubCategories.getCategory_id());
                map.put(context.getString(R.string.tag_analytics_macro_sub_category_name), mSubCategories.getCategory_name());
                params.putString("sub_category_id", mSubCategories.getCategory_id());
                params.putString("sub_category_name", mSubCategories.getCategory_name());
            }
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_category));
            // The action label depends only on whether subcategoryModel is null, so the
            // subcategory's contents do not change it.
            if (subcategoryModel != null) {
                jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_subcategory_click));
            } else {
                jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_category_click));
            }
            displayUtils.trackFeatureEvent(map, jobj);


            // Sent only once the Facebook SDK is initialized, with -1 passed as the value
            // argument. It reports only the parent category, and Handle is added only when it is
            // non-empty.
            if (FacebookSdk.isInitialized()) {

                Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", context.getString(R.string.category));
                parameters.putString("fb_content_id", categoryModel.getCategory_id());
                parameters.putString("Title", categoryModel.getCategory_name());
                if (!TextUtils.isEmpty(categoryModel.getHandle())) {
                    parameters.putString("Handle", categoryModel.getHandle());
                }

                displayUtils.logValueEvent("fb_mobile_content_view", -1, parameters);
            }

            params.putString("category_id", categoryModel.getCategory_id());
            params.putString("content_type", context.getString(R.string.category));
            params.putString("category_name", categoryModel.getCategory_name());
            displayUtils.logBundleEvent("view_item", params);

            // The af_content_view map carries the category id and name only; subcategory fields
            // appear only in the tracker and in view_item.
            Map<String, Object> afValue = new HashMap<>();

            afValue.put("af_content_type", context.getString(R.string.category));
            afValue.put("af_content_id", categoryModel.getCategory_id());
            afValue.put("title", categoryModel.getCategory_name());
            displayUtils.logMapEvent("af_content_view", afValue);
        } catch (Exception e) {
        }
    }

    /**
     * Logs a tap on a named feature link. The titled event is name plus " Clicked", while the
     * bundle and map events use a lower-cased form with underscores for spaces. Unlike most
     * methods here, mContext is passed directly rather than as its application context.
     */
    public void sendFeatureLinkedEvent(Context mContext, String ID, String name, String source) {
        try {
            DisplayUtils mDisplayUtils = DisplayUtils.getInstance(mContext);
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("ID", ID);
            properties.put("LinkType", "feature_link");
            properties.put("Name", name);
            properties.put("Source", source);
            // A null name still sends "null Clicked" here and then throws at toLowerCase below, so
            // the other two events are skipped.
            mDisplayUtils.logMapEvent(name + " Clicked", properties);


            // Only spaces are replaced, and lower-casing uses the default locale. For example,
            // "Gift Cards" becomes "gift_cards" and the events are named "gift_cards_clicked";
            // punctuation passes through unchanged.
            String firebaseString = name.toLowerCase().replace(" ", "_");
            Bundle params = new Bundle();
            params.putString("item_id", ID);
            params.putString("link_type", "feature_link");
            params.putString("item_name", name);
            params.putString("screen_name", source);

            mDisplayUtils.logBundleEvent(firebaseString + "_clicked", params);

            Map<String, Object> afValue = new HashMap<>();
            afValue.put("af_content_id", ID);
            afValue.put("link_type", "feature_link");
            // The name field here carries the snake-cased form, while the bundle's item_name keeps
            // the display name.
            afValue.put("name", firebaseString);
            afValue.put("source", source);
            mDisplayUtils.logMapEvent(firebaseString + "_clicked", afValue);
        } catch (Exception e) {

        }
    }

    /**
     * amount is a string. paymentOptionsModel may be null, giving an empty payment mode. When the
     * FacebookSdk.isInitialized() block runs, amount must parse as a float. Otherwise the
     * exception is swallowed and "conversion_failed" is never sent.
     */
    public void sendPaymentFailAnalytics(Context context, String amount, PaymentOptionsModel paymentOptionsModel) {
        try {
            DisplayUtils displayUtils = DisplayUtils.getInstance(context);
            HashMap<String, Object> propertyMap = new HashMap<>();
            // Stays empty when no payment option is given, so payment_type is still present in the
            // bundle and map events, but blank.
            String paymentMode = "";
            if (paymentOptionsModel != null) {
                paymentMode = paymentOptionsModel.getName();
            }
            propertyMap.put(context.getString(R.string.tag_analytics_macro_payment_mode), paymentMode);
            propertyMap.put(context.getString(R.string.tag_analytics_macro_cart_amount), amount);
            propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));

            propertyMap.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_checkout_fail));
            jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_payment_fail));
            displayUtils.trackFeatureEvent(propertyMap, jobj);

            // Quantity counts only the selected item when CartManager has one, and every cart line
            // otherwise. For example, cart lines with quantities 2 and 3 give Quantity 5 and
            // fb_num_items 2.
            if (FacebookSdk.isInitialized()) {
                Bundle params = new Bundle();
                CartManager cartManager = CartManager.getInstance(context);
                ArrayList<ShoppingCartItem> _items;
                ShoppingCartItem cartItem = cartManager.getSelectedItem();
                if (cartItem == null) {
                    _items = cartManager.getCartItems();
                } else {
                    _items = new ArrayList<>();
                    _items.add(cartItem);
                }
                int q = 0;
                for (int index = 0; index < _items.size(); index++) {
                    ShoppingCartItem item = _items.get(index);
                    q = q + item.getQuantity();
                }

                params.putString("Quantity", String.valueOf(q));
                if (paymentOptionsModel != null)
                    params.putString("Payment Mode", paymentOptionsModel.getName());
                params.putString("fb_num_items", String.valueOf(_items.size()));
                displayUtils.logValueEvent("Purchase Failed", Float.parseFloat(amount), params);
            }

            Bundle params = new Bundle();
            params.putString("payment_type", paymentMode);
            // value is kept as the caller's string here, whereas sendPaymentModeAnalytics puts a
            // double.
            params.putString("value", amount);
            params.putString("currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
            displayUtils.logBundleEvent("conversion_failed", params);

            Map<String, Object> afValue = new HashMap<>();
            afValue.put("payment_type", paymentMode);
            afValue.put("af_price", amount);
            afValue.put("af_currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
            displayUtils.logMapEvent("conversion_failed", afValue);
        } catch (Exception e) {

        }
    }

    /**
     * Logs the chosen payment option with the cart amount. paymentOptionsModel must be non-null,
     * because its name is read before anything is sent; a null model throws and the exception is
     * dropped.
     */
    public void sendPaymentModeAnalytics(Context context, PaymentOptionsModel paymentOptionsModel, float amount) {
        try {
            DisplayUtils displayUtils = DisplayUtils.getInstance(context);
            HashMap<String, Object> propertyMap = new HashMap<>();
            propertyMap.put(context.getString(R.string.tag_analytics_macro_payment_mode), paymentOptionsModel.getName());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(amount));
            propertyMap.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_payment));
            jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_payment_option));
            displayUtils.trackFeatureEvent(propertyMap, jobj);


            Bundle params = new Bundle();
            params.putString("payment_type", paymentOptionsModel.getName());
            // The float widens to double for the bundle, so 19.99f is sent as about
            // 19.989999771118164, while af_price below keeps the float itself.
            params.putDouble("value", amount);
            params.putString("currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
            displayUtils.logBundleEvent("add_payment_info", params);

            Map<String, Object> afValue = new HashMap<>();

            afValue.put("af_currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
            afValue.put("af_price", amount);
            afValue.put("payment_type", paymentOptionsModel.getName());
            displayUtils.logMapEvent("af_add_payment_info", afValue);
        } catch (Exception e) {

        }
    }

    /**
     * Order id must be present in dataJSONObject; getString throws without it and nothing is sent.
     * Coupon, gift card and cart amount are copied only when present. The "purchase" and
     * "af_purchase" events are sent only when value matches action_payment_success, ignoring case.
     * A null paymentOptionsModel leaves the payment mode out of every event.
     */
    public void sendPaymentSuccessAnalytics(Context context, JSONObject dataJSONObject, PaymentOptionsModel paymentOptionsModel, String value, LinkedHashMap<Integer, Bundle> propertiesMap) {
        try {
            DisplayUtils displayUtils = DisplayUtils.getInstance(context);
            HashMap<String, Object> propertyMap = new HashMap<>();

            String order_id = dataJSONObject.getString(context.getString(R.string.order_id));
            propertyMap.put(context.getString(R.string.tag_analytics_macro_charged_id), order_id);
            if (paymentOptionsModel != null)
                propertyMap.put(context.getString(R.string.tag_analytics_macro_payment_mode), paymentOptionsModel.getName());
            // Each optional amount is copied as a string under the same key it has in the JSON, so
            // the JSON keys and the tracker keys must match.
            if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_coupon_discount_price))) {
                propertyMap.put(context.getString(R.string.tag_analytics_macro_coupon_discount_price), dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_coupon_discount_price)));
            }

            if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_coupon_code_price))) {
                propertyMap.put(context.getString(R.string.tag_analytics_macro_coupon_code_price), dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_coupon_code_price)));
            }

            if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_gift_card_price))) {
                propertyMap.put(context.getString(R.string.tag_analytics_macro_gift_card_price), dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_gift_card_price)));
            }

            if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_cart_amount))) {
                propertyMap.put(context.getString(R.string.tag_analytics_macro_cart_amount), dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_cart_amount)));
            }
            propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));

            propertyMap.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_checkout));
            // The action is the caller's value, so this tracker call runs for any outcome; only
            // the later blocks check for success. trackPurchaseEvent also receives the per-item
            // bundles.
            jobj.put(context.getString(R.string.tag_analytics_action), value);
            displayUtils.trackPurchaseEvent(propertyMap, jobj, propertiesMap);
            AppEventsLogger purchaseLogger;
            if (FacebookSdk.isInitialized()) {
                // The Facebook purchase goes through the logger held by DisplayUtils. Quantity and
                // item count come from the selected item or the whole cart, as in the failure
                // path.
                purchaseLogger = displayUtils.getFacebookLogger();
                Bundle params = new Bundle();
                CartManager cartManager = CartManager.getInstance(context);
                ArrayList<ShoppingCartItem> _items;
                ShoppingCartItem cartItem = cartManager.getSelectedItem();
                if (cartItem == null) {
                    _items = cartManager.getCartItems();
                } else {
                    _items = new ArrayList<>();
                    _items.add(cartItem);
                }
                int q = 0;
                for (int index = 0; index < _items.size(); index++) {
                    ShoppingCartItem item = _items.get(index);
                    q = q + item.getQuantity();
                }
                params.putString("Quantity", String.valueOf(q));
                if (paymentOptionsModel != null)
                    params.putString("Payment Mode", paymentOptionsModel.getName());
                params.putString("fb_num_items", String.valueOf(_items.size()));
                params.putString("fb_currency", AppSession.config.getCurrency());
                params.putString("Shopify Domain", AppSession.config.getMyshopify_domain());
                // The cart amount string must parse as a BigDecimal, e.g. "149.50". Without it no
                // purchase is logged here.
                if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_cart_amount)))
                    purchaseLogger.logPurchase(new BigDecimal(dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_cart_amount))), Currency.getInstance(AppSession.config.getCurrency()), params);


            }

            // Builds the "purchase" bundle event with one item bundle for each entry of
            // propertiesMap. The cart is read here, but the item list comes only from
            // propertiesMap.
            if (value.equalsIgnoreCase(context.getString(R.string.action_payment_success))) {

                Bundle itemParams = null;
                ArrayList<Bundle> itemsList = new ArrayList<>();
                Bundle parameters = new Bundle();
                CartManager cartManager = CartManager.getInstance(context);
                ArrayList<ShoppingCartItem> _items;
                ShoppingCartItem cartItem = cartManager.getSelectedItem();
                if (cartItem == null) {
                    _items = cartManager.getCartItems();
                } else {
                    _items = new ArrayList<>();
                    _items.add(cartItem);
                }
                String name;

                int quantity = 0;
                // propertiesMap is read by Integer keys 0 to size-1, so entries must be keyed
                // contiguously from 0. A gap returns a null bundle, which throws on its first read
                // and stops both this event and af_purchase.
                for (int i = 0; i < propertiesMap.size(); i++) {
                    Bundle properties = propertiesMap.get(i);

                    // Html.fromHtml strips markup and decodes entities, so "Tee &amp; Cap" becomes
                    // "Tee & Cap". It can also leave newlines behind, which the next step removes.
                    // Title and variant name must be non-null.
                    name = properties.getString(context.getString(R.string.tag_analytics_macro_product_title));
                    name = Html.fromHtml(name).toString();
                    if (name.contains("\n")) {
                        name = name.replace("\n", "");
                    }
                    // The variant name gets the same markup and newline stripping as the title, so
                    // it must also be non-null.
                    String variant_title = properties.getString(context.getString(R.string.tag_analytics_macro_variant_name));
                    variant_title = Html.fromHtml(variant_title).toString();
                    if (variant_title.contains("\n")) {
                        variant_title = variant_title.replace("\n", "");
                    }
                    itemParams = new Bundle();
                    itemParams.putString("item_id", properties.getString(context.getString(R.string.tag_analytics_macro_product_id)));
                    itemParams.putString("item_name", name);
                    itemParams.putString("item_variant", variant_title);
                    itemParams.putString("item_variant_id", properties.getString(context.getString(R.string.tag_analytics_macro_variant_id)));
                    // The price is read with getFloat and widened to double. A missing key gives
                    // 0, or a value stored under another type also reads as 0 instead of throwing.
                    itemParams.putDouble("price", properties.getFloat(context.getString(R.string.tag_analytics_macro_product_price)));
                    // The quantity is stored as text and may carry a fraction. The cast truncates,
                    // so "2.0" gives 2 and "2.7" gives 2. Text that is not a number throws and
                    // ends the method.
                    int quantity1 = (int) Float.parseFloat(properties.getString(context.getString(R.string.tag_analytics_macro_quantity)));
                    quantity += quantity1;
                    itemParams.putLong("quantity", quantity1);
                    itemParams.putString("currency", AppSession.config.getCurrency());

                    itemsList.add(itemParams);
                }
                // Here the cart amount is read with getDouble, which accepts a number or a numeric
                // string, while the Facebook path above parses it as a BigDecimal.
                if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_cart_amount)))
                    parameters.putDouble("value", dataJSONObject.getDouble(context.getString(R.string.tag_analytics_macro_cart_amount)));
                // The order id is read again from the JSON. It was already required at the top, so
                // this read cannot be the first one to fail.
                parameters.putString("order_id", dataJSONObject.getString(context.getString(R.string.order_id)));
                parameters.putString("currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
                if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_coupon_code_price)))
                    parameters.putString("discount", dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_coupon_code_price)));
                if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_gift_card_price)))
                    parameters.putString("gift_card_price", dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_gift_card_price)));
                if (paymentOptionsModel != null)
                    parameters.putString("payment_type", paymentOptionsModel.getName());
                // The sum of truncated per-item quantities, sent as text. For example, items of
                // "1.0" and "2.5" give "3".
                parameters.putString("quantity", String.valueOf(quantity));
                // The item bundles are Parcelable, so the list is stored as a parcelable array
                // list under "items".
                parameters.putParcelableArrayList("items", itemsList);
                displayUtils.logBundleEvent("purchase", parameters);
            }

            // The same success check gates af_purchase. Quantity is summed again here because the
            // earlier sum is local to its own block.
            if (value.equalsIgnoreCase(context.getString(R.string.action_payment_success))) {

                Map<String, Object> afValue = new HashMap<>();
                int quantity = 0;
                // One slot per propertiesMap entry, filled in key order and put into the map as a
                // String array rather than a joined string.
                String product_ids[] = new String[propertiesMap.size()];
                for (int i = 0; i < propertiesMap.size(); i++) {
                    Bundle properties = propertiesMap.get(i);

                    product_ids[i] = properties.getString(context.getString(R.string.tag_analytics_macro_product_id));

                    quantity += (int) Float.parseFloat(properties.getString(context.getString(R.string.tag_analytics_macro_quantity)));

                }
                // af_revenue is a float parsed from the cart amount string, left out when the key
                // is missing. Non-numeric text throws before af_purchase is sent.
                if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_cart_amount)))
                    afValue.put("af_revenue", Float.parseFloat(dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_cart_amount))));
                afValue.put("af_content_id", product_ids);
                afValue.put("af_currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
                afValue.put("af_quantity", quantity);
                if (dataJSONObject.has(context.getString(R.string.tag_analytics_macro_coupon_code_price)))
                    afValue.put("discount", dataJSONObject.getString(context.getString(R.string.tag_analytics_macro_coupon_code_price)));
                // Uses the order id read at the start of the method, so it matches the tracker's
                // charged id.
                afValue.put("af_order_id", order_id);
                if (paymentOptionsModel != null)
                    afValue.put("payment_type", paymentOptionsModel.getName());
                displayUtils.logMapEvent("af_purchase", afValue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Logs a reorder as a single titled map event carrying only the order id; it sends nothing to
     * the tracker, the bundle channel or Facebook.
     */
    public void sendReOrderAnalytics(Context context, String orderId) {
        try {
            DisplayUtils mDisplayUtils = DisplayUtils.getInstance(context);
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put("Order ID", orderId);
            mDisplayUtils.logMapEvent("Repeat Order", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Logs a search keyword to the tracker, to a Facebook search event when the SDK is
     * initialized, to a "search" bundle event and to an "af_search" map event, in that order.
     */
    public void sendSearchAnalytics(Context context, String keyword) {
        try {
            HashMap<String, Object> propertyMap = new HashMap<>();
            DisplayUtils displayUtils = DisplayUtils.getInstance(context.getApplicationContext());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_keyword), keyword);
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_search));
            jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_search_product));
            // The send-nothing flag is the string "1", the same as in the banner path.
            propertyMap.put(context.getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));

            propertyMap.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            displayUtils.trackFeatureEvent(propertyMap, jobj);
            if (FacebookSdk.isInitialized()) {
                Bundle parameters = new Bundle();
                parameters.putString("fb_search_string", keyword);
                displayUtils.logValueEvent("fb_mobile_search", -1, parameters);
            }
            Bundle params = new Bundle();
            params.putString("search_term", keyword);
            displayUtils.logBundleEvent("search", params);

            Map<String, Object> afValue = new HashMap<>();
            afValue.put("af_search_string", keyword);
            displayUtils.logMapEvent("af_search", afValue);
        } catch (Exception e) {

        }
    }

    /**
     * Logs the chosen address with the cart amount. Name and street lines are joined with one
     * space, so a null part shows up as the text "null"; for example, first name "Sam" and a null
     * last name give "Sam null". The cart amount goes only to the tracker.
     */
    public void sendSelectAddressAnalytics(Context context, AddressModel addressModel, float amount) {
        try {
            DisplayUtils displayUtils = DisplayUtils.getInstance(context);
            HashMap<String, Object> propertyMap = new HashMap<>();
            propertyMap.put(context.getString(R.string.tag_analytics_macro_name), addressModel.getFirst_name() + " " + addressModel.getLast_name());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_company), addressModel.getCompany());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_address), addressModel.getAddress1() + " " + addressModel.getAddress2());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_city), addressModel.getCity());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_province), addressModel.getState());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_country), addressModel.getCountry());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_zipcode), addressModel.getPincode());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_mobile_no), addressModel.getMobile());
            propertyMap.put(context.getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(amount));
            propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));

            propertyMap.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_address));
            jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_select_address));
            displayUtils.trackFeatureEvent(propertyMap, jobj);
            // The bundle and map events repeat the tracker's address fields under fixed snake_case
            // keys but carry no amount or platform keys.
            Bundle params = new Bundle();
            params.putString("name", addressModel.getFirst_name() + " " + addressModel.getLast_name());
            params.putString("company", addressModel.getCompany());
            params.putString("address", addressModel.getAddress1() + " " + addressModel.getAddress2());
            params.putString("city", addressModel.getCity());
            params.putString("province", addressModel.getState());
            params.putString("country", addressModel.getCountry());
            params.putString("zipcode", addressModel.getPincode());
            params.putString("mobile_number", addressModel.getMobile());
            displayUtils.logBundleEvent("select_address", params);

            Map<String, Object> afValue = new HashMap<>();
            afValue.put("name", addressModel.getFirst_name() + " " + addressModel.getLast_name());
            afValue.put("company", addressModel.getCompany());
            afValue.put("address", addressModel.getAddress1() + " " + addressModel.getAddress2());
            afValue.put("city", addressModel.getCity());
            afValue.put("province", addressModel.getState());
            afValue.put("country", addressModel.getCountry());
            afValue.put("zipcode", addressModel.getPincode());
            afValue.put("mobile_number", addressModel.getMobile());
            displayUtils.logMapEvent("select_address", afValue);
        } catch (Exception e) {

        }
    }

    /**
     * Logs the chosen shipping rate. Its price is turned into a string in every channel, its title
     * is used as the shipping tier, and the cart amount goes only to the tracker.
     */
    public void sendSelectedShippingAnalytics(Context context, Checkout.ShippingRate shippingRate, float amount) {

        try {
            DisplayUtils displayUtils = DisplayUtils.getInstance(context);
            HashMap<String, Object> propertyMap = new HashMap<>();
            propertyMap.put(context.getString(R.string.tag_analytics_macro_title), shippingRate.title);
            propertyMap.put(context.getString(R.string.tag_analytics_macro_price), String.valueOf(shippingRate.price));
            propertyMap.put(context.getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(amount));
            propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));

            propertyMap.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_shipping));
            jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_shipping_rate));
            displayUtils.trackFeatureEvent(propertyMap, jobj);
            Bundle params = new Bundle();
            // The bundle checks the configured currency code through Currency.getInstance, so an
            // unknown code throws here after the tracker event has been sent.
            params.putString("currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
            params.putString("shipping", String.valueOf(shippingRate.price));
            params.putString("shipping_tier", shippingRate.title);
            displayUtils.logBundleEvent("add_shipping_info", params);

            Map<String, Object> afValue = new HashMap<>();

            afValue.put("af_currency", String.valueOf(Currency.getInstance(AppSession.config.getCurrency())));
            afValue.put("af_price", String.valueOf(shippingRate.price));
            afValue.put("title", shippingRate.title);
            displayUtils.logMapEvent("add_shipping_info", afValue);
        } catch (Exception e) {

        }
    }

    /**
     * Pushes the signed-in customer's profile to CleverTap with the given push flag, while the
     * email and SMS flags are set to true. SDKUtility.getInstance is called before the static
     * getCustomer is read. A null customer throws, so no profile is sent and the error is dropped.
     */
    public void setUsersNotification(Context context, boolean notificationEnable) {

        try {
            CleverTapAPI cleverTapDefaultInstance = CartManager.getCleverTapInstance(context);
            SDKUtility.getInstance(context);
            Customer customer = SDKUtility.getCustomer();
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            // Name is first and last name joined by one space, and Identity is the customer id
            // passed to onUserLogin.
            profileUpdate.put("Name", customer.firstName + " " + customer.lastName);
            profileUpdate.put("Email", customer.email);
            profileUpdate.put("Identity", customer.id);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", notificationEnable);
            profileUpdate.put("MSG-sms", true);
            cleverTapDefaultInstance.onUserLogin(profileUpdate);
            for (Map.Entry<String, Object> entry : profileUpdate.entrySet()) {
                String key = entry.getKey().toString();
                String val = entry.getValue().toString();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Logs a screen view with the screen name as the feature name and the fixed screens label as
     * the action. Only the platform key goes in the property map, and trackScreenEvent is the only
     * channel used.
     */
    public void trackScreen(Context context, String screenName) {
        try {
            DisplayUtils displayUtils = DisplayUtils.getInstance(context.getApplicationContext());
            JSONObject jobj = new JSONObject();
            jobj.put(context.getString(R.string.tag_analytics_feature_name), screenName);
            jobj.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.tag_analytics_screens));
            HashMap<String, Object> propertyMap = new HashMap<>();
            propertyMap.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            displayUtils.trackScreenEvent(propertyMap, jobj);
        } catch (Exception e) {
            // Reports with the configured app id as the error type and an empty message, unlike
            // the banner path, which uses the generic constants.
            new ErrorReportTask(context,
                    e,
                    AppSession.config.getApp_id(),
                    "",
                    PAEventLogger.class.getSimpleName())
                    .execute();
        }
    }

}
