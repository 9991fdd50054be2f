package brirelix.android.app.fragments;

/**
 * The categories feature in its grid layout (layout_id_category_4): its categories.
 */
public class CategoriesFragment extends FeatureFragment {
}
