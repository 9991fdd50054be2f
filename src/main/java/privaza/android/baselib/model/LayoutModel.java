/*
 * Holds one section of a dynamic screen, filled by setters while a screen's layout is parsed;
 * sections nest through layoutModels and can carry banners, products or a category. When it goes
 * into a parcel, only the eight strings and six ints are written, as one string array and one int
 * array, and the Parcel constructor reads them back by index.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One section of a dynamic screen (home, drawer, category list): its type and limits, and what it
 * shows, such as banners, products, a category or nested sections.
 */
public class LayoutModel implements Parcelable {
    /**
     * Stored as given; timer and bg_color, for example, are not parsed here.
     */
    private String type, layout_id, id, name, url, bg_color, timer, extra_details;
    /**
     * limit and originalLimit are set separately, and nothing here ties one to the other.
     */
    private int limit, originalLimit, position, selected_postion, rowCount, shelf_multiplier;
    private boolean cache_disabled, display_title;
    /**
     * Raw JSON kept for the screens to read; neither object goes into a parcel.
     */
    private JSONObject extra_details_object, configurationBanner;
    /**
     * Banners of a banner section; null until set.
     */
    private ArrayList<BannerModel> list;
    /**
     * Child sections of a section that nests others; null until set.
     */
    private ArrayList<LayoutModel> layoutModels;
    /**
     * Products of a product section; null until set.
     */
    private ArrayList<ProductModel> productModel;
    private CategoryModel categoryModel;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public void setExtra_details_object(JSONObject extra_details_object) {
        this.extra_details_object = extra_details_object;
    }

    public void setConfigurationBanner(JSONObject configurationBanner) {
        this.configurationBanner = configurationBanner;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public void setList(ArrayList<BannerModel> list) {
        this.list = list;
    }

    public void setLayoutModels(ArrayList<LayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected_postion(int selected_postion) {
        this.selected_postion = selected_postion;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setShelf_multiplier(int shelf_multiplier) {
        this.shelf_multiplier = shelf_multiplier;
    }

    public void setCache_disabled(boolean cache_disabled) {
        this.cache_disabled = cache_disabled;
    }

    public void setDisplay_title(boolean display_title) {
        this.display_title = display_title;
    }

    /**
     * Empty instance: strings, JSON objects and lists start null, numbers start at 0 and flags
     * start false.
     */
    public LayoutModel() {
    }

    /** Its texts and numbers go in a parcel (e.g. a screen's intent); the nested content stays behind. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index order here is the read order in the Parcel constructor: type is at 0 and
        // extra_details at 7. A new string must be appended at the end on both sides.
        dest.writeStringArray(new String[]{type, layout_id, id, name, url, bg_color, timer, extra_details});
        // The same rule holds for the numbers, from limit at 0 to shelf_multiplier at 5.
        dest.writeIntArray(new int[]{limit, originalLimit, position, selected_postion, rowCount, shelf_multiplier});
    }

    protected LayoutModel(Parcel in) {
        // Assumes the arrays written by writeToParcel; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String[] texts = in.createStringArray();
        type = texts[0];
        layout_id = texts[1];
        id = texts[2];
        name = texts[3];
        url = texts[4];
        bg_color = texts[5];
        timer = texts[6];
        extra_details = texts[7];
        // Read after the strings because the strings were written first.
        int[] numbers = in.createIntArray();
        limit = numbers[0];
        originalLimit = numbers[1];
        position = numbers[2];
        selected_postion = numbers[3];
        rowCount = numbers[4];
        shelf_multiplier = numbers[5];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel source) {
            return new LayoutModel(source);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };
}
