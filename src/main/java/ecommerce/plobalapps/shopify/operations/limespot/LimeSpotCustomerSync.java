/*
 * Posts the stored customer id and email to the backend's limespot/customers path and emits the
 * answer as JSON. The call is deferred until subscription and repeated on each one.
 */
package ecommerce.plobalapps.shopify.operations.limespot;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Syncs the shop's customer (or the guest) with LimeSpot's recommendations through the store
 * backend, and emits the answer: the customer's LimeSpot token and how long it stays valid.
 */
public class LimeSpotCustomerSync {
    private final Context context;

    public LimeSpotCustomerSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public Observable<JSONObject> execute() {
        return Observable.fromCallable(() -> {
            Utility utility = Utility.getInstance(context);
            // Both values come from Utility's stored key-value pairs "ID" and "EMAIL", read when
            // the stream is subscribed, not when the object is built.
            JSONObject body = new JSONObject()
                    .put("customer_id", utility.getKeyValuePair("ID"))
                    .put("email", utility.getKeyValuePair("EMAIL"));
            // The answer's body must be a JSON object, or the stream errors.
            return new JSONObject(ApiProvider.getInstance().execute(context, new Request.Builder()
                    .url(utility.getBackendUrl() + "limespot/customers")
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build()));
        });
    }
}
