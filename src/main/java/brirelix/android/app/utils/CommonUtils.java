/*
 * Holds one shared instance, INSTANCE, for the screens' view helpers.
 */
package brirelix.android.app.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Small view helpers the screens share.
 */
public final class CommonUtils {
    public static final CommonUtils INSTANCE = new CommonUtils();

    private CommonUtils() {
    }

    /** Readies an image view for a load: its progress bar shows until the image arrives. */
    public void setupImageLoading(Activity activity, ImageView image, ProgressBar progress) {
        // Clearing the drawable first keeps a reused view from showing its previous image while
        // the new one loads. A null progress bar is skipped.
        image.setImageDrawable(null);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }
}
