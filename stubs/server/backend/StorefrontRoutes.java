package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Storefront-like GraphQL endpoint (POST /api/VERSION/graphql) the Storefront stand-in client
 * posts to. The access token header must be the shop's (storefront.json); the query's selection
 * is answered by picking the selected fields from the shop's data (arguments are not used yet),
 * where node(id: "...") is the order with that id (OrderRoutes) and "... on Type" selects more of
 * the same object.
 */
final class StorefrontRoutes {

    private StorefrontRoutes() {
    }

    static void register(StubBackend b) {
        b.route("POST /api/*", r -> {
            JsonObject shop = b.json("storefront").getAsJsonObject();
            if (!shop.get("access_token").getAsString().equals(r.headers.get("x-shopify-storefront-access-token"))) {
                return AppRoutes.error(401, "invalid storefront access token");
            }
            String query = r.json().getAsJsonObject().get("query").getAsString();
            List<String> tokens = tokens(query.substring(query.indexOf('{')));
            JsonObject data = shop.getAsJsonObject("data");
            Matcher node = Pattern.compile("node\\(id: *\"([^\"]*)\"").matcher(query);
            if (node.find()) {
                data.add("node", OrderRoutes.storefrontOrder(b, node.group(1)));
            }
            JsonObject answer = new JsonObject();
            try {
                answer.add("data", select(data, tokens, new int[]{0}, "QueryRoot"));
            } catch (IllegalArgumentException e) {
                JsonObject error = new JsonObject();
                error.addProperty("message", e.getMessage());
                JsonArray errors = new JsonArray();
                errors.add(error);
                answer.add("errors", errors);
            }
            return StubBackend.Response.ok(answer);
        });
    }

    /** Names, braces and skipped "(...)" argument lists. */
    private static List<String> tokens(String query) {
        List<String> tokens = new ArrayList<>();
        int depth = 0;
        StringBuilder name = new StringBuilder();
        for (char c : (query + " ").toCharArray()) {
            if (c == '(' || c == ')') {
                depth += c == '(' ? 1 : -1;
            } else if (depth == 0 && (Character.isLetterOrDigit(c) || c == '_')) {
                name.append(c);
                continue;
            } else if (depth == 0 && (c == '{' || c == '}')) {
                if (name.length() > 0) tokens.add(name.toString());
                name.setLength(0);
                tokens.add(String.valueOf(c));
                continue;
            }
            if (depth == 0 && name.length() > 0) {
                tokens.add(name.toString());
                name.setLength(0);
            }
        }
        return tokens;
    }

    /** Answers the selection set starting at tokens[at] ("{") from value (an object or array). */
    private static JsonElement select(JsonElement value, List<String> tokens, int[] at, String type) {
        if (value.isJsonArray()) {
            JsonArray list = new JsonArray();
            int start = at[0];
            for (JsonElement item : value.getAsJsonArray()) {
                at[0] = start;
                list.add(select(item, tokens, at, type));
            }
            if (value.getAsJsonArray().size() == 0) skip(tokens, at);
            return list;
        }
        JsonObject source = value.getAsJsonObject();
        JsonObject result = new JsonObject();
        at[0]++;
        while (!tokens.get(at[0]).equals("}")) {
            String field = tokens.get(at[0]++);
            if (field.equals("on")) {
                select(source, tokens, new int[]{++at[0]}, tokens.get(at[0] - 1)).getAsJsonObject().entrySet()
                        .forEach(e -> result.add(e.getKey(), e.getValue()));
                skip(tokens, at);
                continue;
            }
            if (!source.has(field)) {
                throw new IllegalArgumentException("Field '" + field + "' doesn't exist on type '" + type + "'");
            }
            JsonElement fieldValue = source.get(field);
            if (tokens.get(at[0]).equals("{")) {
                result.add(field, fieldValue.isJsonNull() ? JsonNull.INSTANCE : select(fieldValue, tokens, at, field));
                if (fieldValue.isJsonNull()) skip(tokens, at);
            } else {
                result.add(field, fieldValue);
            }
        }
        at[0]++;
        return result;
    }

    private static void skip(List<String> tokens, int[] at) {
        int depth = 0;
        do {
            String token = tokens.get(at[0]++);
            depth += token.equals("{") ? 1 : token.equals("}") ? -1 : 0;
        } while (depth > 0);
    }
}
