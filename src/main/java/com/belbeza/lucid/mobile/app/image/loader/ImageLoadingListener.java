package com.belbeza.lucid.mobile.app.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told of an image load into a view.
 */
public interface ImageLoadingListener {

    void onLoadingStarted(String path, ImageView imageView);

    void onLoadingComplete(String path, ImageView imageView, Bitmap image);
}
