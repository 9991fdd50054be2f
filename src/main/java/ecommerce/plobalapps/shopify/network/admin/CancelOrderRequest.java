/*
 * Posts an empty JSON object to the cancel URL given, with the error reporting of AdminRequest.
 */
package ecommerce.plobalapps.shopify.network.admin;

import android.content.Context;

import org.json.JSONObject;

/** Cancels an order (admin orders/{id}/cancel.json); emits {"order": the cancelled order}. */
public class CancelOrderRequest extends AdminRequest {
    public CancelOrderRequest(Context context, String url, String sourceScreen) {
        // The body is always "{}", so no cancel options are sent.
        super(context, url, sourceScreen, new JSONObject());
    }
}
