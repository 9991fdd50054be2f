package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One purchasable variant of a product: its id, title, price and option values.
 */
public class Variant implements Parcelable {
    private String variants_Id;
    private String title;
    private float price;
    private ArrayList<ProductOptions> optionList;
    private boolean quantityCheck;

    public Variant() {
    }

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.variants_Id);
        dest.writeString(this.title);
        dest.writeFloat(this.price);
        dest.writeTypedList(this.optionList);
        dest.writeByte(this.quantityCheck ? (byte) 1 : (byte) 0);
    }

    protected Variant(Parcel in) {
        this.variants_Id = in.readString();
        this.title = in.readString();
        this.price = in.readFloat();
        this.optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        this.quantityCheck = in.readByte() != 0;
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel source) {
            return new Variant(source);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
