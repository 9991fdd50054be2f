package brirelix.android.app.helpers;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.common.AppSession;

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

    /** What the app tells the backend about itself: its id and the platform. */
    public JSONObject getAppDetails(Context context) {
        JSONObject details = new JSONObject();
        try {
            details.put("app_id", AppSession.config.getApp_id());
            details.put("platform", "android");
        } catch (JSONException e) {
            // the details gathered so far are sent
        }
        return details;
    }
}
