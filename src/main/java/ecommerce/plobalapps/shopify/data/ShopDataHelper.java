/*
 * Converts the shop's JSON into the app's models. It handles two shapes: cached product lists in a
 * flat form, and full Storefront products whose images and variants arrive as connections of edges
 * and nodes. It also has small helpers for category links, tags and date differences.
 * parseProduct, the path the request classes share, reads the top-level fields, then options, then
 * images through nodes, then variants, and derives the product's stock flag from every variant
 * before any are filtered out. In the shown code the context only supplies the add-to-cart and
 * out-of-stock labels, so a new instance per call and the shared one from getInstance behave
 * alike.
 */
package ecommerce.plobalapps.shopify.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ecommerce.plobalapps.shopify.R;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Turns the shop's data into the app's models: cached product lists, category links and tags.
 */
public class ShopDataHelper {
    /**
     * Created by the first getInstance call with that call's context; contexts passed in later
     * calls are ignored.
     */
    private static ShopDataHelper instance;
    private final Context context;

    public ShopDataHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ShopDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShopDataHelper(context);
        }
        return instance;
    }

    /** The whole units of the given kind from start to end (negative when end is earlier). */
    public static long getDaysBetween(Date start, Date end, TimeUnit unit) {
        // convert truncates toward zero, so 47 hours between the dates gives 1 day and minus 47
        // hours gives -1.
        return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * Points a category at a collection link such as "/collections/summer" or
     * "https://shop/collections/summer/sale": the segment after "collections" is its handle, a
     * further segment its tag.
     */
    public void applyCategoryUrl(CategoryModel category, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        List<String> segments = Uri.parse(url).getPathSegments();
        int at = segments.indexOf("collections");
        // Only the first collections segment counts; a link that ends at collections, or has none,
        // leaves the category unchanged.
        if (at >= 0 && at + 1 < segments.size()) {
            category.setHandle(segments.get(at + 1));
            // A third segment becomes the tags as one string; any segments after it are ignored.
            if (at + 2 < segments.size()) {
                category.setTags(segments.get(at + 2));
            }
        }
    }

    /** The tags a category filters on, empty ones left out. */
    public ArrayList<String> getTagsForCategory(String[] tags) {
        ArrayList<String> list = new ArrayList<>();
        // A null array or null tag throws NullPointerException. A tag made only of spaces is
        // dropped, but kept tags are added as given, untrimmed.
        for (String tag : tags) {
            if (!tag.trim().isEmpty()) {
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * The products of a cached product list (a JSON array of products with id, title, handle,
     * image and variants), or null when nothing is cached or the cache can't be read. Every screen
     * gets the same models.
     */
    public ArrayList<ProductModel> getProductModels(String cachedProducts, String sourceScreen) {
        // Null and empty input both mean nothing is cached.
        if (TextUtils.isEmpty(cachedProducts)) {
            return null;
        }
        try {
            JSONArray products = new JSONArray(cachedProducts);
            ArrayList<ProductModel> models = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject json = products.getJSONObject(i);
                ProductModel product = new ProductModel();
                // id is required through getString; a missing title or handle falls back to an
                // empty string.
                product.setProduct_id(json.getString("id"));
                product.setTitle(json.optString("title"));
                product.setProductHandle(json.optString("handle"));
                JSONObject image = json.optJSONObject("image");
                if (image != null) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(image.optString("src"));
                    product.setImageInfo(imageInfo);
                }
                ArrayList<Variant> variants = new ArrayList<>();
                JSONArray variantsJson = json.optJSONArray("variants");
                // A product without variants still gets an empty list, never null.
                for (int v = 0; variantsJson != null && v < variantsJson.length(); v++) {
                    JSONObject variantJson = variantsJson.getJSONObject(v);
                    Variant variant = new Variant();
                    variant.setVariants_Id(variantJson.getString("id"));
                    variant.setTitle(variantJson.optString("title"));
                    // A missing or non-numeric price reads as 0.
                    variant.setPrice((float) variantJson.optDouble("price", 0));
                    variants.add(variant);
                }
                product.setVariantList(variants);
                models.add(product);
            }
            return models;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A product of the Storefront API (id, handle, title, vendor, type, description, tags,
     * options, images and variants, lists as edges of nodes) as the app's model. Each variant's
     * option list holds its option values in the product's option order; its stock is tracked
     * when the shop gives a quantity, and a variant not for sale counts as 0 in stock; the product
     * is out of stock when no variant is for sale. With availableOnly, variants not for sale are
     * left out.
     */
    public ProductModel parseProduct(JSONObject json, String sourceScreen, boolean availableOnly) throws JSONException {
        ProductModel product = new ProductModel();
        product.setProduct_id(json.getString("id"));
        product.setProductHandle(json.optString("handle"));
        product.setTitle(json.optString("title"));
        product.setVendor(json.optString("vendor"));
        product.setProduct_type(json.optString("productType"));
        // descriptionHtml wins whenever the key is present; description is used only when it is
        // absent.
        product.setDescription(json.has("descriptionHtml") ? json.optString("descriptionHtml") : json.optString("description"));
        // isNull is true for a missing key and for JSON null alike, so a product without
        // onlineStoreUrl gets a null URL.
        product.setProductURL(json.isNull("onlineStoreUrl") ? null : json.optString("onlineStoreUrl"));
        JSONArray tags = json.optJSONArray("tags");
        ArrayList<String> tagList = new ArrayList<>();
        for (int i = 0; tags != null && i < tags.length(); i++) {
            tagList.add(tags.getString(i));
        }
        // Tags are joined with commas into one string, so [summer, sale] becomes summer,sale; no
        // tags give an empty string.
        product.setTags(TextUtils.join(",", tagList));
        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionsJson = json.optJSONArray("options");
        for (int i = 0; optionsJson != null && i < optionsJson.length(); i++) {
            ProductOptions option = new ProductOptions();
            option.setName(optionsJson.getJSONObject(i).getString("name"));
            ArrayList<String> values = new ArrayList<>();
            // Every option needs a name and a values array, or the whole product fails to parse.
            JSONArray valuesJson = optionsJson.getJSONObject(i).getJSONArray("values");
            for (int v = 0; v < valuesJson.length(); v++) {
                values.add(valuesJson.getString(v));
            }
            option.setValues(values);
            options.add(option);
        }
        product.setOptionList(options);
        ArrayList<ImageInfo> images = new ArrayList<>();
        // nodes tolerates a missing images connection and returns an empty list; when there are
        // images, the first one becomes the product's main image.
        for (JSONObject node : nodes(json, "images")) {
            images.add(image(node));
        }
        product.setImageInfoList(images);
        if (!images.isEmpty()) {
            product.setImageInfo(images.get(0));
        }
        ArrayList<Variant> variants = new ArrayList<>();
        // soldOut starts true and stays true only if no variant is for sale, so a product with no
        // variants at all counts as out of stock.
        boolean soldOut = true;
        for (JSONObject node : nodes(json, "variants")) {
            // A variant without availableForSale counts as for sale.
            boolean forSale = node.optBoolean("availableForSale", true);
            // This runs before the availableOnly skip, so filtered variants still set the
            // product's stock flag: one variant sold out and one for sale gives soldOut false.
            soldOut &= !forSale;
            if (availableOnly && !forSale) {
                continue;
            }
            Variant variant = new Variant();
            variant.setVariants_Id(node.getString("id"));
            variant.setTitle(node.optString("title"));
            variant.setBarcode(node.isNull("barcode") ? null : node.optString("barcode"));
            variant.setPrice((float) node.optDouble("price", 0));
            // A missing or null compareAtPrice gives 0, meaning no original price.
            float compareAt = node.isNull("compareAtPrice") ? 0 : (float) node.optDouble("compareAtPrice", 0);
            variant.setOriginal_price(compareAt);
            // The discount is a percentage of the compare-at price: price 75 with compareAt 100
            // gives 25. Without a higher compare-at price, no discount is set.
            if (compareAt > variant.getPrice()) {
                variant.setTotal_discount((compareAt - variant.getPrice()) * 100 / compareAt);
            }
            // Quantity counts as tracked when the variant is not for sale or when the reply
            // carries quantityAvailable. A for-sale variant without quantityAvailable is
            // untracked, so its quantity of 0 does not mark it out of stock below.
            variant.setQuantityCheck(!forSale || !node.isNull("quantityAvailable"));
            // A variant not for sale is held at 0 whatever quantityAvailable says.
            variant.setQuantity(forSale ? node.optInt("quantityAvailable", 0) : 0);
            variant.setShippingRequires(node.optBoolean("requiresShipping"));
            variant.setAddToCart(context.getString(R.string.addtocart));
            // Only tracked variants with less than one in stock get the out-of-stock label. For
            // example, a for-sale variant with quantityAvailable 0 gets it, while one with
            // quantityAvailable null does not.
            if (variant.isQuantityCheck() && variant.getQuantity() < 1) {
                variant.setOutOfStock(context.getString(R.string.outOfStock));
            }
            // Positions count only kept variants, so with availableOnly they run 0, 1, 2 with no
            // gaps for skipped ones.
            variant.setPosition(variants.size());
            ArrayList<ProductOptions> selected = new ArrayList<>();
            JSONArray selectedJson = node.optJSONArray("selectedOptions");
            for (int i = 0; selectedJson != null && i < selectedJson.length(); i++) {
                ProductOptions value = new ProductOptions();
                // Only each option's value is kept, stored in the entry's name field; the option's
                // own name is not kept.
                value.setName(selectedJson.getJSONObject(i).getString("value"));
                selected.add(value);
            }
            variant.setOptionList(selected);
            ArrayList<ImageInfo> variantImages = new ArrayList<>();
            // A variant without an image gets an empty list, not null.
            if (node.optJSONObject("image") != null) {
                variantImages.add(image(node.getJSONObject("image")));
            }
            variant.setImageInfoArrayList(variantImages);
            variants.add(variant);
        }
        product.setVariantList(variants);
        product.setIsOutOfStock(soldOut);
        // Marks the model as fully loaded; the cached list models from getProductModels never set
        // this.
        product.setIsAllDetailsAvailable(true);
        return product;
    }

    private static ImageInfo image(JSONObject node) {
        ImageInfo image = new ImageInfo();
        image.setImageId(node.optString("id"));
        // src is the fallback when originalSrc is absent; if both are missing, the result is an
        // empty string.
        image.setSrc(node.has("originalSrc") ? node.optString("originalSrc") : node.optString("src"));
        return image;
    }

    /** The nodes of a connection field ({"edges": [{"node": {...}}]}). */
    private static ArrayList<JSONObject> nodes(JSONObject json, String field) throws JSONException {
        ArrayList<JSONObject> nodes = new ArrayList<>();
        // A missing connection or edges array gives an empty list, but an edge without a node
        // throws.
        JSONObject connection = json.optJSONObject(field);
        JSONArray edges = connection == null ? null : connection.optJSONArray("edges");
        for (int i = 0; edges != null && i < edges.length(); i++) {
            nodes.add(edges.getJSONObject(i).getJSONObject("node"));
        }
        return nodes;
    }
}
