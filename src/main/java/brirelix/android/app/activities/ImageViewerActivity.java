/*
 * Full-screen viewer that takes either a video or an image from its intent. A non-empty video_url
 * plays from videoPosition and ends setup. Otherwise one image URL is chosen and loaded with
 * Picasso.
 */
package brirelix.android.app.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import privaza.android.baselib.model.ImageInfo;

/**
 * The full-screen viewer of a product's media: the image at "position" of "images" (a list of
 * images, or one image URL), or the video at "video_url" from "videoPosition" (ms).
 */
public class ImageViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoUrl = getIntent().getStringExtra("video_url");
        if (!TextUtils.isEmpty(videoUrl)) {
            VideoView video = new VideoView(this);
            video.setVideoURI(Uri.parse(videoUrl));
            video.seekTo(getIntent().getIntExtra("videoPosition", 0));
            video.start();
            setContentView(video);
            return;
        }
        String url;
        ArrayList<ImageInfo> images = getIntent().getParcelableArrayListExtra("images");
        if (images != null) {
            // The position is capped at the last index, so position 5 with 3 images shows the
            // third image.
            url = images.get(Math.min(getIntent().getIntExtra("position", 0), images.size() - 1)).getSrc();
        } else {
            // Without a list, the images extra holds a single URL string instead.
            url = getIntent().getStringExtra("images");
        }
        ImageView image = new ImageView(this);
        // The URL doubles as the content description. With no URL the view stays empty.
        image.setContentDescription(url);
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(image);
        }
        setContentView(image);
    }
}
