/*
 * Static helpers shared by the screens. Tracking, event and feature lookups all go to the
 * DisplayUtils instance for ConnectivityChecker.appContext, so that context must be set before any
 * of them is called. Price, discount and theme-colour helpers read AppSession.config. The
 * remaining helpers place views and show a progress bar while Picasso loads an image. Only
 * pushNotificationClickedEvent and capitalize need an instance.
 */
package brirelix.android.app.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import brirelix.android.app.R;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.model.ThemeModel;

/**
 * The screens' analytics and feature helper: screen and event tracking through DisplayUtils, the
 * app's features by id or config, and image loading for the screens.
 */
public class AnalyticsTracker {
    /**
     * Returns a new instance on every call and does not use the context, since the instance holds
     * no state.
     */
    public static AnalyticsTracker getInstance(Context context) {
        return new AnalyticsTracker();
    }

    /** The tap on a push notification, with the details the notification carried. */
    public void pushNotificationClickedEvent(Bundle details) {
        trackEvent("Notification Clicked", details);
    }

    /** Tracks the screen view of the feature, with the macros as its properties. */
    public static void track(HashMap<String, Object> macros, JSONObject feature) {
        DisplayUtils.getInstance(ConnectivityChecker.appContext).trackScreenEvent(macros, feature);
    }

    /** The app's feature with this id, or null. */
    public static JSONObject getFeatureById(String appFeatureId) {
        return DisplayUtils.getInstance(ConnectivityChecker.appContext).getFeature(appFeatureId);
    }

    /** The feature stored for a config name (for example config_shop_cart), or null. */
    public static JSONObject getFeatureByConfig(String configName) {
        return DisplayUtils.getInstance(ConnectivityChecker.appContext).getLayoutConfig(configName);
    }

    /** The name of the feature stored for a config name, "" when there is none. */
    public static String getFeatureName(String configName) {
        JSONObject feature = getFeatureByConfig(configName);
        // A missing feature gives an empty name rather than null.
        return feature == null ? "" : feature.optString("name");
    }

    /** The menu theme's background colour, else the app's primary colour. */
    public static int getThemeColor() {
        ThemeModel theme = AppSession.config.getMenuThemeModel();
        // A null theme, a null colour or a colour string that cannot be parsed all throw inside
        // the try, so each falls back to colorPrimary.
        try {
            return Color.parseColor(theme.getBg_color());
        } catch (Exception e) {
            return ContextCompat.getColor(ConnectivityChecker.appContext, R.color.colorPrimary);
        }
    }

    /**
     * A price as the shop shows it: the shop currency's symbol and two decimals ("$12.50"). The
     * price type (e.g. "product.price") names the place the price is shown.
     */
    public static String formatPrice(String value, String priceType) {
        // Locale.US fixes the dot as the decimal separator whatever the device locale, so "12.5"
        // becomes "12.50". A null or non-numeric value throws from parseFloat, outside any try.
        String amount = String.format(Locale.US, "%.2f", Float.parseFloat(value));
        String currency = AppSession.config.getCurrency();
        // With no shop currency the amount is returned without any prefix.
        if (TextUtils.isEmpty(currency)) {
            return amount;
        }
        try {
            // Currency.getInstance takes an ISO 4217 code, so "USD" with "12.50" gives "$12.50".
            // The symbol is looked up for Locale.US, so the result does not change with the device
            // locale.
            return Currency.getInstance(currency).getSymbol(Locale.US) + amount;
        } catch (IllegalArgumentException e) {
            // An unknown code throws IllegalArgumentException, and the code itself becomes the
            // prefix, as in "ABC 12.50".
            return currency + " " + amount;
        }
    }

    /** A discount percentage in whole percent ("20" for 20.4). */
    public static String formatDiscount(String value) {
        // Math.round on a float rounds half up to an int, so 20.4 gives "20" and 20.5 gives "21".
        // A non-numeric value throws.
        return String.valueOf(Math.round(Float.parseFloat(value)));
    }

    /** A feature event: the feature (name and action) with its properties. */
    public static void trackFeatureEvent(HashMap<String, Object> properties, JSONObject feature) {
        DisplayUtils.getInstance(ConnectivityChecker.appContext).trackFeatureEvent(properties, feature);
    }

    public static void trackEvent(String name, Map<String, Object> values) {
        DisplayUtils.getInstance(ConnectivityChecker.appContext).logMapEvent(name, values);
    }

    public static void trackEvent(String name, Bundle params) {
        DisplayUtils.getInstance(ConnectivityChecker.appContext).logBundleEvent(name, params);
    }

    /** Facebook App Events; the callers check the SDK is initialised. */
    public static void logFacebookEvent(String name, int valueToSum, Bundle params) {
        DisplayUtils.getInstance(ConnectivityChecker.appContext).logValueEvent(name, valueToSum, params);
    }

    public static void logFirebaseEvent(String name, Bundle params) {
        trackEvent(name, params);
    }

    public static void logAppsFlyerEvent(String name, Map<String, Object> values) {
        trackEvent(name, values);
    }

    /** The text with its first letter in upper case. */
    public String capitalize(String text) {
        // Null and empty text are returned unchanged. The first character is upper-cased with the
        // root locale, so the result is the same on every device.
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }

    /** Placement of the views the screens load images into. */
    public static class ViewPositioner {
        /**
         * Places a view in its RelativeLayout parent by a position such as "top_left",
         * "bottom_right" or "center" (words: top, bottom, left, right, center).
         */
        public static void setPosition(View view, String position) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Rules are only added for children of a RelativeLayout. Any other parent, or an empty
            // position, leaves the view untouched.
            if (!(params instanceof RelativeLayout.LayoutParams) || TextUtils.isEmpty(position)) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            String where = position.toLowerCase(Locale.ROOT);
            // Each word adds its rule on its own, so "top_left" gets both ALIGN_PARENT_TOP and
            // ALIGN_PARENT_START. Left and right map to start and end, which swap sides in
            // right-to-left layouts. Rules already on the params are kept.
            if (where.contains("top")) layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (where.contains("bottom")) layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (where.contains("left")) layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            if (where.contains("right")) layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // Only the exact word "center" centres the view, so "top_center" gets only the top
            // rule.
            if (where.equals("center")) layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(layoutParams);
        }
    }

    /** Loads the image at the URL into the view, showing the progress bar until it is done. */
    public static void loadImageWithProgress(Context context, ImageView view, String url, final ProgressBar progress) {
        // The bar appears before loading starts and is hidden on both success and error.
        progress.setVisibility(View.VISIBLE);
        Picasso.with(context).load(url).into(view, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progress.setVisibility(View.GONE);
            }
        });
    }
}
