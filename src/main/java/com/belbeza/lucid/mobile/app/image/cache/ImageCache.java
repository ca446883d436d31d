package com.belbeza.lucid.mobile.app.image.cache;

/**
 * A memory cache of loaded images.
 */
public interface ImageCache<K, V> {

    /**
     * The cached value, or null.
     */
    V get(K key);

    void put(K key, V value);
}
