/*
 * Holds one category node, filled through setters while a menu or collection tree is built;
 * sub-categories are attached by adding to the list that getSubCategories returns. The parcel form
 * writes the nine strings as one array, then the position, the availability flag, the theme, the
 * image and the tag list. The Parcel constructor reads them back in that same order. A copy
 * received this way starts with an empty sub-category list and a null layout list.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection or menu entry: its id, name and link type, how it is shown, and the entries
 * nested under it. Parcelable, so a screen can hand it on in an Intent (the entries nested under it
 * and their layouts stay behind).
 */
public class CategoryModel implements Parcelable {
    /**
     * tags and tagsForCategory are set separately, and nothing here keeps them in step.
     */
    private String category_id, category_name, handle, sortOrder, tags, categoryType, sub_title, configurationJsonObject, parent_id;
    private int position;
    private boolean isAvailable;
    private ThemeModel theme_model;
    private ImageInfo imageInfo;
    private ArrayList<String> tagsForCategory;
    private ArrayList<LayoutModel> subCategorieLayoutModels;
    /**
     * Final and created empty, so it is never null; the getter returns this live list, so
     * additions through it change this category.
     */
    private final List<CategoryModel> subCategories = new ArrayList<>();

    /**
     * Empty instance for the setters to fill; every string and object field starts null.
     */
    public CategoryModel() {
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setConfigurationJsonObject(String configurationJsonObject) {
        this.configurationJsonObject = configurationJsonObject;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<String> getTagsForCategory() {
        return tagsForCategory;
    }

    public void setTagsForCategory(ArrayList<String> tagsForCategory) {
        this.tagsForCategory = tagsForCategory;
    }

    public void setSubCategorieLayoutModels(ArrayList<LayoutModel> subCategorieLayoutModels) {
        this.subCategorieLayoutModels = subCategorieLayoutModels;
    }

    /**
     * The sub-categories picked under this one; callers add to the list.
     */
    public List<CategoryModel> getSubCategories() {
        return subCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of this array fixes the indexes read back in the Parcel constructor. A new
        // string field must be appended here and read at the next index there, or every later
        // field shifts.
        dest.writeStringArray(new String[]{category_id, category_name, handle, sortOrder, tags, categoryType, sub_title,
                configurationJsonObject, parent_id});
        dest.writeInt(position);
        // The flag travels as 1 or 0, and the read side treats only 1 as true.
        dest.writeInt(isAvailable ? 1 : 0);
        // A null theme or image is written as a null marker and reads back as null.
        dest.writeParcelable(theme_model, flags);
        dest.writeParcelable(imageInfo, flags);
        // A null tag list reads back as null, not as an empty list.
        dest.writeStringList(tagsForCategory);
    }

    protected CategoryModel(Parcel in) {
        // Expects exactly the nine strings written above; texts[8] is parent_id, the last of them.
        String[] texts = in.createStringArray();
        category_id = texts[0];
        category_name = texts[1];
        handle = texts[2];
        sortOrder = texts[3];
        tags = texts[4];
        categoryType = texts[5];
        sub_title = texts[6];
        configurationJsonObject = texts[7];
        parent_id = texts[8];
        position = in.readInt();
        isAvailable = in.readInt() == 1;
        // Each read uses the class loader of the nested type so the parcel can rebuild that
        // object.
        theme_model = in.readParcelable(ThemeModel.class.getClassLoader());
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        tagsForCategory = in.createStringArrayList();
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel source) {
            return new CategoryModel(source);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
