/*
 * Base of the admin calls: a subclass passes the URL, the calling screen and the body, and
 * execute() sends a POST of the body's JSON text. It then parses the answer's body as a JSON
 * object. On any error, it first starts an ErrorReportTask carrying the app id, the URL and the
 * screen.
 */
package ecommerce.plobalapps.shopify.network.admin;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorReportTask;

/**
 * A call to the shop's admin API: POSTs the body as JSON to the URL and emits the answer's JSON.
 * A failure is reported with the screen that made the call and emitted as the error.
 */
public abstract class AdminRequest {
    private final Context context;
    private final String url, sourceScreen;
    private final JSONObject body;

    /**
     * Package-private, so only the admin request classes in this package can build one.
     */
    AdminRequest(Context context, String url, String sourceScreen, JSONObject body) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.sourceScreen = sourceScreen;
        this.body = body;
    }

    /**
     * doOnError only adds the report; the error still reaches the subscriber. Each subscription
     * sends the POST again.
     */
    public Single<JSONObject> execute() {
        return Single.fromCallable(() -> {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            // A body that is not a JSON object throws here, and that failure is reported like a
            // network failure.
            return new JSONObject(ApiProvider.getInstance().execute(context, request));
        }).doOnError(e -> new ErrorReportTask(context, new Exception(e), AppSession.config.getApp_id(), url, sourceScreen).execute());
    }
}
