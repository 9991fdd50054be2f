/*
 * Shares one ImageLoader through the public instance or getInstance; loadImage hands the URL to
 * Picasso, which fetches the image asynchronously and sets it on the view.
 */
package brirelix.android.app.helpers;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads the images the screens show from their URLs.
 */
public class ImageLoader {
    public static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadImage(Context context, ImageView view, String url) {
        Picasso.with(context).load(url).into(view);
    }
}
