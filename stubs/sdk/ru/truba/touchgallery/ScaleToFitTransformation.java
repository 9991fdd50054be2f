package ru.truba.touchgallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Stand-in for TouchGallery's image transformation (served by no registry): scales a bitmap to
 * fit within width x height, keeping its aspect ratio.
 */
public class ScaleToFitTransformation implements Transformation {
    private final int width, height;

    public ScaleToFitTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        if (scale <= 0 || scale == 1f) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "fit-" + width + "x" + height;
    }
}
