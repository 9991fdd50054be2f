package com.codeforvictory.android.superimageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.codeforvictory.android.superimageview.crop.CroppedImage;

/**
 * Stand-in for the SuperImageView library (served by no registry): an ImageView with the one
 * feature its callers use, cropping (getFeature(CroppedImage.class)).
 */
public class SuperImageView extends AppCompatImageView {
    private final CroppedImage croppedImage = new CroppedImage(this);

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view's feature of that type, or null when it has none. */
    @SuppressWarnings("unchecked")
    public <T> T getFeature(Class<T> type) {
        return type == CroppedImage.class ? (T) croppedImage : null;
    }
}
