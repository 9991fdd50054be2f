package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app API the shared library calls: error reports, notification settings, webview scripts,
 * LimeSpot activities, cart sync and the variant integrations' settings. Answers come from the
 * data files app.json and integrations.json.
 */
final class AppRoutes {

    private AppRoutes() {
    }

    static void register(StubBackend b) {
        b.route("POST /errors", r -> {
            JsonObject report = r.json().getAsJsonObject();
            if (!report.has("source") || !report.has("error")) {
                return error(400, "source and error are required");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", true);
            answer.addProperty("id", b.requests("/errors").size());
            return StubBackend.Response.ok(answer);
        });
        b.route("GET /notifications/config", r -> {
            JsonElement config = app(b, "notifications").get(r.query.getOrDefault("app_id", ""));
            return config == null ? error(404, "unknown app") : StubBackend.Response.ok(config);
        });
        b.route("GET /scripts/*", r -> {
            JsonElement script = app(b, "scripts").get(r.path.substring("/scripts/".length()));
            return script == null ? error(404, "no such script") : new StubBackend.Response(200, script.getAsString());
        });
        b.route("POST /limespot/activity", r -> {
            JsonObject activity = r.json().getAsJsonObject();
            if (!activity.has("ID") || !activity.has("ACTIVTY_LOG")) {
                return error(400, "ID and ACTIVTY_LOG are required");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "ok");
            answer.addProperty("activity", activity.get("ACTIVTY_LOG").getAsString());
            return StubBackend.Response.ok(answer);
        });
        b.route("POST /klaviyo/activity", r -> {
            JsonObject activity = r.json().getAsJsonObject();
            if (!activity.has("OBJECT") || !activity.has("ACTIVTY_LOG")) {
                return error(400, "OBJECT and ACTIVTY_LOG are required");
            }
            return StubBackend.Response.ok("{\"status\":\"ok\"}");
        });
        // LimeSpot recommendations of a type (Related, Upsell, CrossSell, BoughtTogether,
        // RecentViews) for a product, or, for a layout id, every product by how often it was viewed.
        b.route("GET /limespot/recommendations", r -> {
            JsonArray products = b.json("storefront").getAsJsonObject().getAsJsonObject("data").getAsJsonArray("products");
            String type = r.query.getOrDefault("type", ""), id = r.query.getOrDefault("id", "");
            List<String> viewed = new ArrayList<>();
            for (StubBackend.Request log : b.requests("/limespot/activity")) {
                JsonObject activity = log.json().getAsJsonObject();
                if ("ItemView".equals(activity.get("ACTIVTY_LOG").getAsString())) viewed.add(0, activity.get("ID").getAsString());
            }
            JsonObject found = null;
            for (JsonElement p : products) if (p.getAsJsonObject().get("id").getAsString().equals(id)) found = p.getAsJsonObject();
            final JsonObject base = found;
            List<JsonObject> chosen = new ArrayList<>();
            for (JsonElement element : products) {
                JsonObject p = element.getAsJsonObject();
                if (base == null) chosen.add(p);
                else if (p != base && related(base, p, type, viewed)) chosen.add(p);
            }
            if (base == null || type.equals("RecentViews")) {
                chosen.sort(Comparator.comparingInt(p -> {
                    int at = viewed.indexOf(p.get("id").getAsString());
                    return base == null ? -Collections.frequency(viewed, p.get("id").getAsString()) : at;
                }));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("title", base == null ? "Popular" : type);
            JsonArray list = new JsonArray();
            chosen.forEach(list::add);
            answer.add("products", list);
            return StubBackend.Response.ok(answer);
        });
        b.route("POST /cart_sync/*", r -> {
            JsonObject sync = app(b, "cart_sync");
            if (!("Bearer " + sync.get("token").getAsString()).equals(r.headers.get("authorization"))) {
                return error(401, "bad token");
            }
            String customerId = r.json().getAsJsonObject().get("customer_id").getAsString();
            JsonElement items = sync.getAsJsonObject("carts").get(customerId);
            JsonObject answer = new JsonObject();
            answer.addProperty("customer_id", customerId);
            answer.addProperty("mode", r.path.substring("/cart_sync/".length()));
            answer.add("items", items == null ? new JsonArray() : items);
            return StubBackend.Response.ok(answer);
        });
        b.route("GET /integrations/*", r -> {
            JsonObject byShop = b.json("integrations").getAsJsonObject()
                    .getAsJsonObject(r.path.substring("/integrations/".length()));
            JsonElement settings = byShop == null ? null : byShop.get(r.query.getOrDefault("shop", ""));
            return settings == null ? error(404, "integration not set up for this shop") : StubBackend.Response.ok(settings);
        });
    }

    private static JsonObject app(StubBackend b, String section) throws Exception {
        return b.json("app").getAsJsonObject().getAsJsonObject(section);
    }

    private static boolean related(JsonObject base, JsonObject p, String type, List<String> viewed) {
        boolean sameType = p.get("productType").equals(base.get("productType"));
        boolean sharesTag = false;
        for (JsonElement tag : p.getAsJsonArray("tags")) sharesTag |= base.getAsJsonArray("tags").contains(tag);
        switch (type) {
            case "Upsell": return lowestPrice(p) > lowestPrice(base);
            case "CrossSell": return !sameType;
            case "BoughtTogether": return sharesTag;
            case "RecentViews": return viewed.contains(p.get("id").getAsString());
            default: return sameType || sharesTag;
        }
    }

    private static double lowestPrice(JsonObject product) {
        double lowest = Double.MAX_VALUE;
        for (JsonElement edge : product.getAsJsonObject("variants").getAsJsonArray("edges")) {
            lowest = Math.min(lowest, edge.getAsJsonObject().getAsJsonObject("node").get("price").getAsDouble());
        }
        return lowest;
    }

    static StubBackend.Response error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new StubBackend.Response(status, body.toString());
    }
}
