/*
 * Registers push tokens with the backend. A single process-wide instance holds the application
 * context. Each registration posts the app id, device id and token to the backend URL plus
 * "push/registrations" on a new thread. A token whose post finished without an exception is stored
 * under "registered_fcm_token" in the package-named preferences. Later calls compare against that
 * stored token to skip sending the same one again.
 */
package privaza.android.baselib.common;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import brirelix.android.app.utils.helpers.AppHelper;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Registers this install's push token with the store backend, so the app's notifications reach
 * it. A token already registered is sent again only when asked to.
 */
public class FcmRegistrationManager {
    private static FcmRegistrationManager instance;
    private final Context context;

    private FcmRegistrationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized FcmRegistrationManager getInstance(Context context) {
        if (instance == null) {
            instance = new FcmRegistrationManager(context);
        }
        return instance;
    }

    /** Registers the token unless it is the one already registered and {@code force} is false. */
    public void pushFcmRegistrationId(String token, boolean force) {
        String registered = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("registered_fcm_token", "");
        // A null or empty token is always skipped. A token equal to the stored one is skipped
        // unless force is true.
        if (TextUtils.isEmpty(token) || (!force && token.equals(registered))) {
            return;
        }
        new Thread(() -> {
            try {
                AppHelper appHelper = AppHelper.getInstance(context);
                JSONObject body = new JSONObject()
                        .put("app_id", appHelper.getAppIdentifier(context))
                        .put("device_id", appHelper.getDeviceId())
                        .put("token", token);
                ApiProvider.getInstance().execute(context, new Request.Builder()
                        .url(Utility.getInstance(context).getBackendUrl() + "push/registrations")
                        .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                        .build());
                // Stored only after execute returns without throwing, so a failed post keeps the
                // old value and the next call with this token tries again.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putString("registered_fcm_token", token).commit();
            } catch (Exception e) {
                LogUtil.log("FcmRegistrationManager", "token not registered: " + e.getMessage());
            }
        }).start();
    }
}
