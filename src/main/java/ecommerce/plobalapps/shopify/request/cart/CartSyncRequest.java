/*
 * Sends the signed-in customer's id and email as a JSON POST to the cart sync service, at its base
 * URL followed by the mode, with the service's bearer token. It emits the raw response body
 * without parsing it. Everything is read when the stream is subscribed, so changes to
 * AppSession.cartSync before then are picked up.
 */
package ecommerce.plobalapps.shopify.request.cart;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import privaza.android.baselib.common.AppSession;

/**
 * One call to the cart sync service the settings configure (AppSession.cartSync): posts the
 * signed-in customer to base URL + mode (e.g. "init") with the service's token, and emits the
 * service's answer, the customer's remote cart.
 */
public class CartSyncRequest {
    private final Context context;
    private final String mode;

    public CartSyncRequest(Context context, String mode) {
        this.context = context.getApplicationContext();
        this.mode = mode;
    }

    public Observable<String> fetch() {
        return Observable.fromCallable(() -> {
            // A signed-in customer is required: the code dereferences the result, and without a
            // customer the stream errors.
            Customer customer = SDKUtility.getCustomer();
            JSONObject body = new JSONObject().put("customer_id", customer.id).put("email", customer.email);
            // The mode is appended to baseUrl as plain text, so a base URL ending in a slash
            // followed by "init" gives ".../init".
            Request request = new Request.Builder()
                    .url(AppSession.cartSync.baseUrl + mode)
                    .header("Authorization", "Bearer " + AppSession.cartSync.token)
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            // The body text is emitted as received; parsing it is left to the subscriber.
            return ApiProvider.getInstance().execute(context, request);
        });
    }
}
