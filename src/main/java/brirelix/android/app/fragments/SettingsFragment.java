package brirelix.android.app.fragments;

/**
 * The settings feature.
 */
public class SettingsFragment extends FeatureFragment {
}
