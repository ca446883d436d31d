package com.belbeza.lucid.mobile.app.image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps bitmaps up to a total size in bytes, dropping the least recently used first.
 */
public class LruBitmapCache implements ImageCache<String, Bitmap> {

    private final LruCache<String, Bitmap> cache;

    public LruBitmapCache(int maxSizeBytes) {
        cache = new LruCache<String, Bitmap>(maxSizeBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
