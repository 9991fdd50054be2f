package ecommerce.plobalapps.shopify.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Turns the shop's data into the app's models: cached product lists, category links and tags.
 */
public class ShopDataHelper {
    private static ShopDataHelper instance;

    public ShopDataHelper(Context context) {
    }

    public static synchronized ShopDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShopDataHelper(context);
        }
        return instance;
    }

    /** The whole units of the given kind from start to end (negative when end is earlier). */
    public static long getDaysBetween(Date start, Date end, TimeUnit unit) {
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
        if (at >= 0 && at + 1 < segments.size()) {
            category.setHandle(segments.get(at + 1));
            if (at + 2 < segments.size()) {
                category.setTags(segments.get(at + 2));
            }
        }
    }

    /** The tags a category filters on, empty ones left out. */
    public ArrayList<String> getTagsForCategory(String[] tags) {
        ArrayList<String> list = new ArrayList<>();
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
        if (TextUtils.isEmpty(cachedProducts)) {
            return null;
        }
        try {
            JSONArray products = new JSONArray(cachedProducts);
            ArrayList<ProductModel> models = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject json = products.getJSONObject(i);
                ProductModel product = new ProductModel();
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
                for (int v = 0; variantsJson != null && v < variantsJson.length(); v++) {
                    JSONObject variantJson = variantsJson.getJSONObject(v);
                    Variant variant = new Variant();
                    variant.setVariants_Id(variantJson.getString("id"));
                    variant.setTitle(variantJson.optString("title"));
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
}
