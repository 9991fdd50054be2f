package ecommerce.plobalapps.shopify.services.integrations;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Asks an integration's service (its URL, the value) for a product's widget: GET with the
 * product id and the integration's extra details, emitting the answer's body.
 */
public class IntegrationRequest {
    private final Context context;
    private final String productId, extraDetails, url;

    public IntegrationRequest(Context context, Bundle params, String type, String productId, String extraDetails, String url) {
        this.context = context;
        this.productId = productId;
        this.extraDetails = extraDetails;
        this.url = url;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> ApiProvider.getInstance().execute(context, new Request.Builder()
                .url(HttpUrl.get(url).newBuilder().addQueryParameter("product_id", productId)
                        .addQueryParameter("details", extraDetails == null ? "" : extraDetails).build()).build()));
    }
}
