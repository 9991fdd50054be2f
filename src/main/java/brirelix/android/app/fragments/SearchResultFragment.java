package brirelix.android.app.fragments;

/**
 * The search feature; it shows the data (results) handed to it.
 */
public class SearchResultFragment extends FeatureFragment {
}
