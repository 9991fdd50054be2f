/*
 * Combines screen facts, stored layouts and features, order settings, analytics event helpers and
 * a grid spacing decoration behind one lazily created singleton. Layouts and features are read
 * back from their preference files and parsed on every call. Analytics helpers copy or convert the
 * caller's data before sending it to CleverTap or Facebook, so the caller's maps and bundles stay
 * unchanged.
 */
package privaza.android.baselib.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.util.Patterns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import brirelix.android.app.activities.AnalyticsTracker;
import privaza.android.baselib.R;
import privaza.android.baselib.model.ProductModel;

/**
 * Screen facts, the stored app layouts and features, and the analytics sinks.
 * <p>
 * Layouts and features are kept as JSON text in the preference files {@link #LAYOUTS} (keyed by
 * layout id) and {@link #FEATURES} (keyed by app feature id), written when the app's
 * configuration is loaded.
 * <p>
 * Feature, screen, purchase, bundle and map events go to CleverTap; value events and purchases go
 * to Facebook App Events, which the callers use only once the Facebook SDK is initialised.
 */
public class DisplayUtils {
    public static final String LAYOUTS = "layouts";
    public static final String FEATURES = "features";

    /**
     * Built once with the application context and kept for the process.
     */
    private static DisplayUtils instance;
    private final Context context;

    private DisplayUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context matters; it is reduced to the application context so no
     * screen is held.
     */
    public static synchronized DisplayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The whole string must match Android's email pattern; a null email throws a
     * NullPointerException.
     */
    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The whole string must match Android's phone pattern; a null phone throws.
     */
    public boolean isValidPhone(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Width in pixels of the current display metrics, which changes with orientation.
     */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A copy of the bitmap painted in the theme colour, its shape kept by its alpha. */
    public static Bitmap applyThemeColor(Bitmap bitmap) {
        // The source bitmap is left unchanged; the copy always uses ARGB_8888 so its alpha can
        // carry the shape.
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the theme colour only where the source has alpha, so transparent areas stay
        // transparent.
        paint.setColorFilter(new PorterDuffColorFilter(AnalyticsTracker.getThemeColor(), PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    /** A product's title as the lists show it: two lines at most, cut with an ellipsis. */
    public void applyTitleStyle(ProductModel product, TextView title) {
        // The product is not consulted; every title gets the same style.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
    }

    /** The stored layout with this id, or null. */
    public JSONObject getLayoutConfig(String layoutId) {
        // A missing layout gives "", which parse turns into null, the same result as stored text
        // that is not valid JSON.
        return parse(context.getSharedPreferences(LAYOUTS, Context.MODE_PRIVATE).getString(layoutId, ""));
    }

    /** The stored feature's JSON text, "" when there is none. */
    public String getFeatureConfig(String appFeatureId) {
        return context.getSharedPreferences(FEATURES, Context.MODE_PRIVATE).getString(appFeatureId, "");
    }

    /** The stored feature with this id, or null when the app has no such feature. */
    public JSONObject getFeature(String appFeatureId) {
        return parse(getFeatureConfig(appFeatureId));
    }

    private static JSONObject parse(String json) {
        try {
            // Empty text returns null without trying to parse it, and any parse failure is
            // swallowed into null, so callers never see a JSONException.
            return json.isEmpty() ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** Feature analytics: the event is named by the feature and carries the action with the properties. */
    public void trackFeatureEvent(HashMap<String, Object> properties, JSONObject feature) {
        // The event name is the feature's analytics name, or "" when the feature has none.
        cleverTap().pushEvent(feature.optString(context.getString(R.string.tag_analytics_feature_name)), withAction(properties, feature));
    }

    public void trackScreenEvent(HashMap<String, Object> properties, JSONObject feature) {
        // Only the feature's analytics name is recorded; the properties are not sent.
        cleverTap().recordScreen(feature.optString(context.getString(R.string.tag_analytics_feature_name)));
    }

    /** A completed purchase with one item map per bundle, in key order. */
    public void trackPurchaseEvent(HashMap<String, Object> properties, JSONObject feature, LinkedHashMap<Integer, Bundle> items) {
        // A LinkedHashMap keeps insertion order, so the items are listed in the order the caller
        // added them.
        ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();
        for (Bundle item : items.values()) {
            itemList.add(toMap(item));
        }
        // The same action property is added here as for feature events.
        cleverTap().pushChargedEvent(withAction(properties, feature), itemList);
    }

    public void logBundleEvent(String name, Bundle params) {
        cleverTap().pushEvent(name, toMap(params));
    }

    public void logMapEvent(String name, Map<String, Object> values) {
        cleverTap().pushEvent(name, values);
    }

    public void logValueEvent(String name, double value, Bundle params) {
        // Goes through a new Facebook logger on each call.
        getFacebookLogger().logEvent(name, value, params);
    }

    public AppEventsLogger getFacebookLogger() {
        return AppEventsLogger.newLogger(context);
    }

    private CleverTapAPI cleverTap() {
        return CleverTapAPI.getDefaultInstance(context);
    }

    private HashMap<String, Object> withAction(HashMap<String, Object> properties, JSONObject feature) {
        // Copies the properties so the action is not added to the caller's map. The action takes
        // its value from the feature and becomes "" when the feature lacks it.
        HashMap<String, Object> values = new HashMap<>(properties);
        String actionKey = context.getString(R.string.tag_analytics_action);
        values.put(actionKey, feature.optString(actionKey));
        return values;
    }

    private static HashMap<String, Object> toMap(Bundle bundle) {
        HashMap<String, Object> values = new HashMap<>();
        // Every bundle entry is copied as it is, without type conversion.
        for (String key : bundle.keySet()) {
            values.put(key, bundle.get(key));
        }
        return values;
    }

    /** Whether the settings show an order's payment status (my_orders.financial_status.show). */
    public boolean showFinancialStatus() {
        // Read from the package-name preferences and false when never stored.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("order_financialStatus", false);
    }

    /** Whether the settings show an order's fulfilment status (my_orders.fulfillment_status.show). */
    public boolean showFulfillmentStatus() {
        // Read from the package-name preferences and false when never stored.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("order_fulfillmentStatus", false);
    }

    /** Even spacing between the cells of a grid of spanCount columns, and around it when includeEdge. */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount, spacing;
        private final boolean includeEdge;

        public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Cells fill the grid row by row, so position modulo spanCount gives the column, for
            // example position 4 in 3 columns is column 1.
            int column = position % spanCount;
            if (includeEdge) {
                // With edges, each cell gets left = spacing - column*spacing/spanCount and right =
                // (column+1)*spacing/spanCount. For 3 columns and 30 px, the left and right
                // offsets are 30/10, 20/20 and 10/30, so the outer edges and each gap between
                // cells all come to 30 px.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets top spacing; every row gets bottom spacing, so the rows
                // are separated by exactly one spacing.
                outRect.top = position < spanCount ? spacing : 0;
                outRect.bottom = spacing;
            } else {
                // Without edges, for 3 columns and 30 px the left and right offsets are 0/20,
                // 10/10 and 20/0, so only the gaps between cells get 30 px. Integer division can
                // leave a pixel of uneven split when spacing is not a multiple of spanCount.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get top spacing, so no space appears above the first row.
                outRect.top = position >= spanCount ? spacing : 0;
            }
        }
    }
}
