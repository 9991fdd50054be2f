/*
 * Issues GETs through ApiProvider for one link. fetchText emits the body as text, and fetchConfig
 * parses it as a JSON object. When no link was given, fetchConfig falls back to the backend's
 * notification settings for this app id.
 */
package ecommerce.plobalapps.shopify.request.resource;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.Request;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.ConfigModel;

/**
 * Fetches a resource the settings point at: the text of a link (a webview script), or a
 * configuration. Without a link, the configuration is the app's notification settings from the
 * store backend (GET notifications/config?app_id=...).
 */
public class ResourceRequest {
    private final Context context;
    private final String url;

    public ResourceRequest(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }

    /**
     * Emits the raw body of url on each subscription; unlike fetchConfig it has no fallback for an
     * empty url.
     */
    public Observable<String> fetchText() {
        return Observable.fromCallable(() -> get(url));
    }

    /** object1 of the emitted model holds the configuration's JSON object. */
    public Observable<ConfigModel> fetchConfig() {
        return Observable.fromCallable(() -> {
            // Both null and "" select the backend URL, built at subscription time from the current
            // backend URL and AppSession's app id.
            String link = TextUtils.isEmpty(url)
                    ? Utility.getInstance(context).getBackendUrl() + "notifications/config?app_id=" + AppSession.config.getApp_id()
                    : url;
            ConfigModel model = new ConfigModel();
            // A body that is not a JSON object throws, and the stream errors.
            model.object1 = new JSONObject(get(link));
            return model;
        });
    }

    /**
     * Shared by both fetches, so they use the same client and context.
     */
    private String get(String link) throws Exception {
        return ApiProvider.getInstance().execute(context, new Request.Builder().url(link).build());
    }
}
