/*
 * Runs one node query for an order and maps the reply onto an Order. It reads the order's own
 * fields first, then each line item with its variant, image and custom attributes. Required fields
 * are read with get methods, so a reply missing one fails the whole call with a JSONException
 * rather than returning part of an order. Fulfilments are not part of the query, so the returned
 * order's fulfilment list stays empty.
 */
package ecommerce.plobalapps.shopify.data.repositories;

import com.shopify.buy3.GraphClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

import ecommerce.plobalapps.shopify.data.models.orders.Order;
import ecommerce.plobalapps.shopify.sdk.model.CartLineItem;

/**
 * Reads a customer's order through the Storefront API, by its key (its Storefront id,
 * gid://shopify/Order/N?key=K, where N is the shop's admin id of the order).
 */
public class OrderRepository {
    /**
     * %s is replaced by the order key as it stands. At most 250 line items are requested, so any
     * beyond that are not read.
     */
    private static final String QUERY = "{ node(id: \"%s\") { ... on Order { id name processedAt financialStatus"
            + " fulfillmentStatus statusUrl customerUrl totalPriceV2 { amount } lineItems(first: 250) { edges { node {"
            + " title quantity customAttributes { key value } originalTotalPrice { amount }"
            + " variant { id title image { originalSrc } product { id } } } } } } } }";
    private static OrderRepository instance;

    public static synchronized OrderRepository getInstance() {
        // Lazily created shared instance; it holds no state beyond the constant query.
        if (instance == null) {
            instance = new OrderRepository();
        }
        return instance;
    }

    /** The order with this key; blocks, so call it off the main thread. */
    public Order getOrder(GraphClient client, String orderKey) throws Exception {
        // A null or absent node means there is no order for this key, and it is reported as an
        // IOException.
        JSONObject json = client.queryGraph(String.format(QUERY, orderKey)).optJSONObject("node");
        if (json == null) {
            throw new IOException("no order " + orderKey);
        }
        Order order = new Order();
        order.orderKey = json.getString("id");
        order.id = order.orderKey.replaceFirst("\\?.*", "").replaceFirst(".*/", "");
        order.name = json.getString("name");
        // X reads the zone as Z or a numeric offset such as +05:30; Locale.US keeps the digit
        // parsing independent of the device locale.
        order.createdAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(json.getString("processedAt"));
        // Building the BigDecimal from the amount string keeps the exact decimal value rather than
        // a binary float.
        order.price = new BigDecimal(json.getJSONObject("totalPriceV2").getString("amount"));
        // The status and its code get the same raw value; a null financialStatus leaves both null.
        order.financialStatus = order.financialStatusCode = json.isNull("financialStatus") ? null : json.getString("financialStatus");
        order.fulfillmentStatus = order.fulfillmentStatusCode = json.getString("fulfillmentStatus");
        order.orderStatusUrl = json.getString("statusUrl");
        // A missing customerUrl falls back to an empty string.
        order.customerUrl = json.optString("customerUrl");
        JSONArray edges = json.getJSONObject("lineItems").getJSONArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            JSONObject node = edges.getJSONObject(i).getJSONObject("node");
            CartLineItem item = new CartLineItem();
            item.title = node.getString("title");
            item.quantity = node.getInt("quantity");
            // The line's originalTotalPrice amount becomes the item's price.
            item.price = new BigDecimal(node.getJSONObject("originalTotalPrice").getString("amount"));
            // A line whose variant is null keeps only its title, quantity, price and attributes.
            JSONObject variant = node.optJSONObject("variant");
            if (variant != null) {
                item.variantId = variant.getString("id");
                item.variantTitle = variant.getString("title");
                item.productId = variant.getJSONObject("product").getString("id");
                if (variant.optJSONObject("image") != null) {
                    item.imageInfo = new CartLineItem.ImageInfo();
                    item.imageInfo.src = variant.getJSONObject("image").getString("originalSrc");
                }
            }
            JSONArray attributes = node.getJSONArray("customAttributes");
            // LinkedHashMap keeps attributes in reply order; for a repeated key, the last value
            // wins.
            item.customAttributes = new LinkedHashMap<>();
            for (int j = 0; j < attributes.length(); j++) {
                item.customAttributes.put(attributes.getJSONObject(j).getString("key"), attributes.getJSONObject(j).getString("value"));
            }
            order.lineItems().add(item);
        }
        return order;
    }
}
