/*
 * POSTs the caller's JSON body to the backend's orders/{orderId}/fulfillments path and maps the
 * "fulfillments" array of the answer into Order.Fulfillment objects, keeping the array order. Each
 * entry's line_items become CartLineItems, and the price of each item is the line total rather
 * than the unit price. Nothing is sent until the Single is subscribed. A missing required field
 * fails the whole Single instead of skipping that entry.
 */
package ecommerce.plobalapps.shopify.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.models.orders.Order;
import ecommerce.plobalapps.shopify.sdk.model.CartLineItem;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Fetches an order's fulfilments from the store backend (POST orders/{id}/fulfillments with the
 * shop's and customer's details): each with its tracking URL and the items it shipped.
 */
public class OrderFulfillmentRequest {
    private final Context context;

    public OrderFulfillmentRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * orderId is concatenated into the path unchanged, and body is sent as its toString text.
     * Network or JSON errors surface as the Single's error.
     */
    public Single<ArrayList<Order.Fulfillment>> submit(String orderId, JSONObject body) {
        return Single.fromCallable(() -> {
            Request request = new Request.Builder()
                    .url(Utility.getInstance(context).getBackendUrl() + "orders/" + orderId + "/fulfillments")
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            // The answer must be a JSON object holding a "fulfillments" array, or getJSONArray
            // throws.
            JSONArray list = new JSONObject(ApiProvider.getInstance().execute(context, request)).getJSONArray("fulfillments");
            ArrayList<Order.Fulfillment> fulfillments = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                Order.Fulfillment fulfillment = new Order.Fulfillment();
                // A fulfilment without tracking gives the text "null", which the screen replaces by the customer's URL.
                fulfillment.statusUrl = list.getJSONObject(i).optString("tracking_url");
                // line_items is required on every fulfilment; one entry without it fails the whole
                // result.
                JSONArray items = list.getJSONObject(i).getJSONArray("line_items");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject json = items.getJSONObject(j);
                    CartLineItem item = new CartLineItem();
                    // title, variant_id, product_id, quantity and price are read with throwing
                    // getters and are required, while variant_title is optional and becomes ""
                    // when absent.
                    item.title = json.getString("title");
                    item.variantTitle = json.optString("variant_title");
                    item.variantId = json.getString("variant_id");
                    item.productId = json.getString("product_id");
                    item.quantity = json.getInt("quantity");
                    // The unit price is multiplied by the quantity in exact decimal arithmetic, so
                    // "12.50" with quantity 3 gives 37.50. A price string that is not a number
                    // throws NumberFormatException.
                    item.price = new BigDecimal(json.getString("price")).multiply(BigDecimal.valueOf(item.quantity));
                    fulfillment.lineItems.add(item);
                }
                fulfillments.add(fulfillment);
            }
            return fulfillments;
        });
    }
}
