/*
 * Answers a GraphQL POST in three passes: the query text from its first '{' is cut into tokens,
 * the shop data is prepared (the node(id:) order from OrderRoutes is put in, and each collection
 * gets productNodes built from its productIds), and select walks the tokens and the data together.
 * All select calls share one int[] cursor, which each call moves past the selection set it
 * answered. An unknown field raises IllegalArgumentException, which the handler turns into a
 * GraphQL errors array with no data.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Storefront-like GraphQL endpoint (POST /api/VERSION/graphql) the Storefront stand-in client
 * posts to. The access token header must be the shop's (storefront.json); the query's selection
 * is answered by picking the selected fields from the shop's data. A field the data holds is
 * answered as it stands (arguments such as first: are not used); a field it lacks is answered by
 * its resolver (productRecommendations), or, when it has arguments, by the item of the plural list
 * whose fields equal them: product(id: "...") or product(handle: "...") from "products", null
 * when there is none. node(id: "...") is the order with that id (OrderRoutes), and "... on Type"
 * selects more of the same object. A collection (by id or handle, from "collections") answers its products
 * (productIds) as a page: products(first:, after: cursor, sortKey:, reverse:, query: "tag:a AND
 * tag:b"), each edge's cursor being its product's id.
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
            // Only the query string is read: a variables object in the body is ignored and $name
            // arguments are not substituted, where a GraphQL server would apply them.
            String query = r.json().getAsJsonObject().get("query").getAsString();
            List<String> tokens = tokens(query.substring(query.indexOf('{')));
            JsonObject data = shop.getAsJsonObject("data");
            Matcher node = Pattern.compile("node\\(id: *\"([^\"]*)\"").matcher(query);
            if (node.find()) {
                data.add("node", OrderRoutes.storefrontOrder(b, node.group(1)));
            }
            for (JsonElement collection : data.has("collections") ? data.getAsJsonArray("collections") : new JsonArray()) {
                JsonArray nodes = new JsonArray();
                for (JsonElement id : collection.getAsJsonObject().getAsJsonArray("productIds")) {
                    for (JsonElement product : data.getAsJsonArray("products")) {
                        if (product.getAsJsonObject().get("id").equals(id)) nodes.add(product);
                    }
                }
                collection.getAsJsonObject().add("productNodes", nodes);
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

    /** Names, braces and "(...)" argument lists (one token each). */
    private static List<String> tokens(String query) {
        List<String> tokens = new ArrayList<>();
        int depth = 0;
        StringBuilder name = new StringBuilder();
        StringBuilder args = new StringBuilder();
        for (char c : (query + " ").toCharArray()) {
            if (c == '(' || c == ')') {
                if (depth == 0 && name.length() > 0) {
                    tokens.add(name.toString());
                    name.setLength(0);
                }
                depth += c == '(' ? 1 : -1;
                args.append(c);
                if (depth == 0) {
                    tokens.add(args.toString());
                    args.setLength(0);
                }
                continue;
            } else if (depth > 0) {
                args.append(c);
                continue;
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
            Map<String, String> args = tokens.get(at[0]).startsWith("(") ? arguments(tokens.get(at[0]++)) : new HashMap<>();
            JsonElement fieldValue = resolve(source, field, args, type);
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

    /** The arguments of a "(name: value, ...)" token, string values unquoted. */
    private static Map<String, String> arguments(String token) {
        Map<String, String> args = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,)\\s]+)").matcher(token);
        while (m.find()) {
            args.put(m.group(1), m.group(3) != null ? JsonParser.parseString(m.group(2)).getAsString() : m.group(2));
        }
        return args;
    }

    /** A field's value in the source: held, resolved, or the plural list's item matching the arguments. */
    private static JsonElement resolve(JsonObject source, String field, Map<String, String> args, String type) {
        if (source.has(field)) {
            return source.get(field);
        }
        if (field.equals("products") && source.has("productNodes")) {
            return connection(source.getAsJsonArray("productNodes"), args);
        }
        if (field.equals("productRecommendations") && source.has("products")) {
            return recommendations(source.getAsJsonArray("products"), args.get("productId"));
        }
        if (!args.isEmpty() && source.has(field + "s") && source.get(field + "s").isJsonArray()) {
            for (JsonElement item : source.getAsJsonArray(field + "s")) {
                boolean matches = true;
                for (Map.Entry<String, String> arg : args.entrySet()) {
                    JsonElement value = item.getAsJsonObject().get(arg.getKey());
                    matches &= value != null && value.isJsonPrimitive() && value.getAsString().equals(arg.getValue());
                }
                if (matches) {
                    return item;
                }
            }
            return JsonNull.INSTANCE;
        }
        throw new IllegalArgumentException("Field '" + field + "' doesn't exist on type '" + type + "'");
    }

    /** The products of the same product type as the given one, itself left out (an unknown id has none). */
    private static JsonArray recommendations(JsonArray products, String productId) {
        String productType = null;
        for (JsonElement product : products) {
            if (product.getAsJsonObject().get("id").getAsString().equals(productId)) {
                productType = product.getAsJsonObject().get("productType").getAsString();
            }
        }
        JsonArray related = new JsonArray();
        for (JsonElement product : products) {
            JsonObject p = product.getAsJsonObject();
            if (productType != null && !p.get("id").getAsString().equals(productId) && p.get("productType").getAsString().equals(productType)) {
                related.add(p);
            }
        }
        return related;
    }

    /** A page of the products with every tag of the query, sorted, the first N after the cursor. */
    private static JsonObject connection(JsonArray products, Map<String, String> args) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement product : products) {
            boolean tagged = true;
            for (String term : args.getOrDefault("query", "").split(" AND ")) {
                tagged &= !term.startsWith("tag:") || product.getAsJsonObject().getAsJsonArray("tags").contains(new JsonPrimitive(term.substring(4)));
            }
            if (tagged) list.add(product.getAsJsonObject());
        }
        sort(list, args.getOrDefault("sortKey", ""), Boolean.parseBoolean(args.get("reverse")));
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("id").getAsString().equals(args.get("after"))) start = i + 1;
        }
        // A missing first gives up to 250 products here, where the real Storefront API refuses a
        // connection that is asked for without first or last.
        int end = Math.min(list.size(), start + Integer.parseInt(args.getOrDefault("first", "250")));
        JsonArray edges = new JsonArray();
        for (JsonObject product : list.subList(start, end)) {
            JsonObject edge = new JsonObject();
            edge.add("cursor", product.get("id"));
            edge.add("node", product);
            edges.add(edge);
        }
        JsonObject pageInfo = new JsonObject();
        // pageInfo carries only hasNextPage; the real PageInfo also has hasPreviousPage,
        // startCursor and endCursor, and selecting those here fails as an unknown field.
        pageInfo.addProperty("hasNextPage", end < list.size());
        JsonObject page = new JsonObject();
        page.add("pageInfo", pageInfo);
        page.add("edges", edges);
        return page;
    }

    /** Sorts by a sort key: PRICE (lowest variant price), TITLE, CREATED (ids grow with creation); others keep the order. */
    static void sort(List<JsonObject> products, String sortKey, boolean reverse) {
        Comparator<JsonObject> order = null;
        if (sortKey.equals("PRICE")) order = Comparator.comparingDouble(StorefrontRoutes::lowestPrice);
        if (sortKey.equals("TITLE")) order = Comparator.comparing(p -> p.get("title").getAsString());
        if (sortKey.equals("CREATED")) order = Comparator.comparing(p -> p.get("id").getAsString());
        if (order != null) products.sort(order);
        if (reverse) Collections.reverse(products);
    }

    private static double lowestPrice(JsonObject product) {
        double lowest = Double.MAX_VALUE;
        for (JsonElement edge : product.getAsJsonObject("variants").getAsJsonArray("edges")) {
            lowest = Math.min(lowest, edge.getAsJsonObject().getAsJsonObject("node").get("price").getAsDouble());
        }
        return lowest;
    }

    private static void skip(List<String> tokens, int[] at) {
        int depth = 0;
        do {
            String token = tokens.get(at[0]++);
            depth += token.equals("{") ? 1 : token.equals("}") ? -1 : 0;
        } while (depth > 0);
    }
}
