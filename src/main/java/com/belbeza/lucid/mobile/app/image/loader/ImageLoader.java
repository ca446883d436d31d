/*
 * Loads images from the expansion file or from assets into ImageViews, keeping decoded bitmaps in
 * an in-memory LRU cache keyed by path and target size. init must run before any loadImage. On a
 * cache hit the bitmap is set at once on the calling thread. On a miss an AsyncTask decodes a
 * downsampled bitmap off the main thread, and an AsyncDrawable placed in the view links the view
 * to its newest task, so a slower, older task cannot overwrite a newer image.
 */
package com.belbeza.lucid.mobile.app.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.expansion.LiteZipResourceFile;
import com.belbeza.lucid.mobile.app.image.cache.ImageCache;
import com.belbeza.lucid.mobile.app.image.cache.LruBitmapCache;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageLoader {

    public static final String LOG_TAG = ImageLoader.class.getSimpleName();

    private static ImageLoader instance;

    // caches
    private ImageCache<String, Bitmap> imageCache;

    private LiteZipResourceFile expansionFile;

    /**
     * Used when callers pass no listener, so the hit path can call it without a null check.
     */
    private final ImageLoadingListener nullListener = new NullImageLoadingListener();

    /**
     * Non-null only after init; isInit and checkInit treat it as the initialized flag.
     */
    private ImageLoaderConfig config;

    private ImageLoader() {
    }

    /** Returns singleton class instance */
    public static ImageLoader getInstance() {
        // Checked again inside the lock, so two threads racing on the first call create one
        // instance.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Initializes ImageLoader instance with configuration.
     *
     * @param context app context
     * @param config  {@linkplain ImageLoaderConfig ImageLoader configuration}
     * @throws IllegalArgumentException if <b>configuration</b> parameter is null
     */
    public synchronized void init(Context context, ImageLoaderConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("error_null_config");
        }

        this.config = config;

        int memoryCacheSize = config.memoryCacheSize;
        // The builder rejects sizes of zero or less, so 0 means memoryCacheSize was never set.
        // Then an eighth of the max heap in bytes is used, e.g. 256 MB gives 32 MB.
        if (memoryCacheSize == 0) {
            memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        }
        // Calling init again replaces the cache and drops every bitmap cached so far.
        imageCache = new LruBitmapCache(memoryCacheSize);
    }

    public boolean isInit() {
        return config != null;
    }

    private void checkInit() {
        if (config == null) {
            throw new IllegalStateException("error_not_init");
        }
    }

    public void loadImage(String path, ImageView imageView) {
        loadImage(path, imageView, null, null);
    }

    public void loadImage(String path, ImageView imageView, ImageLoadingListener listener) {
        loadImage(path, imageView, null, listener);
    }

    public void loadImage(String path, ImageView imageView, int size) {
        // One size asks for a square target, e.g. 200 becomes 200 by 200.
        loadImage(path, imageView, new ImageSize(size, size), null);
    }

    public void loadImage(String path, ImageView imageView, ImageSize targetImageSize) {
        loadImage(path, imageView, targetImageSize, null);
    }

    public void loadImage(String path, ImageView imageView, ImageSize targetImageSize,
            ImageLoadingListener listener) {
        checkInit();

        if (imageView == null) {
            throw new IllegalArgumentException("error_null_image_view");
        }

        if (listener == null) {
            listener = nullListener;
        }

        // Resolved before the key is built, because the target size is part of the key input.
        if (targetImageSize == null) {
            targetImageSize = ImageSizeUtils.getImageSizeForView(imageView);
        }

        String cacheKey = ImageCacheUtils.generateKey(path, targetImageSize);

        Bitmap bmp = imageCache.get(cacheKey);
        // A recycled bitmap counts as a miss and is decoded again. onLoadingStarted is not called
        // on either path.
        if ((bmp != null) && !bmp.isRecycled()) {
            imageView.setImageBitmap(bmp);
            listener.onLoadingComplete(path, imageView, bmp);
        }
        else {
            if (config.getResetViewBeforeLoading()) {
                imageView.setImageBitmap(null);
            }

            ImageLoaderTask imageLoaderTask = new ImageLoaderTask(
                    new ImageLoaderParams(imageView, targetImageSize, cacheKey, listener));
            // Set before execute, so the view already points at this task. A later loadImage or
            // cache hit on the same view replaces the drawable, and this task then leaves the view
            // alone.
            imageView.setImageDrawable(
                    new AsyncDrawable(imageView.getResources(), imageLoaderTask));
            imageLoaderTask.execute(path);
        }
    }

    /**
     * An inner class so it can reach the loader's imageCache and getInputStreamForAssetPath.
     */
    public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {

        private ImageLoaderParams loaderParams;
        private String path;

        public ImageLoaderTask(ImageLoaderParams loaderParams) {
            this.loaderParams = loaderParams;
        }

        public String getPath() {
            return path;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // Kept from the argument so onPostExecute and getPath can report it.
            path = args[0];

            ImageSize targetImageSize;

            Bitmap image = null;

            if (loaderParams != null) {
                targetImageSize = loaderParams.imageSize;

                image = decodeSampledBitmapFromAssets(path, targetImageSize);

                // The decode still runs in full; a cancelled task just neither caches nor returns
                // the result.
                if (isCancelled()) {
                    image = null;
                }
                else if (image != null) {
                    // Cached on the background thread even if the view has since moved on to
                    // another request.
                    imageCache.put(loaderParams.cacheKey, image);
                }
            }

            return image;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (isCancelled()) {
                image = null;
            }

            // A failed or cancelled load sets nothing and notifies no listener.
            if (image != null) {
                ImageView imageView = loaderParams.imageView;
                ImageLoaderTask bitmapWorkerTask = getImageLoaderTaskFromView(imageView);
                // Only the task the view still points at sets the image, yet the listener below is
                // told with the bitmap even when the view was not updated.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(image);
                }

                ImageLoadingListener listener = loaderParams.listener;
                if (listener != null) {
                    listener.onLoadingComplete(path, imageView, image);
                }
            }
        }

        /**
         * Opens the asset twice. The first pass reads only the bounds into outWidth and outHeight
         * without allocating pixels, and the second decodes with the computed sample size.
         */
        private Bitmap decodeSampledBitmapFromAssets(String path, ImageSize targetImageSize) {
            // Decode dimensions to assess scaling requirements
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            decodeBitmapFromAssets(path, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, targetImageSize.getWidth(),
                    targetImageSize.getHeight());

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            return decodeBitmapFromAssets(path, options);
        }

        private Bitmap decodeBitmapFromAssets(String path, BitmapFactory.Options options) {
            InputStream is = null;

            try {
                is = getInputStreamForAssetPath(path);

                // With inJustDecodeBounds set, decodeStream only fills the options and returns
                // null; on IOException this method also returns null.
                return BitmapFactory.decodeStream(is, null, options);
            }
            catch (IOException ioe) {
                L.e(LOG_TAG, "unable to read asset: " + path, ioe);
            }
            finally {
                IOUtils.closeQuietly(is);
            }

            return null;
        }

        private int calculateInSampleSize(BitmapFactory.Options options,
                int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            // An image no larger than the target, or one whose bounds could not be read, keeps 1,
            // so images are never upscaled here.
            if (height > reqHeight || width > reqWidth) {

                // Example: a 2000x1000 image for a 500x500 target gives ratios 2 and 4. The
                // smaller ratio, 2, yields 1000x500, which still covers the target on both sides.
                // The decoder rounds non-power-of-two values down.
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Choose the smallest ratio as inSampleSize value
                inSampleSize = Math.min(heightRatio, widthRatio);
            }

            return inSampleSize;
        }
    }

    /**
     * Placeholder set on the view while a task runs. It holds the task weakly, so getTask returns
     * null once the task has been collected.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageLoaderTask> taskReference;

        public AsyncDrawable(Resources res, ImageLoaderTask task) {
            super(res);
            taskReference = new WeakReference<>(task);
        }

        public ImageLoaderTask getTask() {
            return taskReference.get();
        }
    }

    private final class ImageLoaderParams {

        final ImageView imageView;
        final ImageSize imageSize;
        final ImageLoadingListener listener;
        final String cacheKey;

        public ImageLoaderParams(ImageView imageView, ImageSize imageSize, String cacheKey,
                ImageLoadingListener listener) {
            this.imageView = imageView;
            this.imageSize = imageSize;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }
    }

    private final class NullImageLoadingListener implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String path, ImageView imageView) {}

        @Override
        public void onLoadingComplete(String path, ImageView imageView, Bitmap image) {}
    }

    /**
     * Returns an {@link java.io.InputStream input stream} of an image asset.
     * Can read from expansion file or local apk file.
     *
     * @param path asset path
     *
     * @return {@link java.io.InputStream} of incoming image
     *
     * @throws java.io.IOException if some I/O error occurs reading from assets
     */
    public InputStream getInputStreamForAssetPath(String path) throws IOException {
        // The expansion file is used only when the config has one and the path is reported inside
        // it; every other path goes to AssetsUtils.
        if (LucidPlayerConfig.hasExpansionFile() &&
                ExpansionUtils.isAssetInExpansionFile(path)) {
            return ExpansionUtils.getExpansionInputStream(path);
        }
        return AssetsUtils.getAssetInputStream(path);
    }

    private static ImageLoaderTask getImageLoaderTaskFromView(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Any other drawable, such as a bitmap set by a cache hit, yields null, so an older
            // task in flight sees a mismatch.
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }
}
