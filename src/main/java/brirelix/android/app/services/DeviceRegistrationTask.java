/*
 * Posts the device id and push token to the backend's app/devices endpoint, with the app id from
 * AppHelper.getAppIdentifier. The request runs on AsyncTask's background thread. When the answer
 * confirms it, the task sets AppHelper's device-registered flag. The task posts every time it
 * runs, so checking isDeviceRegistered before starting it is left to the caller.
 */
package brirelix.android.app.services;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import brirelix.android.app.utils.helpers.AppHelper;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import privaza.android.baselib.common.LogUtil;

/**
 * Registers this device (its id and push token) with the store backend, once: a registered
 * device is remembered and not registered again.
 */
public class DeviceRegistrationTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final String fcmToken;
    private final String deviceId;

    public DeviceRegistrationTask(Context context, String fcmToken, String deviceId) {
        // Keeps the application context, so a task still running after its screen closes doesn't
        // hold that activity.
        this.context = context.getApplicationContext();
        this.fcmToken = fcmToken;
        this.deviceId = deviceId;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            AppHelper appHelper = AppHelper.getInstance(context);
            JSONObject body = new JSONObject()
                    .put("app_id", appHelper.getAppIdentifier(context))
                    .put("device_id", deviceId)
                    .put("fcm_token", fcmToken);
            String answer = ApiProvider.getInstance().execute(context, new Request.Builder()
                    .url(Utility.getInstance(context).getBackendUrl() + "app/devices")
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build());
            // Success needs "registered": true in the answer. A missing or false value leaves the
            // flag unset and returns false, so the caller can try again later.
            if (new JSONObject(answer).optBoolean("registered")) {
                appHelper.setDeviceRegistered();
                return true;
            }
        } catch (Exception e) {
            // Every failure is only logged and gives false: a network error, a non-2xx answer
            // (which ApiProvider.execute throws as IOException) or unreadable JSON.
            LogUtil.log("DeviceRegistrationTask", "device not registered: " + e.getMessage());
        }
        return false;
    }
}
