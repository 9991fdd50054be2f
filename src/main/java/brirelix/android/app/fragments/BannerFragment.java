package brirelix.android.app.fragments;

/**
 * The home feature in its banner layout (layout_id_home_4): its banners.
 */
public class BannerFragment extends FeatureFragment {
}
