package brirelix.android.app.fragments;

/**
 * The images-list feature.
 */
public class ImagesListFragment extends FeatureFragment {
}
