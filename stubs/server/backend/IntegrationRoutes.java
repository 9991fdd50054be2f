/*
 * Registers handlers on the given StubBackend that answer from its JSON data sets and from its log
 * of earlier requests rather than from stored state: a review GET replays each logged POST
 * /reviews for the product that passes problem(), and the settings token is numbered by the count
 * of logged settings requests. problem() is shared by POST, which refuses a faulty review with
 * 400, and by GET, which leaves such a review out.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The services a product page's integrations call: product reviews (reviews.json and the reviews
 * posted since), web widgets (GET answers a page for the asked product, POST one built from the
 * product JSON posted), hooks (the events posted), LimeSpot's settings and Nosto's
 * recommendations (the shop's products sharing a tag or type with the product).
 */
final class IntegrationRoutes {

    private IntegrationRoutes() {
    }

    static void register(StubBackend b) {
        b.route("GET /reviews", r -> {
            JsonArray reviews = reviews(b, r.query.getOrDefault("product_id", ""));
            double sum = 0;
            for (JsonElement review : reviews) sum += review.getAsJsonObject().get("rating").getAsDouble();
            JsonObject answer = new JsonObject();
            answer.addProperty("count", reviews.size());
            answer.addProperty("average", reviews.size() == 0 ? 0 : sum / reviews.size());
            answer.add("reviews", reviews);
            return StubBackend.Response.ok(answer);
        });
        b.route("POST /reviews", r -> {
            String problem = problem(r.json().getAsJsonObject());
            return problem == null ? new StubBackend.Response(201, "{\"status\":\"ok\"}") : AppRoutes.error(400, problem);
        });
        b.route("GET /widgets/*", r -> new StubBackend.Response(200, "<html><body><h1>" + r.path.substring("/widgets/".length())
                + "</h1><p>" + r.query.getOrDefault("handle", "") + "</p></body></html>"));
        b.route("POST /widgets/*", r -> {
            JsonObject data = r.json().getAsJsonObject().getAsJsonObject("json_data");
            if (!"44".equals(r.headers.get("version-no")) || data == null || !data.has("pdp")) {
                return AppRoutes.error(400, "Version-No 44 and json_data.pdp are required");
            }
            JsonObject pdp = data.getAsJsonObject("pdp");
            return new StubBackend.Response(200, "<html><body><h1>" + pdp.get("title").getAsString() + "</h1><p>"
                    + (pdp.has("selected_variant_id") ? pdp.get("selected_variant_id").getAsString() : "") + "</p></body></html>");
        });
        b.route("POST /hooks/*", r -> {
            JsonObject event = r.json().getAsJsonObject();
            if (!event.has("event") || !event.has("screen")) {
                return AppRoutes.error(400, "event and screen are required");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("received", event.get("event").getAsString());
            return StubBackend.Response.ok(answer);
        });
        b.route("GET /limespot/settings", r -> {
            JsonObject settings = new JsonObject();
            settings.addProperty("token", "ls-settings-" + b.requests("/limespot/settings").size());
            settings.addProperty("expires_in", 3600);
            return StubBackend.Response.ok(settings);
        });
        b.route("GET /nosto/recommendations", r -> {
            if (r.query.getOrDefault("account", "").isEmpty()) {
                return AppRoutes.error(401, "no Nosto account");
            }
            JsonArray products = b.json("storefront").getAsJsonObject().getAsJsonObject("data").getAsJsonArray("products");
            JsonObject base = null;
            for (JsonElement p : products) if (p.getAsJsonObject().get("id").getAsString().equals(r.query.get("product_id"))) base = p.getAsJsonObject();
            String limit = r.query.getOrDefault("limit", "");
            int max = limit.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limit);
            JsonArray chosen = new JsonArray();
            for (JsonElement p : products) {
                JsonObject product = p.getAsJsonObject();
                if (base != null && product != base && chosen.size() < max && (product.get("productType").equals(base.get("productType"))
                        || product.getAsJsonArray("tags").asList().stream().anyMatch(base.getAsJsonArray("tags")::contains))) {
                    chosen.add(product);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("products", chosen);
            return StubBackend.Response.ok(answer);
        });
    }

    /** The product's reviews: those of the data set, then those posted without fault. */
    private static JsonArray reviews(StubBackend b, String productId) throws Exception {
        JsonArray reviews = new JsonArray();
        JsonElement known = b.json("reviews").getAsJsonObject().get(productId);
        if (known != null) reviews.addAll(known.getAsJsonArray());
        for (StubBackend.Request posted : b.requests("/reviews")) {
            if (posted.method.equals("POST") && problem(posted.json().getAsJsonObject()) == null
                    && posted.json().getAsJsonObject().get("product_id").getAsString().equals(productId)) {
                reviews.add(posted.json());
            }
        }
        return reviews;
    }

    /** What a review lacks: a product, a rating of 1 to 5, a title and a text; a name and email without a customer. */
    private static String problem(JsonObject review) {
        double rating = review.has("rating") ? review.get("rating").getAsDouble() : 0;
        if (!review.has("product_id") || rating < 1 || rating > 5) return "a product and a rating of 1 to 5 are required";
        for (String field : new String[]{"title", "body"}) {
            if (!review.has(field) || review.get(field).getAsString().isEmpty()) return field + " is required";
        }
        boolean customer = review.has("customer_id") && !review.get("customer_id").getAsString().isEmpty();
        if (!customer && (!review.has("name") || review.get("name").getAsString().isEmpty() || !review.has("email")
                || !review.get("email").getAsString().contains("@"))) return "name and email are required";
        return null;
    }
}
