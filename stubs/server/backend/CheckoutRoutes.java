package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

/**
 * The shop's checkout: a buy-now cart's stock check (POST /checkout/validate) and the web
 * checkouts opened for a cart (POST /checkouts), both over the line items {variant_id, quantity,
 * properties} against the variants of the shop's products (storefront.json). A line of a variant
 * the shop doesn't have, doesn't sell or has too few of makes the cart invalid.
 */
final class CheckoutRoutes {

    private CheckoutRoutes() {
    }

    static void register(StubBackend b) {
        b.route("POST /checkout/validate", r -> {
            String problem = problem(b, r.json().getAsJsonObject().getAsJsonArray("line_items"));
            JsonObject answer = new JsonObject();
            answer.addProperty("valid", problem == null);
            answer.addProperty("message", problem == null ? "" : problem);
            return StubBackend.Response.ok(answer);
        });
        b.route("POST /checkouts", r -> {
            JsonObject order = r.json().getAsJsonObject();
            JsonArray lines = order.getAsJsonArray("line_items");
            String problem = lines.size() == 0 ? "The cart is empty" : problem(b, lines);
            if (problem != null) {
                return AppRoutes.error(422, problem);
            }
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement line : lines) {
                JsonObject l = line.getAsJsonObject();
                total = total.add(variant(b, l.get("variant_id").getAsString()).get("price").getAsBigDecimal()
                        .multiply(BigDecimal.valueOf(l.get("quantity").getAsInt())));
            }
            int id = b.requests("/checkouts").size();
            JsonObject checkout = new JsonObject();
            checkout.addProperty("id", String.valueOf(id));
            checkout.addProperty("web_url", b.url() + "checkouts/" + id);
            checkout.addProperty("total_price", total.toPlainString());
            checkout.add("attributes", order.get("attributes"));
            return new StubBackend.Response(201, checkout.toString());
        });
    }

    /** Why the lines can't be bought, or null when they can. */
    private static String problem(StubBackend b, JsonArray lines) throws Exception {
        for (JsonElement line : lines) {
            JsonObject l = line.getAsJsonObject();
            JsonObject variant = variant(b, l.get("variant_id").getAsString());
            int quantity = l.get("quantity").getAsInt();
            if (variant == null || !variant.get("availableForSale").getAsBoolean()) {
                return "This item is no longer available";
            }
            JsonElement stock = variant.get("quantityAvailable");
            if (quantity < 1 || (!stock.isJsonNull() && stock.getAsInt() < quantity)) {
                return "Only " + (stock.isJsonNull() ? 0 : stock.getAsInt()) + " of " + variant.get("title").getAsString() + " left";
            }
        }
        return null;
    }

    /** The shop's variant with this id, or null. */
    static JsonObject variant(StubBackend b, String id) throws Exception {
        for (JsonElement product : b.json("storefront").getAsJsonObject().getAsJsonObject("data").getAsJsonArray("products")) {
            for (JsonElement edge : product.getAsJsonObject().getAsJsonObject("variants").getAsJsonArray("edges")) {
                JsonObject variant = edge.getAsJsonObject().getAsJsonObject("node");
                if (variant.get("id").getAsString().equals(id)) {
                    return variant;
                }
            }
        }
        return null;
    }
}
