package brirelix.android.app.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.util.HashMap;

import brirelix.android.app.R;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.model.ThemeModel;

/**
 * The screens' analytics and feature helper: screen and event tracking through DisplayUtils, the
 * app's features by id or config, and image loading for the screens.
 */
public class AnalyticsTracker {
    private final Context context;

    private AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AnalyticsTracker getInstance(Context context) {
        return new AnalyticsTracker(context);
    }

    /** The tap on a push notification, with the details the notification carried. */
    public void pushNotificationClickedEvent(Bundle details) {
        DisplayUtils.getInstance(context).logBundleEvent("Notification Clicked", details);
    }

    /** Tracks the screen view of the feature the script names, with the macros as its properties. */
    public static void track(HashMap<String, Object> macros, JSONObject script) {
        DisplayUtils.getInstance(ConnectivityChecker.appContext).trackScreenEvent(macros, script);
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
        return feature == null ? "" : feature.optString("name");
    }

    /** The menu theme's background colour, else the app's primary colour. */
    public static int getThemeColor() {
        ThemeModel theme = AppSession.config.getMenuThemeModel();
        try {
            return Color.parseColor(theme.getBg_color());
        } catch (Exception e) {
            return ContextCompat.getColor(ConnectivityChecker.appContext, R.color.colorPrimary);
        }
    }
}
