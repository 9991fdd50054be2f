/*
 * fetch wraps the work in an Observable, so nothing runs until subscription. It rewrites the given
 * product's variants in place and emits that same product. For each variant it lowercases every
 * image's src and picks the images that contain one of the variant's option names. It then appends
 * the variant's own images after them.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.Observable;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Completes a loaded product with the variant images integration's config (the Variant Image
 * Automator): each variant gets the product images whose file name holds one of its option
 * values, ahead of the image the shop gave it.
 */
public class ProductDetailsTask {
    private final ProductModel product;
    private final JSONObject config;

    public ProductDetailsTask(Context context, ProductModel product, JSONObject config) {
        this.product = product;
        this.config = config;
    }

    public Observable<ProductModel> fetch() {
        return Observable.fromCallable(() -> {
            // The integration is on unless its config sets "enabled" to false. Without variants or
            // images, the product is emitted unchanged.
            if (config.optBoolean("enabled", true) && product.getVariantList() != null && product.getImageInfoList() != null) {
                for (Variant variant : product.getVariantList()) {
                    ArrayList<ImageInfo> images = new ArrayList<>();
                    for (ImageInfo image : product.getImageInfoList()) {
                        // Example: src ".../Shirt-RED.jpg" and an option named "Red" compare as
                        // "shirt-red.jpg" containing "red", so the image is picked. Locale.ROOT
                        // keeps the lowercasing the same in every device locale.
                        String file = image.getSrc() == null ? "" : image.getSrc().toLowerCase(Locale.ROOT);
                        for (ProductOptions value : variant.getOptionList()) {
                            if (!TextUtils.isEmpty(value.getName()) && file.contains(value.getName().toLowerCase(Locale.ROOT))) {
                                images.add(image);
                                // break adds an image once per variant even when several of its
                                // options match.
                                break;
                            }
                        }
                    }
                    if (variant.getImageInfoArrayList() != null) {
                        images.addAll(variant.getImageInfoArrayList());
                    }
                    variant.setImageInfoArrayList(images);
                }
            }
            return product;
        });
    }
}
