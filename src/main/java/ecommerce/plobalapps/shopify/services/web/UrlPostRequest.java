/*
 * Sends a JSON POST to the given URL, optionally with headers, through ApiProvider, and emits the
 * response body text; it is sent on each subscription.
 */
package ecommerce.plobalapps.shopify.services.web;

import org.json.JSONObject;

import java.util.Iterator;

import brirelix.android.app.activities.ConnectivityChecker;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POSTs a JSON body, with the given headers, to a URL and emits the answer's body.
 */
public class UrlPostRequest {
    private final String url;
    private final JSONObject body, headers;

    public UrlPostRequest(String url, JSONObject body, JSONObject headers) {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> {
            Request.Builder request = new Request.Builder().url(url)
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")));
            // A null headers object skips the loop. header() replaces any earlier value of the
            // same name instead of adding a second one.
            for (Iterator<String> keys = headers == null ? null : headers.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                request.header(key, headers.getString(key));
            }
            // Uses the static application context that BaseLibActivity stores.
            return ApiProvider.getInstance().execute(ConnectivityChecker.appContext, request.build());
        });
    }
}
