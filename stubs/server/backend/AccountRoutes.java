package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The app API's account and contact calls: the shop's status and contact details, password
 * reset for the customers it knows, and the contact form of an expired trial, which it records.
 */
class AccountRoutes {
    static void register(StubBackend b) {
        JsonArray trialContacts = new JsonArray();
        // ?app_id=...: open when the app is known and enabled, 404 otherwise.
        b.route("GET /app/status", r -> {
            JsonObject app = b.json("client_details").getAsJsonObject().getAsJsonObject(r.query.getOrDefault("app_id", ""));
            if (app == null || !app.get("enabled").getAsBoolean()) {
                return new StubBackend.Response(404, "{\"status\":\"closed\"}");
            }
            return StubBackend.Response.ok("{\"status\":\"open\"}");
        });
        // ?app_id=...: the shop's address, e-mail and phone.
        b.route("GET /app/contact_details", r -> {
            JsonElement details = b.json("contact_details").getAsJsonObject().get(r.query.getOrDefault("app_id", ""));
            return details == null ? new StubBackend.Response(404, "{\"error\":\"unknown app\"}") : StubBackend.Response.ok(details);
        });
        // Body: {"email"}; a known customer gets the reset link, others a 404 with a message.
        b.route("POST /account/password_reset", r -> {
            String email = r.json().getAsJsonObject().get("email").getAsString();
            for (JsonElement entry : b.json("customers").getAsJsonArray()) {
                if (entry.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                    return StubBackend.Response.ok(message("We have sent a link to reset your password to " + email + "."));
                }
            }
            return new StubBackend.Response(404, message("No account uses this e-mail.").toString());
        });
        // Body: {"email", "phone", "preview_code", "app_details"}; recorded for the app's team.
        b.route("POST /app/trial_contact", r -> {
            JsonObject form = r.json().getAsJsonObject();
            String appId = JsonParser.parseString(form.get("app_details").getAsString()).getAsJsonObject().get("app_id").getAsString();
            JsonObject answer;
            if (!b.json("client_details").getAsJsonObject().has(appId)) {
                answer = message("No app with the id '" + appId + "'");
                answer.addProperty("status", 400);
                answer.addProperty("error", 1);
            } else {
                synchronized (trialContacts) {
                    trialContacts.add(form);
                    answer = message("Thank you! Our team will contact you at " + form.get("email").getAsString()
                            + " (request " + trialContacts.size() + ").");
                }
                answer.addProperty("status", 200);
                answer.addProperty("error", 0);
            }
            return StubBackend.Response.ok(answer);
        });
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }
}
