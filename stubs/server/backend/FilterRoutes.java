package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The product list's filters (GET /filters?category_id=...), computed from the data file
 * filters.json: for each filter, the values the category's products have (in the order they first
 * appear), a colour swatch where the filter defines one, and each value's mapping: for every other
 * filter, the values that products having this value have. Filters with no values in the category
 * are left out; without category_id all products count.
 */
final class FilterRoutes {

    private FilterRoutes() {
    }

    static void register(StubBackend b) {
        b.route("GET /filters", r -> {
            JsonObject data = b.json("filters").getAsJsonObject();
            String category = r.query.get("category_id");
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement product : data.getAsJsonArray("products")) {
                if (category == null || category.equals(product.getAsJsonObject().get("category").getAsString())) {
                    products.add(product.getAsJsonObject());
                }
            }
            JsonArray filters = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("filters")) {
                JsonObject definition = element.getAsJsonObject();
                String id = definition.get("id").getAsString();
                Map<String, Map<String, Set<String>>> mappings = new LinkedHashMap<>();
                for (JsonObject product : products) {
                    if (!product.has(id)) continue;
                    Map<String, Set<String>> mapping = mappings.computeIfAbsent(product.get(id).getAsString(), v -> new LinkedHashMap<>());
                    for (JsonElement other : data.getAsJsonArray("filters")) {
                        String otherId = other.getAsJsonObject().get("id").getAsString();
                        if (!otherId.equals(id) && product.has(otherId)) {
                            mapping.computeIfAbsent(otherId, k -> new LinkedHashSet<>()).add(product.get(otherId).getAsString());
                        }
                    }
                }
                if (mappings.isEmpty()) continue;
                JsonObject swatches = definition.getAsJsonObject("swatches");
                JsonArray values = new JsonArray();
                for (Map.Entry<String, Map<String, Set<String>>> entry : mappings.entrySet()) {
                    JsonObject value = new JsonObject();
                    value.addProperty("value", entry.getKey());
                    value.addProperty("label", entry.getKey());
                    if (swatches != null && swatches.has(entry.getKey())) {
                        value.add("display_view", swatches.get(entry.getKey()));
                    }
                    JsonObject mapping = new JsonObject();
                    entry.getValue().forEach((otherId, others) -> {
                        JsonArray list = new JsonArray();
                        others.forEach(list::add);
                        mapping.add(otherId, list);
                    });
                    value.add("mapping", mapping);
                    values.add(value);
                }
                JsonObject filter = new JsonObject();
                filter.addProperty("id", id);
                filter.add("name", definition.get("name"));
                filter.add("type", definition.get("type"));
                filter.add("values", values);
                filters.add(filter);
            }
            JsonObject answer = new JsonObject();
            answer.add("filters", filters);
            return StubBackend.Response.ok(answer);
        });
    }
}
