package com.belbeza.lucid.mobile.app.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.belbeza.lucid.mobile.app.ImageGalleryActivity;
import com.belbeza.lucid.mobile.app.ImageViewerActivity;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;

import java.util.ArrayList;

/**
 * The "gallery" JavaScript object of the web pages: a page opens the key's images, named by their
 * file under the key's images folder, in the viewer or the gallery, for example
 * <code>gallery.showImage('a.png', 'A caption')</code> or
 * <code>gallery.showGallery('a.png|b.png', 'First|Second', 1)</code>.
 */
public class ImageGalleryInterface {

    private static final String SEPARATOR = "\\|";

    private final Context context;

    public ImageGalleryInterface(Context context) {
        this.context = context;
    }

    /**
     * Opens one image in the viewer.
     */
    @JavascriptInterface
    public void showImage(String filename, String caption) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(ImageViewerActivity.IMAGE,
                new GalleryImage(AssetsUtils.getImagePath(filename), caption));
        context.startActivity(intent);
    }

    /**
     * Opens images in the gallery at the index; file names and their captions are separated by
     * '|'.
     */
    @JavascriptInterface
    public void showGallery(String filenames, String captions, int index) {
        String[] names = filenames.split(SEPARATOR);
        String[] texts = captions == null ? new String[0] : captions.split(SEPARATOR);
        ArrayList<GalleryImage> images = new ArrayList<GalleryImage>();
        for (int i = 0; i < names.length; i++) {
            images.add(new GalleryImage(AssetsUtils.getImagePath(names[i].trim()),
                    i < texts.length ? texts[i] : null));
        }

        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putParcelableArrayListExtra(ImageGalleryActivity.IMAGES, images);
        intent.putExtra(ImageGalleryActivity.INDEX, index);
        context.startActivity(intent);
    }
}
