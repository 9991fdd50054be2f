/*
 * Describes one option of a product as strings and string lists, keeping a translated name and
 * translated values beside the originals, and carries it through a Parcel. writeToParcel and the
 * Parcel constructor walk the eight fields in one fixed order, and Variant uses CREATOR to rebuild
 * its list of options. The ids and the position stay strings exactly as the setters receive them;
 * nothing here parses them as numbers or checks that translated_values has as many entries as
 * values.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product option (such as Size) with its values.
 */
public class ProductOptions implements Parcelable {
    private String name;
    private ArrayList<String> values;
    private String translated_name;
    private ArrayList<String> translated_values;
    private String product_id;
    private String position;
    private String options_id;
    private String variant_id;

    public ProductOptions() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this object and in the
     * next parcel it writes.
     */
    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /** The name in the selected language, or null. */
    public String getTranslated_name() {
        return translated_name;
    }

    public void setTranslated_name(String translated_name) {
        this.translated_name = translated_name;
    }

    /** The values in the selected language, in the order of the values, or null. */
    public ArrayList<String> getTranslated_values() {
        return translated_values;
    }

    public void setTranslated_values(ArrayList<String> translated_values) {
        this.translated_values = translated_values;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getOptions_id() {
        return options_id;
    }

    public void setOptions_id(String options_id) {
        this.options_id = options_id;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the constructor below exactly; a parcel stores no field
        // names, so one swapped pair shifts every later read.
        dest.writeString(this.name);
        // writeStringList records a null list as -1 and createStringArrayList then returns null,
        // so a null list stays null while an empty one comes back empty.
        dest.writeStringList(this.values);
        dest.writeString(this.translated_name);
        dest.writeStringList(this.translated_values);
        dest.writeString(this.product_id);
        dest.writeString(this.position);
        dest.writeString(this.options_id);
        dest.writeString(this.variant_id);
    }

    /**
     * Reached through CREATOR; reads the eight fields in the order writeToParcel wrote them.
     */
    protected ProductOptions(Parcel in) {
        this.name = in.readString();
        this.values = in.createStringArrayList();
        this.translated_name = in.readString();
        this.translated_values = in.createStringArrayList();
        this.product_id = in.readString();
        this.position = in.readString();
        this.options_id = in.readString();
        this.variant_id = in.readString();
    }

    public static final Creator<ProductOptions> CREATOR = new Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel source) {
            return new ProductOptions(source);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };
}
