/*
 * Represents one cart line as a product plus the chosen variant, a quantity and an ordered map of
 * line-item properties, and carries it through a Parcel. The product travels as a nested
 * Parcelable, and the map as a count followed by key and value pairs, with -1 marking a null map.
 * Nothing here checks that variantIndex and variant_id name the same variant or that quantity is
 * positive; callers set each field.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * One line of the shopping cart: the product, the chosen variant (its id and its index in the
 * product's variant list), the quantity and the line-item properties.
 */
public class ShoppingCartItem implements Parcelable {
    private ProductModel product;
    private int quantity;
    private int variantIndex;
    private String variant_id;
    /**
     * LinkedHashMap keeps insertion order, and the parcel code walks it in that order, so the
     * properties come back in the order they were added.
     */
    private LinkedHashMap<String, String> customAttributes;

    public ShoppingCartItem() {
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public LinkedHashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(LinkedHashMap<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.product, flags);
        dest.writeInt(this.quantity);
        dest.writeInt(this.variantIndex);
        dest.writeString(this.variant_id);
        // The count doubles as a null marker: a null map writes -1 and nothing more, an empty map
        // writes 0, and a map with one property writes 1 followed by its key and its value.
        dest.writeInt(customAttributes == null ? -1 : customAttributes.size());
        if (customAttributes != null) {
            for (String key : customAttributes.keySet()) {
                dest.writeString(key);
                dest.writeString(customAttributes.get(key));
            }
        }
    }

    protected ShoppingCartItem(Parcel in) {
        this.product = in.readParcelable(ProductModel.class.getClassLoader());
        this.quantity = in.readInt();
        this.variantIndex = in.readInt();
        this.variant_id = in.readString();
        int attributes = in.readInt();
        // Mirrors the marker: with -1 the map stays null, with 0 an empty map is made, and with 2
        // two key and value pairs are read in the order they were written.
        if (attributes >= 0) {
            customAttributes = new LinkedHashMap<>();
            for (int i = 0; i < attributes; i++) {
                customAttributes.put(in.readString(), in.readString());
            }
        }
    }

    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel source) {
            return new ShoppingCartItem(source);
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };
}
