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

/**
 * The app's configuration: what the app tells the backend about itself, the saved client details
 * and the ecommerce config, and the rules (conditions, request bodies) the screens build from them.
 */
public class AppConfigManager {
    private static AppConfigManager instance;

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /** Whether client details from an earlier start are cached. */
    public boolean hasSavedConfig(Context context) {
        return !TextUtils.isEmpty(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.review_client_details), ""));
    }

    /** What the app tells the backend about itself: its id, this install, the platform and versions. */
    public JSONObject getAppDetails(Context context) {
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
        return new ProfileFragment();
    }
}
