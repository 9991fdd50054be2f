/*
 * A process-wide singleton over the app's private preferences file. init runs resetConfig, which
 * first replaces AppSession.config (ensureMenuConfig), then refills AppSession.integrations and
 * rewrites the features and layouts preference files (loadAppData); each step parses the cached
 * client details anew. init then reapplies the saved language. The same preferences keep the
 * install's device id, push token and registered flag, which DeviceRegistrationTask and
 * PushNotificationHelper read and set. The logged-in customer comes from Utility's user file
 * instead. The static helpers share products, track events and build dialogs without touching this
 * state.
 */
package brirelix.android.app.utils.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.HashMap;

import brirelix.android.app.R;
import brirelix.android.app.activities.AnalyticsTracker;
import privaza.android.baselib.model.ProductModel;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.utils.SharedPreferenceUtility;

/**
 * The app helper every screen holds: it restores the app's session (config, integrations,
 * features and layouts) from the cached client details, and keeps the install's identity (device
 * id, push token, registration) and the selected language.
 */
public class AppHelper {
    /**
     * Set once by getInstance and never replaced, so every caller shares the same preferences.
     */
    private static AppHelper instance;
    private final Context context;
    private final SharedPreferences preferences;

    private AppHelper(Context context) {
        // Holding the application context keeps the singleton from pinning the first screen that
        // asks for it.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Opens the share sheet for a product: its title and its link (the product's URL, else the
     * app's deep link to it), and records the share with the screen it came from.
     */
    public static void shareProduct(Activity activity, ProductModel product, String sourceScreen) {
        // Example: with no product URL and id "42", the link is deep_link_host,
        // deep_link_product_suburl and "42" joined as they are. Those strings must therefore carry
        // any separators themselves.
        String link = !TextUtils.isEmpty(product.getProductURL()) ? product.getProductURL()
                : activity.getString(R.string.deep_link_host) + activity.getString(R.string.deep_link_product_suburl) + product.getProduct_id();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, product.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, product.getTitle() + "\n" + link);
        activity.startActivity(Intent.createChooser(share, product.getTitle()));
        // The share is tracked right after the chooser opens, whether or not the user then picks a
        // target.
        HashMap<String, Object> values = new HashMap<>();
        values.put("product_id", product.getProduct_id());
        values.put("source_screen", sourceScreen);
        AnalyticsTracker.trackEvent(activity.getString(R.string.action_product_share), values);
    }

    /** A dialog with a spinner and the message that the user can't dismiss; the caller shows and hides it. */
    public static AlertDialog createLoadingDialog(Context context, String message, LayoutInflater inflater) {
        return new AlertDialog.Builder(context).setView(new ProgressBar(context)).setMessage(message).setCancelable(false).create();
    }

    /** The queries of the promo configs' "api" objects: each object's text values. */
    public static Collection<String> parseApiQueries(ArrayList<JSONObject> apis) {
        // Example: [{"q":"tag:sale","limit":5,"x":{}}] gives ["tag:sale"]. Numbers, nested objects
        // and JSON null are skipped, and an empty list gives an empty result.
        ArrayList<String> queries = new ArrayList<>();
        for (JSONObject api : apis) {
            for (Iterator<String> keys = api.keys(); keys.hasNext(); ) {
                Object value = api.opt(keys.next());
                if (value instanceof String) {
                    queries.add((String) value);
                }
            }
        }
        return queries;
    }

    /** Shows an image's progress while the image loads; its load callback hides it. */
    public static void attachImageProgress(Context context, ImageView image, ProgressBar progress) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * synchronized, so concurrent first calls make a single instance. Only the first call's
     * context is used and later ones are ignored.
     */
    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }

    /** Restores the session from the cached client details, when there are any, and the saved language. */
    public void init() throws Exception {
        // resetConfig carries over the in-memory language, and a saved "multi_language" one then
        // replaces it. With none saved, the carried-over language stays.
        resetConfig();
        LanguageModel language = getSelectedLanguage();
        if (language != null) {
            setSelectedLanguage(language);
        }
    }

    /**
     * Rebuilds AppSession's config and integrations, and the stored features and layouts, from the
     * cached client details ("app" object); the selected currency is kept in the preferences, the
     * selected language stays as it is.
     */
    public void resetConfig() throws Exception {
        // Both steps return early without cached details, leaving the previous session as it was.
        // Otherwise the config is replaced before the integrations, features and layouts.
        ensureMenuConfig();
        loadAppData();
    }

    /** The cached client details' "app" object, null when none are cached. */
    private JSONObject cachedApp() throws Exception {
        String cached = preferences.getString(context.getString(R.string.review_client_details), "");
        // Cached text that isn't an object holding an "app" object throws JSONException, which the
        // callers pass on.
        return TextUtils.isEmpty(cached) ? null : new JSONObject(cached).getJSONObject("app");
    }

    /** Restores AppSession's config (menu type, app id, name, ...) from the cached client details; the selected language stays. */
    public void ensureMenuConfig() throws Exception {
        JSONObject app = cachedApp();
        if (app == null) {
            return;
        }
        // Read before the config is replaced, or the Gson copy would drop it. AppSession.config
        // must already be set here.
        LanguageModel language = AppSession.config.getSelectedLanguage();
        AppSession.config = new Gson().fromJson(app.toString(), AppConfigModel.class);
        // setJson keeps the raw app object beside the fields Gson mapped by name.
        AppSession.config.setJson(app);
        AppSession.config.setSelectedLanguage(language);
        String currency = preferences.getString("selected_currency", "");
        // With no saved currency, the config keeps whatever Gson read from the app object.
        if (!TextUtils.isEmpty(currency)) {
            AppSession.config.setSelectedCurrency(new Gson().fromJson(currency, CurrencyModel.class));
        }
    }

    /** Restores the app's integrations, and its stored features and layouts, from the cached client details. */
    public void loadAppData() throws Exception {
        JSONObject app = cachedApp();
        if (app == null) {
            return;
        }
        // Cleared before refilling so repeated calls don't pile up entries.
        AppSession.integrations.clear();
        JSONArray integrations = app.optJSONArray("integrations");
        // A missing "integrations" array gives none. Each entry needs an "id", since getString
        // throws otherwise, while "details" may be absent and is then null.
        for (int i = 0; integrations != null && i < integrations.length(); i++) {
            JSONObject entry = integrations.getJSONObject(i);
            IntegrationsModel model = new IntegrationsModel();
            model.setId(entry.getString("id"));
            model.setDetailsObject(entry.optJSONObject("details"));
            AppSession.integrations.add(model);
        }
        // store empties each file before writing, so a missing "features" or "layouts" object
        // leaves an empty file rather than the old entries.
        store(DisplayUtils.FEATURES, app.optJSONObject("features"));
        store(DisplayUtils.LAYOUTS, app.optJSONObject("layouts"));
    }

    /** Restores the logged-in customer's id and access token (UserBasicInfo) from the saved user. */
    public void ensureUserLoggedIn() {
        SharedPreferences user = context.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        // The customer comes from Utility's user file, not this helper's preferences. With no
        // saved id, the id is "".
        UserBasicInfo.plobalUserId = user.getString(Utility.ID, "");
        Customer.CustomerAccessToken token = savedToken();
        // No saved token, or one without accessToken, gives "".
        UserBasicInfo.plobalAccessToken = token == null || token.accessToken == null ? "" : token.accessToken;
    }

    /** Whether the saved customer's session has expired, so the customer has to log in again. */
    public boolean isLoginRequired(Context context) {
        Customer.CustomerAccessToken token = savedToken();
        // Example: a token that expired yesterday gives true. No saved token, or one without
        // expiresAt, gives false.
        return token != null && token.expiresAt != null && token.expiresAt.before(new Date());
    }

    private Customer.CustomerAccessToken savedToken() {
        String saved = context.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE).getString(Utility.CUSTOMERTOKEN, "");
        // The token is stored as Gson JSON under Utility.CUSTOMERTOKEN. Text Gson can't read
        // throws its unchecked JsonSyntaxException to both callers.
        return TextUtils.isEmpty(saved) ? null : new Gson().fromJson(saved, Customer.CustomerAccessToken.class);
    }

    private void store(String file, JSONObject entries) throws Exception {
        // Example: {"wishlist":{"enabled":true}} clears the file, then stores key "wishlist" with
        // value {"enabled":true}. Every value must be an object, since getJSONObject throws on a
        // string or boolean.
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear();
        if (entries != null) {
            for (Iterator<String> ids = entries.keys(); ids.hasNext(); ) {
                String id = ids.next();
                editor.putString(id, entries.getJSONObject(id).toString());
            }
        }
        // One synchronous commit writes the clearing and the new entries together, so readers
        // right after see the whole set.
        editor.commit();
    }

    /** The app id the backend knows this app by: the selected store's (the saved one's, before the start sets it), else the app's own. */
    public String getAppIdentifier(Context context) {
        // Before ErrorConstants.appId is set, the saved selected store's JSON is tried. An empty
        // or unreadable save, or one without "app_id", throws JSONException, which is caught here.
        if (TextUtils.isEmpty(ErrorConstants.appId)) {
            try {
                return new JSONObject(SharedPreferenceUtility.getInstance().getString(context, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", "")).getString("app_id");
            } catch (JSONException e) {
                // no store to go by
            }
        }
        // Reached when appId is set, which then wins, or when the saved store gave nothing, which
        // falls back to R.string.app_id.
        return TextUtils.isEmpty(ErrorConstants.appId) ? context.getString(R.string.app_id) : ErrorConstants.appId;
    }

    /** The JSON of an app feature, "" when the app has no such feature. */
    public String getFeatureJson(String featureId) {
        return DisplayUtils.getInstance(context).getFeatureConfig(featureId);
    }

    /** The id of this install of the app, made on first use. */
    public String getDeviceId() {
        String deviceId = preferences.getString("device_id", "");
        // Made once as a random UUID and committed synchronously, so the id stays fixed until the
        // app's data is cleared.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).commit();
        }
        return deviceId;
    }

    public void setMacId(String macId) {
        preferences.edit().putString("mac_id", macId).commit();
    }

    public boolean isDeviceRegistered() {
        // false until setDeviceRegistered; nothing here resets it.
        return preferences.getBoolean("device_registered", false);
    }

    public void setDeviceRegistered() {
        // Called by DeviceRegistrationTask only after the backend answers "registered": true.
        preferences.edit().putBoolean("device_registered", true).commit();
    }

    public String getFcmToken() {
        // Empty until saveFcmToken, and PushNotificationHelper sends nothing while it is empty.
        return preferences.getString("fcm_token", "");
    }

    public void saveFcmToken(String token) {
        preferences.edit().putString("fcm_token", token).commit();
    }

    /** The language the user or the store chose, null while none is chosen. */
    public LanguageModel getSelectedLanguage() {
        // Saved as Gson JSON of a LanguageModel, and "" means none.
        String saved = preferences.getString("multi_language", "");
        return TextUtils.isEmpty(saved) ? null : new Gson().fromJson(saved, LanguageModel.class);
    }

    public void setSelectedLanguage(LanguageModel language) {
        // Sets only AppSession's in-memory config. It writes nothing to the "multi_language"
        // preference that getSelectedLanguage reads.
        AppSession.config.setSelectedLanguage(language);
    }

    /** The languages the app is translated into (the cached client details' "languages"). */
    public ArrayList<LanguageModel> getLanguages() throws Exception {
        ArrayList<LanguageModel> languages = new ArrayList<>();
        String cached = preferences.getString(context.getString(R.string.review_client_details), "");
        if (!TextUtils.isEmpty(cached)) {
            // Cached details without an "app" object throw, and a missing "languages" array gives
            // an empty list.
            JSONArray entries = new JSONObject(cached).getJSONObject("app").optJSONArray("languages");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                LanguageModel language = new LanguageModel();
                // Only each entry's "code" is read, as the country code: [{"code":"fr"}] gives one
                // language with country code "fr".
                language.setCountry_code(entries.getJSONObject(i).getString("code"));
                languages.add(language);
            }
        }
        return languages;
    }
}
