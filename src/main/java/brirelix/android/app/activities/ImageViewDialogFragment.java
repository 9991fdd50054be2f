/*
 * Dialog whose show method stores the URL as an argument before showing the dialog under the tag
 * "image". onCreateView then has Picasso load that URL into a plain ImageView.
 */
package brirelix.android.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

/**
 * A dialog showing one image from its URL.
 */
public class ImageViewDialogFragment extends DialogFragment {

    public void show(String url, FragmentManager manager) {
        Bundle args = new Bundle();
        args.putString("url", url);
        // The arguments must be set before the fragment is shown, and they are kept if the dialog
        // is recreated.
        setArguments(args);
        show(manager, "image");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        Picasso.with(getContext()).load(getArguments().getString("url")).into(image);
        return image;
    }
}
