package ecommerce.plobalapps.shopify.domain.task;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends an analytics activity (the Bundle's string values, e.g. a LimeSpot "ItemShare" of a
 * product) to the store backend (POST limespot/activity) and emits the Bundle with
 * REQUEST_STATUS set.
 */
public class BundleAnalyticsTask {
    private final Context context;
    private final Bundle bundle;

    public BundleAnalyticsTask(Context context, Bundle bundle) {
        this.context = context.getApplicationContext();
        this.bundle = bundle;
    }

    public Observable<Bundle> createObservable() {
        return Observable.fromCallable(() -> {
            JSONObject body = new JSONObject();
            for (String key : bundle.keySet()) {
                body.put(key, bundle.getString(key));
            }
            Request request = new Request.Builder()
                    .url(Utility.getInstance(context).getBackendUrl() + "limespot/activity")
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            try (Response response = ApiProvider.getInstance().getClient(context).newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("activity log: HTTP " + response.code());
                }
            }
            bundle.putBoolean("REQUEST_STATUS", true);
            return bundle;
        });
    }
}
