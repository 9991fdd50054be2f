package brirelix.android.app.fragments;

/**
 * The edit-profile feature.
 */
public class EditProfileFragment extends FeatureFragment {
}
