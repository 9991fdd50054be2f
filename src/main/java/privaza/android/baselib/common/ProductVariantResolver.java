/*
 * Searches a product's variant list linearly by variant id. findVariant reuses the index search
 * and turns -1 into null.
 */
package privaza.android.baselib.common;

import android.text.TextUtils;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Finds a product's variant by its id.
 */
public class ProductVariantResolver {

    /** The product's variant with this id, or null when it has none. */
    public Variant findVariant(ProductModel product, String variantId) {
        int index = findVariantIndex(product, variantId);
        return index == -1 ? null : product.getVariantList().get(index);
    }

    /** The index of the variant with this id in the product's variant list, or -1. */
    public int findVariantIndex(ProductModel product, String variantId) {
        ArrayList<Variant> variants = product.getVariantList();
        // A null list or an empty id gives -1 without searching. When ids repeat, the first match
        // wins.
        if (variants != null && !TextUtils.isEmpty(variantId)) {
            for (int i = 0; i < variants.size(); i++) {
                if (variantId.equals(variants.get(i).getVariants_Id())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
