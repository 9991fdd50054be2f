/*
 * Builds one GET to the backend's nosto/recommendations path with the account, the product id, the
 * widget type and the limit as query parameters, and emits the body text. The request is sent when
 * the Observable is subscribed.
 */
package ecommerce.plobalapps.shopify.services.integrations;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import privaza.android.baselib.common.AppSession;

/**
 * Asks Nosto, through the store backend, for the products of a widget on a product's page: GET
 * with the shop's Nosto account, the product id, the widget's type (the integration's extra
 * details) and its limit (the value), emitting the answer's body.
 */
public class IntegrationRequest {
    /**
     * The context is kept as passed, not reduced to the application context.
     */
    private final Context context;
    private final String productId, widgetType, limit;

    /**
     * Only productId, extraDetails (stored as the widget type) and limit are kept.
     */
    public IntegrationRequest(Context context, Bundle params, String type, String productId, String extraDetails, String limit) {
        this.context = context;
        this.productId = productId;
        this.widgetType = extraDetails;
        this.limit = limit;
    }

    /**
     * A null widget type or limit is sent as an empty parameter, for example "type=". The account
     * id is read from AppSession.Nosto when the stream is subscribed.
     */
    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> ApiProvider.getInstance().execute(context, new Request.Builder()
                .url(HttpUrl.get(Utility.getInstance(context).getBackendUrl() + "nosto/recommendations").newBuilder()
                        .addQueryParameter("account", AppSession.Nosto.nostoAccountId)
                        .addQueryParameter("product_id", productId)
                        .addQueryParameter("type", widgetType == null ? "" : widgetType)
                        .addQueryParameter("limit", limit == null ? "" : limit).build()).build()));
    }
}
