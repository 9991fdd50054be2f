/*
 * Carries one product's catalogue data, such as texts, dates, availability flags, variants,
 * options, images, string lists and meta fields. It also carries screen state, such as the
 * selected variant, selected option values and whether the language and rating API calls have run.
 * Fields are filled through setters, public fields or unmarshalling. A product travels as a Parcel
 * through writeToParcel, which both the Parcel constructor and readFromParcel mirror value for
 * value. clone returns a shallow copy whose lists, arrays and nested objects are shared with the
 * original.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductModel implements Parcelable, Cloneable {
    private String description;
    private String created_at;
    private String product_id;
    private String category_id;
    private String product_type;
    private String published_at;
    private String title;
    private String updated_at;
    private String vendor;
    private String cursor;
    private String ratins;
    private boolean isAvailable;
    private boolean isAllDetailsAvailable;
    private String tags;
    /**
     * Despite its name, jsonObject holds a String. It is stored and parcelled as plain text, and
     * nothing in this class parses it.
     */
    private String jsonObject;
    private ArrayList<Variant> variantList;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<String> messages;
    private ArrayList<String> linked_collection_ids;
    private ArrayList<String> linked_collection_title;
    private String size_chart_Json;
    /**
     * The explicit null matches the default. Both readers overwrite it with whatever was written,
     * null included.
     */
    private String productURL = null;
    private ImageInfo imageInfo;
    /**
     * The fields from here on are public and can be read or written directly. isOutOfStock,
     * productHandle, selectedVariantId, excludeProperties and hiddenProductPrice also have
     * accessors. The two api_called flags, the two selected-language texts and
     * selected_option_list have no accessor in this class.
     */
    public boolean isOutOfStock = false;
    public String productHandle;
    public String selectedVariantId;
    public boolean language_api_called;
    public boolean rating_api_called;
    public String product_selected_lang_title;
    public String product_selected_lang_description;
    /**
     * This is an array, unlike the ArrayList fields, so it is parcelled with writeStringArray and
     * createStringArray; a null array stays null.
     */
    public String[] selected_option_list;
    public String excludeProperties;
    public String hiddenProductPrice;
    /**
     * Written last by writeToParcel, so it must remain the final read in both the constructor and
     * readFromParcel.
     */
    private  ArrayList<MetaFieldModel> metaFieldModelArrayList;

  /**
   * Returns the held list itself, not a copy.
   */
  public ArrayList<MetaFieldModel> getMetaFieldModelArrayList() {
        return metaFieldModelArrayList;
    }

    public void setMetaFieldModelArrayList(ArrayList<MetaFieldModel> metaFieldModelArrayList) {
        this.metaFieldModelArrayList = metaFieldModelArrayList;
    }
    /**
     * Leaves every reference null, every boolean false except where a field initialiser sets one,
     * and no list allocated. Such an instance can still be parcelled, because each Parcel write
     * method used here accepts null.
     */
    public ProductModel() {
		}

    public String getCategory_id() {
        return category_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCursor() {
        return cursor;
    }

    public String getDescription() {
        return description;
    }

    public String getExcludeProperties() {
        return excludeProperties;
    }

    public String getHiddenProductPrice() {
        return hiddenProductPrice;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public ArrayList<String> getLinked_collection_ids() {
        return linked_collection_ids;
    }

    public ArrayList<String> getLinked_collection_title() {
        return linked_collection_title;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public String getProductURL() {
        return productURL;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getPublished_at() {
        return published_at;
    }

    public String getRatins() {
        return ratins;
    }

    public String getSelectedVariantId() {
        return selectedVariantId;
    }

    public String getSize_chart_Json() {
        return size_chart_Json;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    /**
     * Refills this existing instance in place instead of building a new one. It overwrites every
     * field, public ones included, and its reads are a line-for-line copy of the Parcel
     * constructor. The Parcel must be positioned where a ProductModel's data starts, or every
     * value shifts into the wrong field.
     */
    public void readFromParcel(Parcel toRead) {
        description = toRead.readString();
        created_at = toRead.readString();
        product_id = toRead.readString();
        category_id = toRead.readString();
        product_type = toRead.readString();
        published_at = toRead.readString();
        title = toRead.readString();
        updated_at = toRead.readString();
        vendor = toRead.readString();
        cursor = toRead.readString();
        ratins = toRead.readString();
        // Each flag is one byte: 1 is written for true, and any nonzero byte reads back as true.
        isAvailable = toRead.readByte() != 0;
        isAllDetailsAvailable = toRead.readByte() != 0;
        tags = toRead.readString();
        jsonObject = toRead.readString();

        // Each typed list is rebuilt through its element class's CREATOR. A list written as null
        // comes back null, while an empty list comes back as a new empty ArrayList.
        variantList = toRead.createTypedArrayList(Variant.CREATOR);
        optionList = toRead.createTypedArrayList(ProductOptions.CREATOR);
        imageInfoList = toRead.createTypedArrayList(ImageInfo.CREATOR);
        messages = toRead.createStringArrayList();
        linked_collection_ids = toRead.createStringArrayList();
        linked_collection_title = toRead.createStringArrayList();
        size_chart_Json = toRead.readString();
        productURL = toRead.readString();
        // readParcelable reads the class name that writeParcelable stored and resolves it with
        // ImageInfo's class loader. An imageInfo that was null when written reads back as null.
        imageInfo = toRead.readParcelable(ImageInfo.class.getClassLoader());
        isOutOfStock = toRead.readByte() != 0;
        productHandle = toRead.readString();
        selectedVariantId = toRead.readString();
        language_api_called = toRead.readByte() != 0;
        rating_api_called = toRead.readByte() != 0;
        product_selected_lang_title = toRead.readString();
        product_selected_lang_description = toRead.readString();
        // Reads the array written by writeStringArray. A null array reads back as null, and an
        // array of two values reads back as a new array of two.
        selected_option_list=toRead.createStringArray();
        excludeProperties = toRead.readString();
        hiddenProductPrice = toRead.readString();
        metaFieldModelArrayList=toRead.createTypedArrayList(MetaFieldModel.CREATOR);
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExcludeProperties(String excludeProperties) {
        this.excludeProperties = excludeProperties;
    }

    public void setHiddenProductPrice(String hiddenProductPrice) {
        this.hiddenProductPrice = hiddenProductPrice;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setLinked_collection_ids(ArrayList<String> linked_collection_ids) {
        this.linked_collection_ids = linked_collection_ids;
    }

    public void setLinked_collection_title(ArrayList<String> linked_collection_title) {
        this.linked_collection_title = linked_collection_title;
    }

    public void setMessages(ArrayList<String> messages) {
        this.messages = messages;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public void setRatins(String ratins) {
        this.ratins = ratins;
    }

    public void setSelectedVariantId(String selectedVariantId) {
        this.selectedVariantId = selectedVariantId;
    }

    public void setSize_chart_Json(String size_chart_Json) {
        this.size_chart_Json = size_chart_Json;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Returns 0 because none of the parcelled contents carry file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel format. The constructor and readFromParcel must read the same
     * 35 values in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeString(this.created_at);
        dest.writeString(this.product_id);
        dest.writeString(this.category_id);
        dest.writeString(this.product_type);
        dest.writeString(this.published_at);
        dest.writeString(this.title);
        dest.writeString(this.updated_at);
        dest.writeString(this.vendor);
        dest.writeString(this.cursor);
        dest.writeString(this.ratins);
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAllDetailsAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.tags);
        dest.writeString(this.jsonObject);
        dest.writeTypedList(this.variantList);
        dest.writeTypedList(this.optionList);
        dest.writeTypedList(this.imageInfoList);
        dest.writeStringList(this.messages);
        dest.writeStringList(this.linked_collection_ids);
        dest.writeStringList(this.linked_collection_title);
        dest.writeString(this.size_chart_Json);
        dest.writeString(this.productURL);
        // writeParcelable writes imageInfo's class name, then that object's own writeToParcel
        // output, and passes flags through unchanged.
        dest.writeParcelable(this.imageInfo, flags);
        dest.writeByte(this.isOutOfStock ? (byte) 1 : (byte) 0);
        dest.writeString(this.productHandle);
        dest.writeString(this.selectedVariantId);
        dest.writeByte(this.language_api_called ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rating_api_called ? (byte) 1 : (byte) 0);
        dest.writeString(this.product_selected_lang_title);
        dest.writeString(this.product_selected_lang_description);
        // Written as an array, not a list, so the readers must use createStringArray here rather
        // than createStringArrayList.
        dest.writeStringArray(this.selected_option_list);
        dest.writeString(this.excludeProperties);
        dest.writeString(this.hiddenProductPrice);
        dest.writeTypedList(this.metaFieldModelArrayList);
    }

    /**
     * Used by CREATOR. It builds a fresh instance from the parcel in the exact order writeToParcel
     * wrote the values.
     */
    protected ProductModel(Parcel in) {
        this.description = in.readString();
        this.created_at = in.readString();
        this.product_id = in.readString();
        this.category_id = in.readString();
        this.product_type = in.readString();
        this.published_at = in.readString();
        this.title = in.readString();
        this.updated_at = in.readString();
        this.vendor = in.readString();
        this.cursor = in.readString();
        this.ratins = in.readString();
        this.isAvailable = in.readByte() != 0;
        this.isAllDetailsAvailable = in.readByte() != 0;
        this.tags = in.readString();
        this.jsonObject = in.readString();
        this.variantList = in.createTypedArrayList(Variant.CREATOR);
        this.optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        this.imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        this.messages = in.createStringArrayList();
        this.linked_collection_ids = in.createStringArrayList();
        this.linked_collection_title = in.createStringArrayList();
        this.size_chart_Json = in.readString();
        this.productURL = in.readString();
        // The class loader is needed to resolve the class name stored by writeParcelable. A null
        // imageInfo was written as a null marker and reads back as null.
        this.imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        this.isOutOfStock = in.readByte() != 0;
        this.productHandle = in.readString();
        this.selectedVariantId = in.readString();
        this.language_api_called = in.readByte() != 0;
        this.rating_api_called = in.readByte() != 0;
        this.product_selected_lang_title = in.readString();
        this.product_selected_lang_description = in.readString();
        this.selected_option_list = in.createStringArray();
        this.excludeProperties = in.readString();
        this.hiddenProductPrice = in.readString();
        this.metaFieldModelArrayList = in.createTypedArrayList(MetaFieldModel.CREATOR);
    }

    /**
     * Parcel looks up this public static final field named CREATOR when unmarshalling.
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * the given size filled with nulls.
     */
    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    /**
     * Object.clone copies every field value into a new ProductModel without running a constructor.
     * Lists, arrays, imageInfo and the meta field list stay shared, so after
     * copy.selected_option_list[0] = "x", the original's first option is also "x". Implementing
     * Cloneable keeps super.clone from throwing, so the declared exception does not arise for this
     * class.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
