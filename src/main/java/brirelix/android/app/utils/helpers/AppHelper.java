package brirelix.android.app.utils.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import brirelix.android.app.R;
import brirelix.android.app.activities.AnalyticsTracker;
import privaza.android.baselib.model.ProductModel;

/**
 * The app helper every screen holds: it keeps the app's session (config, features, user,
 * language, push token) that the screens read and restore.
 */
public class AppHelper {
    private static AppHelper instance;
    private final Context context;

    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Opens the share sheet for a product: its title and its link (the product's URL, else the
     * app's deep link to it), and records the share with the screen it came from.
     */
    public static void shareProduct(Activity activity, ProductModel product, String sourceScreen) {
        String link = !TextUtils.isEmpty(product.getProductURL()) ? product.getProductURL()
                : activity.getString(R.string.deep_link_host) + activity.getString(R.string.deep_link_product_suburl) + product.getProduct_id();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, product.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, product.getTitle() + "\n" + link);
        activity.startActivity(Intent.createChooser(share, product.getTitle()));
        HashMap<String, Object> values = new HashMap<>();
        values.put("product_id", product.getProduct_id());
        values.put("source_screen", sourceScreen);
        AnalyticsTracker.trackEvent(activity.getString(R.string.action_product_share), values);
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }
}
