package brirelix.android.app.fragments;

/**
 * The categories feature in its default layout: its categories.
 */
public class CategoryFragment extends FeatureFragment {
}
