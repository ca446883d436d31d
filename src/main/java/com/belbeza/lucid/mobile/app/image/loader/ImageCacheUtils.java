package com.belbeza.lucid.mobile.app.image.loader;

/**
 * Names the cache entries of loaded images.
 */
public class ImageCacheUtils {

    /**
     * One entry a path and size: "a.jpg" at 100 by 50 gives "a.jpg_100x50".
     */
    public static String generateKey(String path, ImageSize size) {
        return path + "_" + size.getWidth() + "x" + size.getHeight();
    }
}
