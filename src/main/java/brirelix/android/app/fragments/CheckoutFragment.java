package brirelix.android.app.fragments;

/**
 * The checkout feature.
 */
public class CheckoutFragment extends FeatureFragment {
}
