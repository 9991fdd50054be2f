package brirelix.android.app.fragments;

/**
 * A content feature: the items it arranges.
 */
public class ContentFragment extends FeatureFragment {
}
