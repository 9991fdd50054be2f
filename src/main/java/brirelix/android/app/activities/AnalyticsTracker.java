package brirelix.android.app.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import brirelix.android.app.R;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.model.ThemeModel;

/**
 * The screens' analytics and feature helper: screen and event tracking through DisplayUtils, the
 * app's features by id or config, and image loading for the screens.
 */
public class AnalyticsTracker {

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

    /** Loads the image at the URL into the view. */
    public static void loadImage(Context context, ImageView view, String url) {
        Picasso.with(context).load(url).into(view);
    }

    /** Loads the image at the URL into the view, showing the progress bar until it is done. */
    public static void loadImageWithProgress(Context context, ImageView view, String url, final ProgressBar progress) {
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
