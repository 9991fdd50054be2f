package brirelix.android.app.fragments;

/**
 * The images-grid feature of the live shopping screen.
 */
public class LiveFragment extends FeatureFragment {
}
