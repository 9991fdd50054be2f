package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list's filter search (GET /filters/products, or the filter integration's own path
 * under /filters/): the shop's products (storefront.json) matching the query q, sorted by
 * sort_key (reverse), one page of limit products. q joins groups with " AND ", each group being
 * "(key==value OR key==value ...)"; a key is an option name (color, size), vendor, product_type,
 * tag, or collection (the id or handle of a collection holding the product). The answer holds the
 * products and next_page ("" on the last page).
 */
final class CatalogRoutes {

    private CatalogRoutes() {
    }

    static void register(StubBackend b) {
        b.route("GET /filters/*", r -> {
            JsonObject data = b.json("storefront").getAsJsonObject().getAsJsonObject("data");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement product : data.getAsJsonArray("products")) {
                if (matches(product.getAsJsonObject(), r.query.getOrDefault("q", ""), data)) found.add(product.getAsJsonObject());
            }
            StorefrontRoutes.sort(found, r.query.getOrDefault("sort_key", ""), Boolean.parseBoolean(r.query.get("reverse")));
            int page = Integer.parseInt(r.query.getOrDefault("page", "1")), limit = Integer.parseInt(r.query.getOrDefault("limit", "10"));
            JsonArray products = new JsonArray();
            found.stream().skip((long) (page - 1) * limit).limit(limit).forEach(products::add);
            JsonObject answer = new JsonObject();
            answer.add("products", products);
            answer.addProperty("next_page", page * limit < found.size() ? String.valueOf(page + 1) : "");
            return StubBackend.Response.ok(answer);
        });
    }

    private static boolean matches(JsonObject product, String query, JsonObject data) {
        for (String group : query.split(" AND ")) {
            boolean any = false;
            for (String clause : group.replace("(", "").replace(")", "").split(" OR ")) {
                String[] pair = clause.split("==", 2);
                any |= pair.length == 2 && values(product, pair[0].trim(), data).contains(pair[1].trim());
            }
            if (!any) return false;
        }
        return true;
    }

    private static List<String> values(JsonObject product, String key, JsonObject data) {
        List<String> values = new ArrayList<>();
        for (JsonElement option : product.getAsJsonArray("options")) {
            if (option.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(key)) {
                option.getAsJsonObject().getAsJsonArray("values").forEach(v -> values.add(v.getAsString()));
            }
        }
        if (key.equals("vendor")) values.add(product.get("vendor").getAsString());
        if (key.equals("product_type")) values.add(product.get("productType").getAsString());
        if (key.equals("tag")) product.getAsJsonArray("tags").forEach(t -> values.add(t.getAsString()));
        for (JsonElement collection : key.equals("collection") ? data.getAsJsonArray("collections") : new JsonArray()) {
            if (collection.getAsJsonObject().getAsJsonArray("productIds").contains(product.get("id"))) {
                values.add(collection.getAsJsonObject().get("id").getAsString());
                values.add(collection.getAsJsonObject().get("handle").getAsString());
            }
        }
        return values;
    }
}
