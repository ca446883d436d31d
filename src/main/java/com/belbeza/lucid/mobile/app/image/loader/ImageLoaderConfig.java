package com.belbeza.lucid.mobile.app.image.loader;

/**
 * Immutable settings object, created only through Builder.
 */
public final class ImageLoaderConfig {
    /**
     * This is 0 when the builder never set it, and ImageLoader then chooses 1/8 of max heap.
     */
    final int memoryCacheSize;
    final boolean cacheMultipleImageSizesInMemory;
    final boolean resetViewBeforeLoading;

    private ImageLoaderConfig(Builder builder) {
        memoryCacheSize = builder.memoryCacheSize;
        cacheMultipleImageSizesInMemory = builder.cacheMultipleImageSizesInMemory;
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
    }

    public boolean getResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    @Override
    public String toString() {
        // Only resetViewBeforeLoading is included in the string.
        return "resetViewBeforeLoading=" + resetViewBeforeLoading;
    }

    public static class Builder {
        private String expansionPrefix;
        private int memoryCacheSize;
        private boolean cacheMultipleImageSizesInMemory;
        private boolean useExpansionFile;
        private boolean resetViewBeforeLoading;

        /** Sets whether multiple sizes of one image should be cached in memory. */
        public Builder cacheMultipleImageSizesInMemory(boolean cacheMultipleImageSizesInMemory) {
            this.cacheMultipleImageSizesInMemory = cacheMultipleImageSizesInMemory;

            return this;
        }

        /**
         * Sets maximum memory cache size for {@link android.graphics.Bitmap}'s (in bytes).
         * Default value - <b>1/8 of available app memory</b>.
         */
        public Builder memoryCacheSize(int memoryCacheSize) {
            // Rejecting 0 and negatives keeps 0 free to mean "unset" for ImageLoader.
            if (memoryCacheSize <= 0) {
                throw new IllegalArgumentException("invalid memoryCacheSize, value must be > 0");
            }

            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /** Sets whether image target view should be reset before new image loading starts. */
        public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
            this.resetViewBeforeLoading = resetViewBeforeLoading;
            return this;
        }

        public ImageLoaderConfig build() {
            // Fields never set keep their defaults: false for booleans and 0 for memoryCacheSize.
            return new ImageLoaderConfig(this);
        }
    }
}
