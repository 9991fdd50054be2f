package brirelix.android.app.fragments;

/**
 * The my-orders feature.
 */
public class MyOrdersFragment extends FeatureFragment {
}
