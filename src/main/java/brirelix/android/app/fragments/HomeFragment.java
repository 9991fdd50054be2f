package brirelix.android.app.fragments;

/**
 * The home feature in its layout_id_home_2 layout: its sections; it also shows data handed to it.
 */
public class HomeFragment extends FeatureFragment {
}
