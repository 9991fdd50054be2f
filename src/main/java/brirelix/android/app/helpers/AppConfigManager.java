package brirelix.android.app.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Locale;

import brirelix.android.app.R;
import brirelix.android.app.fragments.ProfileFragment;
import brirelix.android.app.utils.helpers.AppHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;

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

    /** Hands the client details' ecommerce config to the shop library, which stores it. */
    public void saveEcommerceConfig(Context context, JSONObject ecomm) {
        Utility.getInstance(context).storeEcomm(ecomm);
    }

    /** The profile screen of the profile feature; the app has one profile layout. */
    public Fragment createProfileFragment(Context context, JSONObject feature) {
        return new ProfileFragment();
    }

    /**
     * What the app tells the backend about itself and its user: the app id and platform, the
     * signed-in customer's id and e-mail, and the address when one is given.
     */
    public JSONObject buildCustomerJson(Context context, AddressModel address) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", AppSession.config.getApp_id()).put("platform", "android");
            Customer customer = SDKUtility.getCustomer();
            if (customer != null) {
                json.put("customer_id", customer.id).put("email", customer.email);
            }
            if (address != null) {
                json.put("address", new JSONObject(new Gson().toJson(address)));
            }
        } catch (JSONException ignored) {
            // only a null key or a non-finite number throws
        }
        return json;
    }

    /**
     * Whether every condition holds for the objects in object1..object3 (a variant, a product, an
     * order). A condition names a field of one of them, a relation (equals, not_equals, contains,
     * greater_than, less_than; text compared ignoring case) and a value.
     */
    public boolean matchesConditions(JSONArray conditions, ConfigModel subjects) throws JSONException {
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String actual = field(condition.getString("field"), subjects.object1, subjects.object2, subjects.object3);
            String expected = condition.getString("value");
            String relation = condition.getString("relation");
            boolean holds;
            if (relation.equals("equals") || relation.equals("not_equals")) {
                holds = expected.equalsIgnoreCase(actual) == relation.equals("equals");
            } else if (relation.equals("contains")) {
                holds = actual != null && actual.toLowerCase(Locale.ROOT).contains(expected.toLowerCase(Locale.ROOT));
            } else if (relation.equals("greater_than") || relation.equals("less_than")) {
                holds = actual != null && (actual + " " + expected).matches("-?\\d+(\\.\\d+)? -?\\d+(\\.\\d+)?")
                        && new BigDecimal(actual).compareTo(new BigDecimal(expected)) == (relation.equals("greater_than") ? 1 : -1);
            } else {
                throw new JSONException("unknown relation " + relation);
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    /** The field's value in the first object that has it, as text; null when none has it. */
    private static String field(String name, Object... objects) {
        for (Object object : objects) {
            JsonElement value = object == null ? null : new Gson().toJsonTree(object).getAsJsonObject().get(name);
            if (value != null) {
                return value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
        }
        return null;
    }
}
