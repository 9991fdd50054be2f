/*
 * Holds one product variant as plain fields with getters and setters and carries it through a
 * Parcel together with its nested ProductOptions and ImageInfo lists. writeToParcel and the Parcel
 * constructor walk all sixteen fields in one fixed order, writing each boolean as a single byte
 * and each list as a typed list that is rebuilt with its element type's CREATOR. A field added on
 * one side but not the other makes every later read land on the wrong bytes, so both sides must
 * change together.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One purchasable variant of a product: its id, title, prices, stock, images and option values.
 */
public class Variant implements Parcelable {
    private String variants_Id;
    private String title;
    /**
     * Prices are floats, so a value such as 19.99 is held only approximately; the parcel writes
     * and reads the same float bits, so it comes back unchanged.
     */
    private float price;
    private ArrayList<ProductOptions> optionList;
    private float original_price;
    private float total_discount;
    private boolean shippingRequires;
    private float shippingCharges;
    private boolean quantityCheck;
    private int quantity;
    private int position;
    private String barcode;
    private ArrayList<ImageInfo> imageInfoArrayList;
    /**
     * Part of the parceled state, so a copy handed to another component keeps the in-cart flag as
     * it was when written.
     */
    private boolean addedToCart;
    private String outOfStock;
    private String addToCart;

    /**
     * Leaves the lists and strings null, the numbers 0 and the flags false until setters run.
     */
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

    /** The compare-at price, 0 when there is none. */
    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    /** The discount in percent off the compare-at price, 0 when there is none. */
    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public boolean isShippingRequires() {
        return shippingRequires;
    }

    public void setShippingRequires(boolean shippingRequires) {
        this.shippingRequires = shippingRequires;
    }

    public float getShippingCharges() {
        return shippingCharges;
    }

    /** Whether the stock is tracked, so that quantity says what can be bought. */
    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /** The variant's index in its product's variant list. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public boolean isAddedToCart() {
        return addedToCart;
    }

    public void setAddedToCart(boolean addedToCart) {
        this.addedToCart = addedToCart;
    }

    /** A label the shop gives the button of this variant when it is sold out, or null. */
    public String getOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(String outOfStock) {
        this.outOfStock = outOfStock;
    }

    /** A label the shop gives the add-to-cart button of this variant, or null. */
    public String getAddToCart() {
        return addToCart;
    }

    public void setAddToCart(String addToCart) {
        this.addToCart = addToCart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One slot per field: this order and the constructor's must stay identical, since a parcel
        // stores no field names.
        dest.writeString(this.variants_Id);
        dest.writeString(this.title);
        dest.writeFloat(this.price);
        // writeTypedList writes -1 for a null list and createTypedArrayList returns null for it,
        // so a null option or image list stays null rather than becoming empty.
        dest.writeTypedList(this.optionList);
        dest.writeFloat(this.original_price);
        dest.writeFloat(this.total_discount);
        // Booleans travel as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.shippingRequires ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.shippingCharges);
        dest.writeByte(this.quantityCheck ? (byte) 1 : (byte) 0);
        dest.writeInt(this.quantity);
        dest.writeInt(this.position);
        dest.writeString(this.barcode);
        dest.writeTypedList(this.imageInfoArrayList);
        dest.writeByte(this.addedToCart ? (byte) 1 : (byte) 0);
        dest.writeString(this.outOfStock);
        dest.writeString(this.addToCart);
    }

    /**
     * Reached through CREATOR; reads the fields back in the order writeToParcel wrote them.
     */
    protected Variant(Parcel in) {
        this.variants_Id = in.readString();
        this.title = in.readString();
        this.price = in.readFloat();
        // Each option is rebuilt by ProductOptions.CREATOR, so a change to the parcel layout of
        // ProductOptions also changes what is read here.
        this.optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        this.original_price = in.readFloat();
        this.total_discount = in.readFloat();
        this.shippingRequires = in.readByte() != 0;
        this.shippingCharges = in.readFloat();
        this.quantityCheck = in.readByte() != 0;
        this.quantity = in.readInt();
        this.position = in.readInt();
        this.barcode = in.readString();
        // The same holds for images: ImageInfo.CREATOR must read back exactly what each ImageInfo
        // wrote inside writeTypedList.
        this.imageInfoArrayList = in.createTypedArrayList(ImageInfo.CREATOR);
        this.addedToCart = in.readByte() != 0;
        this.outOfStock = in.readString();
        this.addToCart = in.readString();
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
