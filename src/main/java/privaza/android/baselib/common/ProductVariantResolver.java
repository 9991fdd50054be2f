package privaza.android.baselib.common;

import android.text.TextUtils;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Finds a product's variant by its id.
 */
public class ProductVariantResolver {

    /** The variant with this id; without an id, or with one the product lacks, its first variant (null when it has none). */
    public Variant findVariant(ProductModel product, String variantId) {
        ArrayList<Variant> variants = product.getVariantList();
        if (variants == null || variants.isEmpty()) {
            return null;
        }
        int index = findVariantIndex(product, variantId);
        return variants.get(index == -1 ? 0 : index);
    }

    /** The index of the variant with this id in the product's variant list, or -1. */
    public int findVariantIndex(ProductModel product, String variantId) {
        ArrayList<Variant> variants = product.getVariantList();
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
