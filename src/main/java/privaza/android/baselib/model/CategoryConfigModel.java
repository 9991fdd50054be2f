/*
 * Display settings for a category list, filled through setters and read back by the views that
 * draw the list; it only holds the values and applies none of them. Every boolean starts false and
 * title_max_line_count starts at 0, so a config whose setters were never called shows no
 * thumbnails, titles or sub-titles.
 */
package privaza.android.baselib.model;

/**
 * How a category list or drawer is shown: its colours and layout, thumbnails, titles, and whether
 * sub-categories open on the product list.
 */
public class CategoryConfigModel {
    /**
     * Colours and layout for the list; null until set.
     */
    private ThemeModel theme_model;
    /**
     * Root entries and child entries have separate thumbnail switches, so a drawer can show images
     * at the top level only.
     */
    private boolean show_thumbnail_on_root, show_thumbnail_on_children, show_sub_title, show_title, is_Subcategories_on_plp;
    /**
     * Kept exactly as given; the values they may take are decided by the views that read them.
     */
    private String thumbnail_type, thumbnail_view_type;
    /**
     * Maximum number of lines for a title; it is 0 unless set, and no range is enforced here.
     */
    private int title_max_line_count;

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    public boolean isShow_thumbnail_on_root() {
        return show_thumbnail_on_root;
    }

    public void setShow_thumbnail_on_root(boolean show_thumbnail_on_root) {
        this.show_thumbnail_on_root = show_thumbnail_on_root;
    }

    public boolean isShow_thumbnail_on_children() {
        return show_thumbnail_on_children;
    }

    public void setShow_thumbnail_on_children(boolean show_thumbnail_on_children) {
        this.show_thumbnail_on_children = show_thumbnail_on_children;
    }

    public boolean isShow_sub_title() {
        return show_sub_title;
    }

    public void setShow_sub_title(boolean show_sub_title) {
        this.show_sub_title = show_sub_title;
    }

    public boolean isShow_title() {
        return show_title;
    }

    public void setShow_title(boolean show_title) {
        this.show_title = show_title;
    }

    public boolean isIs_Subcategories_on_plp() {
        return is_Subcategories_on_plp;
    }

    public void setIs_Subcategories_on_plp(boolean is_Subcategories_on_plp) {
        this.is_Subcategories_on_plp = is_Subcategories_on_plp;
    }

    public String getThumbnail_type() {
        return thumbnail_type;
    }

    public void setThumbnail_type(String thumbnail_type) {
        this.thumbnail_type = thumbnail_type;
    }

    public String getThumbnail_view_type() {
        return thumbnail_view_type;
    }

    public void setThumbnail_view_type(String thumbnail_view_type) {
        this.thumbnail_view_type = thumbnail_view_type;
    }

    public int getTitle_max_line_count() {
        return title_max_line_count;
    }

    public void setTitle_max_line_count(int title_max_line_count) {
        this.title_max_line_count = title_max_line_count;
    }
}
