/*
 * Sends the caller's refund body to the URL given and emits the answer, with the error reporting
 * of AdminRequest.
 */
package ecommerce.plobalapps.shopify.network.admin;

import android.content.Context;

import org.json.JSONObject;

/** Creates a refund (admin orders/{id}/refunds.json); emits {"refund": the refund made}. */
public class RefundOrderRequest extends AdminRequest {
    public RefundOrderRequest(Context context, String url, String sourceScreen, JSONObject body) {
        super(context, url, sourceScreen, body);
    }
}
