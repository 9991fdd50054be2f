package com.codeforvictory.android.superimageview.crop;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for SuperImageView's crop feature: scales the image to fill the view and keeps the
 * part the crop type names (-1 none, 0 left top, 1 left centre, 2 left bottom, 3 right top, 4 right
 * centre, 5 right bottom, 6 centre top, 7 centre bottom).
 */
public class CroppedImage {
    private final ImageView view;

    public CroppedImage(ImageView view) {
        this.view = view;
    }

    public void setCropType(int cropType) {
        Drawable image = view.getDrawable();
        if (cropType == -1 || image == null || image.getIntrinsicWidth() <= 0 || view.getWidth() == 0) {
            return;
        }
        float scale = Math.max((float) view.getWidth() / image.getIntrinsicWidth(), (float) view.getHeight() / image.getIntrinsicHeight());
        float extraX = image.getIntrinsicWidth() * scale - view.getWidth();
        float extraY = image.getIntrinsicHeight() * scale - view.getHeight();
        float dx = cropType <= 2 ? 0 : cropType <= 5 ? -extraX : -extraX / 2;
        int vertical = cropType <= 5 ? cropType % 3 : cropType == 6 ? 0 : 2;
        float dy = vertical == 0 ? 0 : vertical == 1 ? -extraY / 2 : -extraY;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
    }
}
