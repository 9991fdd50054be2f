/*
 * Fetches a shop's settings from the integration's "url", with the shop's URL added as the "shop"
 * query parameter. It stores the answer's JSON text in the app's package-name preferences under
 * configKey, then emits it wrapped in a ConfigModel. Subclasses reuse the same flow with their own
 * key.
 */
package ecommerce.plobalapps.shopify.request.integration;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import privaza.android.baselib.model.ConfigModel;

/**
 * Fetches the Variant Image Automator settings of the shop from the integration's "url" and keeps
 * them under "variant_image_automator_config", where the product page's config reads them.
 * object1 of the emitted model holds them.
 */
public class VariantImageAutomator {
    private final Context context;
    private final JSONObject integration;
    /**
     * The preference key the fetched settings are written under; each subclass picks its own, so
     * two integrations do not overwrite each other.
     */
    private final String configKey;

    public VariantImageAutomator(Context context, JSONObject integration) {
        this(context, integration, "variant_image_automator_config");
    }

    /**
     * Package-private, so subclasses in this package can supply their own storage key.
     */
    VariantImageAutomator(Context context, JSONObject integration, String configKey) {
        this.context = context.getApplicationContext();
        this.integration = integration;
        this.configKey = configKey;
    }

    public Observable<ConfigModel> fetch() {
        return Observable.fromCallable(() -> {
            Utility utility = Utility.getInstance(context);
            // getString throws when the integration has no "url", and HttpUrl.get throws on a
            // malformed one; either way the stream errors before any request is sent.
            HttpUrl url = HttpUrl.get(integration.getString("url")).newBuilder()
                    .addQueryParameter("shop", utility.getShop_url()).build();
            JSONObject config = new JSONObject(ApiProvider.getInstance().execute(context, new Request.Builder().url(url).build()));
            // commit() writes synchronously, so the settings are stored before the model is
            // emitted and any reader triggered by the emission sees them. A failed fetch leaves
            // the previously stored settings untouched.
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString(configKey, config.toString()).commit();
            ConfigModel model = new ConfigModel();
            model.object1 = config;
            return model;
        });
    }
}
