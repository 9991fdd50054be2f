/*
 * Fetches a page's body through ApiProvider once the stream is subscribed.
 */
package ecommerce.plobalapps.shopify.services.web;

import brirelix.android.app.activities.ConnectivityChecker;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import io.reactivex.Observable;
import okhttp3.Request;

/**
 * GETs a web view integration's page and emits its HTML.
 */
public class GetWebViewRequest {
    private final String url;

    public GetWebViewRequest(String url) {
        this.url = url;
    }

    public Observable<String> getObservable() {
        // The context comes from the static ConnectivityChecker.appContext, which BaseLibActivity
        // sets in onCreate, so a subscription needs such a screen to have been created first.
        return Observable.fromCallable(() -> ApiProvider.getInstance().execute(ConnectivityChecker.appContext, new Request.Builder().url(url).build()));
    }
}
