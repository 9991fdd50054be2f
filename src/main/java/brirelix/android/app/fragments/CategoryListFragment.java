package brirelix.android.app.fragments;

/**
 * The categories feature in its list layouts (layout_id_category_2 and 3): its categories.
 */
public class CategoryListFragment extends FeatureFragment {
}
