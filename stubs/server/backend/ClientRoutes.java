package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The app API's start-up calls: the client details of an app (its config, or why it can't run),
 * the store list, currency rates, customer login, push and device registration, the LimeSpot
 * customer sync and the shop proxy's customer account setting, all computed from the data files.
 */
class ClientRoutes {
    static void register(StubBackend b) {
        // Body: {"app_details": {...}}. Answers for the app id the details name.
        b.route("POST /app/client_details", r -> {
            JsonObject details = JsonParser.parseString(r.json().getAsJsonObject().get("app_details").getAsString()).getAsJsonObject();
            String appId = details.has("app_id") ? details.get("app_id").getAsString() : "";
            JsonObject apps = b.json("client_details").getAsJsonObject();
            JsonObject answer = new JsonObject();
            if (!apps.has(appId)) {
                answer.addProperty("status", 400);
                answer.addProperty("error", 2);
                answer.addProperty("message", "No app with the id '" + appId + "'");
                return StubBackend.Response.ok(answer);
            }
            JsonObject app = apps.getAsJsonObject(appId);
            boolean enabled = app.get("enabled").getAsBoolean();
            answer.addProperty("status", enabled ? 200 : 404);
            answer.addProperty("error", enabled ? 0 : 1);
            answer.addProperty("message", app.get("message").getAsString());
            if (enabled) {
                if (details.has("device_id")) {
                    answer.addProperty("mac_id", Integer.toHexString(details.get("device_id").getAsString().hashCode()));
                }
                JsonObject config = app.getAsJsonObject("app").deepCopy();
                JsonObject dependencies = config.getAsJsonObject("dependency_json");
                if (dependencies != null && dependencies.get("ecomm").isJsonPrimitive()) {
                    // the app's ecommerce config is the shop's, named by its data set
                    dependencies.add("ecomm", b.json(dependencies.get("ecomm").getAsString()));
                }
                answer.add("app", config);
            }
            return StubBackend.Response.ok(answer);
        });
        // The stores of an app: ?app_id=...
        b.route("GET /app/stores", r -> {
            JsonElement stores = b.json("stores").getAsJsonObject().get(r.query.getOrDefault("app_id", ""));
            JsonObject answer = new JsonObject();
            answer.add("stores", stores == null ? new JsonArray() : stores);
            return StubBackend.Response.ok(answer);
        });
        // The rate of one currency against the store's: ?from=USD&to=EUR
        b.route("GET /app/currency_rate", r -> {
            JsonObject rates = b.json("currency_rates").getAsJsonObject();
            String from = r.query.getOrDefault("from", ""), to = r.query.getOrDefault("to", "");
            if (!rates.has(from) || !rates.has(to)) {
                return new StubBackend.Response(404, "{\"error\":\"unknown currency\"}");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("rate", rates.get(to).getAsDouble() / rates.get(from).getAsDouble());
            return StubBackend.Response.ok(answer);
        });
            // Body: {"email", "password"}; the customer with a session token, or 401 with a message.
        b.route("POST /account/login", r -> {
            JsonObject login = r.json().getAsJsonObject();
            for (JsonElement entry : b.json("customers").getAsJsonArray()) {
                JsonObject customer = entry.getAsJsonObject();
                if (customer.get("email").getAsString().equalsIgnoreCase(login.get("email").getAsString())) {
                    if (!customer.get("password").getAsString().equals(login.get("password").getAsString())) {
                        return new StubBackend.Response(401, "{\"message\":\"The password is not correct.\"}");
                    }
                    JsonObject session = customer.deepCopy();
                    session.remove("password");
                    JsonObject token = new JsonObject();
                    token.addProperty("accessToken", Integer.toHexString((customer.get("id").getAsString() + System.nanoTime()).hashCode()));
                    session.add("accessToken", token);
                    JsonObject answer = new JsonObject();
                    answer.add("customer", session);
                    answer.addProperty("message", "Welcome back, " + customer.get("firstName").getAsString() + "!");
                    return StubBackend.Response.ok(answer);
                }
            }
            return new StubBackend.Response(401, "{\"message\":\"No account uses this e-mail.\"}");
        });
        // Push token, topic subscription and device registration: each needs its ids.
        b.route("POST /push/registrations", r -> registered(r, "app_id", "device_id", "token"));
        b.route("POST /notifications/subscriptions", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject app = b.json("app").getAsJsonObject().getAsJsonObject("notifications").getAsJsonObject(body.get("app_id").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("topics", app == null || !app.get("enabled").getAsBoolean() ? new JsonArray() : app.get("topics"));
            return StubBackend.Response.ok(answer);
        });
        b.route("POST /app/devices", r -> registered(r, "app_id", "device_id", "fcm_token"));
        // A LimeSpot customer token, valid for a day.
        b.route("POST /limespot/customers", r -> {
            JsonObject body = r.json().getAsJsonObject();
            String who = body.get("customer_id").getAsString().isEmpty() ? "guest" : body.get("customer_id").getAsString();
            JsonObject answer = new JsonObject();
            answer.addProperty("token", "ls-" + Integer.toHexString(who.hashCode()));
            answer.addProperty("expires_in", 24 * 60 * 60 * 1000L);
            return StubBackend.Response.ok(answer);
        });
        // The shop's app proxy: ?func=getCustomerAccountSetting.
        b.route("GET /apps/mobile", r -> "getCustomerAccountSetting".equals(r.query.get("func"))
                ? StubBackend.Response.ok(b.json("shop_settings"))
                : new StubBackend.Response(404, "{\"error\":\"unknown func\"}"));
    }

    /** Registered when the body names every id; 400 otherwise. */
    private static StubBackend.Response registered(StubBackend.Request r, String... ids) {
        JsonObject body = r.json().getAsJsonObject();
        for (String id : ids) {
            if (!body.has(id) || body.get(id).getAsString().isEmpty()) {
                return new StubBackend.Response(400, "{\"error\":\"missing " + id + "\"}");
            }
        }
        return StubBackend.Response.ok("{\"registered\":true}");
    }
}
