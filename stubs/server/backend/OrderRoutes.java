/*
 * Keeps one mutable copy of the orders data per backend, so that cancel and refund POSTs change
 * what later fulfilment, refund and Storefront node(id:) calls see; every route finds its order
 * through order(), which loads that copy on first use. Refund calculation and refund creation
 * share refund(), which writes to the order only when create is true.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop's orders (orders.json), kept per backend so that what the app changes stays for later
 * calls: the admin order calls (cancel, refund calculation, refunds), the app API's fulfilments of
 * an order, and an order as the Storefront query node(id:) shows it.
 */
final class OrderRoutes {
    private static final Map<StubBackend, JsonArray> ORDERS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Only paths of API version 2021-04 match, so any other version gets the 404 below, whereas
     * the real Admin API serves each version it supports.
     */
    private static final Pattern ADMIN = Pattern.compile("/admin/api/2021-04/orders/(\\d+)/(cancel|refunds/calculate|refunds)\\.json");
    private static final Pattern STOREFRONT_ID = Pattern.compile("gid://shopify/Order/(\\d+)\\?key=(.*)");

    private OrderRoutes() {
    }

    static void register(StubBackend b) {
        b.route("POST /admin/api/2021-04/orders/*", r -> {
            Matcher m = ADMIN.matcher(r.path);
            JsonObject order = m.matches() ? order(b, m.group(1)) : null;
            if (order == null) {
                return AppRoutes.error(404, "Not Found");
            }
            synchronized (order) {
                if (m.group(2).equals("cancel")) {
                    if (!order.get("cancelled_at").isJsonNull() || order.getAsJsonArray("fulfillments").size() > 0) {
                        return AppRoutes.error(422, "Cannot cancel an order that is cancelled or has fulfilments");
                    }
                    // Only cancelled_at changes and the request body (reason, restock, refund
                    // amount) is not read here, while the real Admin API also records a cancel
                    // reason and can refund and restock on cancel.
                    order.addProperty("cancelled_at", Instant.now().toString());
                    JsonObject answer = new JsonObject();
                    answer.add("order", order);
                    return StubBackend.Response.ok(answer);
                }
                return refund(order, r.json().getAsJsonObject().getAsJsonObject("refund"), m.group(2).equals("refunds"));
            }
        });
        b.route("POST /orders/*", r -> {
            Matcher m = Pattern.compile("/orders/(\\d+)/fulfillments").matcher(r.path);
            JsonObject order = m.matches() ? order(b, m.group(1)) : null;
            if (order == null) {
                return AppRoutes.error(404, "no such order");
            }
            if (!r.json().getAsJsonObject().has("x-plobal-shop-url")) {
                return AppRoutes.error(400, "x-plobal-shop-url is required");
            }
            JsonArray fulfillments = new JsonArray();
            for (JsonElement f : order.getAsJsonArray("fulfillments")) {
                JsonObject fulfillment = f.getAsJsonObject().deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement shipped : fulfillment.getAsJsonArray("line_items")) {
                    JsonObject item = lineItem(order, shipped.getAsJsonObject().get("id").getAsString()).deepCopy();
                    item.add("quantity", shipped.getAsJsonObject().get("quantity"));
                    items.add(item);
                }
                fulfillment.add("line_items", items);
                fulfillments.add(fulfillment);
            }
            JsonObject answer = new JsonObject();
            answer.add("fulfillments", fulfillments);
            return StubBackend.Response.ok(answer);
        });
    }

    /**
     * Works out (create false) or makes a refund of the given line items and, with full_refund,
     * of the shipping not refunded yet: quantities beyond what is left to refund are refused; a
     * refund made must pay back through "refund" transactions on the order's sale, at most what
     * is left of it, and sets the order's financial status.
     */
    private static StubBackend.Response refund(JsonObject order, JsonObject request, boolean create) {
        if (request == null || !request.has("refund_line_items")) {
            return AppRoutes.error(422, "refund_line_items is required");
        }
        BigDecimal total = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("refund_line_items")) {
            JsonObject wanted = e.getAsJsonObject();
            JsonObject item = lineItem(order, wanted.get("line_item_id").getAsString());
            int quantity = wanted.get("quantity").getAsInt();
            if (item == null || quantity < 1 || quantity > item.get("quantity").getAsInt() - refunded(order, item)) {
                return AppRoutes.error(422, "line item " + wanted.get("line_item_id").getAsString() + " can't be refunded that many times");
            }
            BigDecimal subtotal = item.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(quantity));
            JsonObject line = wanted.deepCopy();
            line.addProperty("subtotal", subtotal.toPlainString());
            items.add(line);
            total = total.add(subtotal);
        }
        BigDecimal shipping = BigDecimal.ZERO;
        if (request.has("shipping") && request.getAsJsonObject("shipping").get("full_refund").getAsBoolean()) {
            for (JsonElement line : order.getAsJsonArray("shipping_lines")) {
                shipping = shipping.add(line.getAsJsonObject().get("price").getAsBigDecimal());
            }
            for (JsonElement done : order.getAsJsonArray("refunds")) {
                shipping = shipping.subtract(done.getAsJsonObject().get("shipping").getAsBigDecimal());
            }
        }
        total = total.add(shipping);
        JsonObject sale = null;
        BigDecimal left = BigDecimal.ZERO;
        for (JsonElement e : order.getAsJsonArray("transactions")) {
            JsonObject transaction = e.getAsJsonObject();
            if (transaction.get("kind").getAsString().equals("sale")) {
                sale = transaction;
                left = left.add(transaction.get("amount").getAsBigDecimal());
            } else if (transaction.get("kind").getAsString().equals("refund")) {
                left = left.subtract(transaction.get("amount").getAsBigDecimal());
            }
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("order_id", order.get("id").getAsLong());
        refund.addProperty("currency", order.get("currency").getAsString());
        refund.addProperty("shipping", shipping.toPlainString());
        refund.add("refund_line_items", items);
        JsonArray transactions = new JsonArray();
        if (!create) {
            if (sale != null && total.signum() > 0) {
                JsonObject suggested = new JsonObject();
                suggested.addProperty("kind", "suggested_refund");
                suggested.addProperty("parent_id", sale.get("id").getAsLong());
                suggested.addProperty("gateway", sale.get("gateway").getAsString());
                suggested.addProperty("amount", total.min(left).toPlainString());
                suggested.addProperty("maximum_refundable", left.toPlainString());
                transactions.add(suggested);
            }
            refund.add("transactions", transactions);
            JsonObject answer = new JsonObject();
            answer.add("refund", refund);
            return StubBackend.Response.ok(answer);
        }
        BigDecimal paidBack = BigDecimal.ZERO;
        for (JsonElement e : request.has("transactions") ? request.getAsJsonArray("transactions") : new JsonArray()) {
            JsonObject transaction = e.getAsJsonObject();
            if (sale == null || !transaction.get("kind").getAsString().equals("refund")
                    || !transaction.get("parent_id").getAsString().equals(sale.get("id").getAsString())) {
                return AppRoutes.error(422, "a refund transaction must be of kind refund on the order's sale");
            }
            paidBack = paidBack.add(transaction.get("amount").getAsBigDecimal());
            JsonObject made = transaction.deepCopy();
            made.addProperty("id", 9100 + order.getAsJsonArray("transactions").size());
            made.addProperty("status", "success");
            transactions.add(made);
        }
        if (paidBack.compareTo(left) > 0) {
            return AppRoutes.error(422, "Amount to refund exceeds what is left: " + left.toPlainString());
        }
        order.getAsJsonArray("transactions").addAll(transactions);
        // Refund ids here are counted from 8100 by how many refunds the order holds, and
        // transaction ids from 9100 by its transactions, where the real Admin API assigns ids of
        // its own.
        refund.addProperty("id", 8100 + order.getAsJsonArray("refunds").size());
        refund.add("transactions", transactions);
        refund.add("note", request.get("note"));
        order.getAsJsonArray("refunds").add(refund);
        order.addProperty("financial_status", paidBack.compareTo(left) == 0 ? "refunded" : "partially_refunded");
        JsonObject answer = new JsonObject();
        answer.add("refund", refund);
        return StubBackend.Response.ok(answer);
    }

    /** The order as the Storefront's node(id: "gid://shopify/Order/N?key=K") gives it, or null. */
    static JsonElement storefrontOrder(StubBackend b, String storefrontId) throws Exception {
        Matcher m = STOREFRONT_ID.matcher(storefrontId);
        JsonObject order = m.matches() ? order(b, m.group(1)) : null;
        if (order == null || !order.get("token").getAsString().equals(m.group(2))) {
            return JsonNull.INSTANCE;
        }
        JsonObject node = new JsonObject();
        node.addProperty("id", storefrontId);
        node.add("name", order.get("name"));
        node.add("processedAt", order.get("created_at"));
        node.addProperty("financialStatus", order.get("financial_status").getAsString().toUpperCase());
        String fulfillment = order.get("fulfillment_status").isJsonNull() ? "unfulfilled" : order.get("fulfillment_status").getAsString();
        node.addProperty("fulfillmentStatus", fulfillment.equals("partial") ? "PARTIALLY_FULFILLED" : fulfillment.toUpperCase());
        node.add("statusUrl", order.get("order_status_url"));
        node.add("customerUrl", order.get("customer_url"));
        node.add("totalPriceV2", money(order.get("total_price").getAsBigDecimal()));
        JsonArray edges = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("line_items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            line.add("title", item.get("title"));
            line.add("quantity", item.get("quantity"));
            line.add("originalTotalPrice", money(item.get("price").getAsBigDecimal().multiply(item.get("quantity").getAsBigDecimal())));
            JsonArray attributes = new JsonArray();
            for (JsonElement p : item.getAsJsonArray("properties")) {
                JsonObject attribute = new JsonObject();
                attribute.add("key", p.getAsJsonObject().get("name"));
                attribute.add("value", p.getAsJsonObject().get("value"));
                attributes.add(attribute);
            }
            line.add("customAttributes", attributes);
            JsonObject variant = new JsonObject();
            variant.add("id", item.get("variant_id"));
            variant.add("title", item.get("variant_title"));
            JsonObject image = new JsonObject();
            image.add("originalSrc", item.get("image"));
            variant.add("image", item.get("image").isJsonNull() ? JsonNull.INSTANCE : image);
            JsonObject product = new JsonObject();
            product.add("id", item.get("product_id"));
            variant.add("product", product);
            line.add("variant", variant);
            JsonObject edge = new JsonObject();
            edge.add("node", line);
            edges.add(edge);
        }
        JsonObject lineItems = new JsonObject();
        lineItems.add("edges", edges);
        node.add("lineItems", lineItems);
        return node;
    }

    /**
     * Only amount is given, where the real Storefront MoneyV2 also carries currencyCode; selecting
     * currencyCode on these objects fails with the unknown-field error of
     * StorefrontRoutes.resolve.
     */
    private static JsonObject money(BigDecimal amount) {
        JsonObject money = new JsonObject();
        money.addProperty("amount", amount.setScale(2).toPlainString());
        return money;
    }

    /** The backend's live order with this id, or null; read from orders.json on first use. */
    private static JsonObject order(StubBackend b, String id) throws Exception {
        JsonArray orders;
        synchronized (ORDERS) {
            orders = ORDERS.get(b);
            if (orders == null) {
                orders = b.json("orders").getAsJsonObject().getAsJsonArray("orders");
                for (JsonElement order : orders) {
                    order.getAsJsonObject().add("cancelled_at", JsonNull.INSTANCE);
                }
                ORDERS.put(b, orders);
            }
        }
        for (JsonElement order : orders) {
            if (order.getAsJsonObject().get("id").getAsString().equals(id)) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject lineItem(JsonObject order, String id) {
        for (JsonElement item : order.getAsJsonArray("line_items")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** How many of a line item the order's refunds have paid back already. */
    private static int refunded(JsonObject order, JsonObject item) {
        int quantity = 0;
        for (JsonElement refund : order.getAsJsonArray("refunds")) {
            for (JsonElement line : refund.getAsJsonObject().getAsJsonArray("refund_line_items")) {
                if (line.getAsJsonObject().get("line_item_id").getAsString().equals(item.get("id").getAsString())) {
                    quantity += line.getAsJsonObject().get("quantity").getAsInt();
                }
            }
        }
        return quantity;
    }
}
