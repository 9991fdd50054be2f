package brirelix.android.app.fragments;

/**
 * An item-list feature: the items it arranges.
 */
public class ItemListFragment extends FeatureFragment {
}
