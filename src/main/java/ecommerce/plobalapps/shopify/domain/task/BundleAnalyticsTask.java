/*
 * Copies a Bundle into a JSON body, posts it to the backend through ApiProvider inside a deferred
 * Observable, and emits the same Bundle marked with REQUEST_STATUS true once the call returns.
 */
package ecommerce.plobalapps.shopify.domain.task;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends an analytics activity (the Bundle's string values, e.g. a LimeSpot "ItemShare" of a
 * product) to the store backend (POST limespot/activity) and emits the Bundle with
 * REQUEST_STATUS set.
 */
public class BundleAnalyticsTask {
    private final Context context;
    private final Bundle bundle;

    public BundleAnalyticsTask(Context context, Bundle bundle) {
        // Only the application context is kept, since the request may finish after the screen is
        // gone.
        this.context = context.getApplicationContext();
        this.bundle = bundle;
    }

    public Observable<Bundle> createObservable() {
        return Observable.fromCallable(() -> {
            JSONObject body = new JSONObject();
            for (String key : bundle.keySet()) {
                // Bundle.getString gives null for a key holding a non-string value, and
                // JSONObject.put drops null values, so only string entries are sent.
                body.put(key, bundle.getString(key));
            }
            Request request = new Request.Builder()
                    .url(Utility.getInstance(context).getBackendUrl() + "limespot/activity")
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            // The response body is not read. If execute throws, the Observable errors and
            // REQUEST_STATUS is never set.
            ApiProvider.getInstance().execute(context, request);
            // The caller's own Bundle is changed and emitted, not a copy.
            bundle.putBoolean("REQUEST_STATUS", true);
            return bundle;
        });
    }
}
