/*
 * Immutable pair of a display label and a sort key, both fixed in the constructor; being
 * Serializable, it can be put into a Bundle or an Intent extra.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A sort option of the product list: its label and the sort order it applies (e.g. "price-desc").
 */
public class SortItems implements Serializable {
    private final String name, sort_by;

    public SortItems(String name, String sort_by) {
        this.name = name;
        this.sort_by = sort_by;
    }

    public String getName() {
        return name;
    }

    public String getSort_by() {
        return sort_by;
    }
}
