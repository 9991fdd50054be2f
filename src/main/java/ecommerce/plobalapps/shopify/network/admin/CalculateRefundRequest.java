/*
 * Sends the caller's refund draft to the URL given and emits the calculated refund, with the error
 * reporting of AdminRequest.
 */
package ecommerce.plobalapps.shopify.network.admin;

import android.content.Context;

import org.json.JSONObject;

/** Works out a refund (admin orders/{id}/refunds/calculate.json); emits {"refund": the suggested refund}. */
public class CalculateRefundRequest extends AdminRequest {
    public CalculateRefundRequest(Context context, String url, String sourceScreen, JSONObject body) {
        super(context, url, sourceScreen, body);
    }
}
