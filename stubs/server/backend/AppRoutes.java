package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

    static StubBackend.Response error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new StubBackend.Response(status, body.toString());
    }
}
