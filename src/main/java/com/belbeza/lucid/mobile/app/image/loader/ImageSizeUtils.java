package com.belbeza.lucid.mobile.app.image.loader;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Works out the size an image is loaded for.
 */
public class ImageSizeUtils {

    /**
     * The view's size, else its layout size, else the screen's.
     */
    public static ImageSize getImageSizeForView(ImageView imageView) {
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        int width = imageView.getWidth();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (width <= 0) {
            width = metrics.widthPixels;
        }

        int height = imageView.getHeight();
        if (height <= 0 && params != null) {
            height = params.height;
        }
        if (height <= 0) {
            height = metrics.heightPixels;
        }

        return new ImageSize(width, height);
    }
}
