/*
 * Plain holder for one banner, filled through its setters while a home section or shelf is parsed
 * and read back through the few getters it offers. Nothing here checks or converts a value, so
 * each string keeps the exact text it was given.
 */
package privaza.android.baselib.model;

/**
 * One banner of a home section or shelf: what it shows, where it links and when it runs.
 */
public class BannerModel {
    /**
     * The schedule and type values stay raw strings: start_time and end_time are not parsed here,
     * so any comparison with the clock happens in the caller.
     */
    private String banner_name, banner_id, banner_url, web_url, type_of_banner, view_type, image_type, start_time, end_time;
    private int position;
    /**
     * False until setIsAvailable is called.
     */
    private boolean isAvailable;
    /**
     * The category a banner leads to, if one was set; otherwise null.
     */
    private CategoryModel categoryModel;

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }
}
