package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.model.Key;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for accessing resources in the application assets.
 *
 */
public class AssetsUtils {

    // path constants
    private static final String PATH_DELIM = "/";

    /**
     * Get the root resource path for the current key (typically the unique name).
     *
     * @return string for resource path root.
     */
    private static String getKeyMediaPath(){
        // A key must already be selected, or the next line throws a NullPointerException.
        Key key = LucidPlayer.getInstance().getSelectedKey();

        // Get the media path for the current key, use the name if path not specified.
        String path = key.getMediaPath();
        // Falls back to the key name when no media path is set. For example, an empty media path
        // with name "k" gives "k/images/a.jpg".
        if(StringUtils.isEmpty(path)){
            path = key.getName();
        }

        return path;
    }

    /**
     * Get the path (relative to assets) of the image resource with the specified path.
     *
     * @param path the path for the image resource.
     *
     * @return string path suitable for use with {@link android.content.res.AssetManager}
     */
    public static String getImagePath(String path){
        // When shared images are on, all keys read from "shared/images/...". Text paths always use
        // the key path.
        String imagePath = LucidPlayerConfig.useSharedImages()
                ? "shared"
                : getKeyMediaPath();

        imagePath = imagePath.concat("/images");

        // path must be non-null and non-empty, or charAt(0) throws. Both "a.jpg" and "/a.jpg" give
        // "<root>/images/a.jpg".
        if(path.charAt(0) != '/'){
            // Append path separator if not present.
            imagePath = imagePath.concat("/");
        }

        imagePath = imagePath.concat(path);

        return imagePath;
    }

    /**
     * Get the path (relative to assets) of the text resource with the specified path.
     *
     * @param path the path for the text resource.
     *
     * @return string path suitable for use with {@link android.content.res.AssetManager}
     */
    public static String getTextPath(String path){
        // Text is always per key, never shared. For example, "a.html" gives "<media
        // path>/text/a.html".
        String textPath = getKeyMediaPath().concat("/text");

        if(path.charAt(0) != '/'){
            // Append path separator if not present.
            textPath = textPath.concat("/");
        }

        textPath = textPath.concat(path);

        return textPath;
    }

    /**
     * Get the path (relative to assets) of the thumb resource with the specified path.
     *
     * @param path the path for the thumb resource.
     *
     * @return string path suitable for use with {@link android.content.res.AssetManager}
     */
    public static String getThumbPath(String path){
        String thumbPath = LucidPlayerConfig.useSharedImages()
                ? "shared"
                : getKeyMediaPath();

        // Thumbs follow the same shared/per-key rule as images, but under "thumbs". For example,
        // "a.jpg" gives "shared/thumbs/a.jpg".
        thumbPath = thumbPath.concat("/thumbs");

        if(path.charAt(0) != '/'){
            // Append path separator if not present.
            thumbPath = thumbPath.concat("/");
        }

        thumbPath = thumbPath.concat(path);

        return thumbPath;
    }

    /**
     * Get an asset URL for the specified asset path (for passing to WebKit components).
     *
     * @param path the relative path of the asset.
     *
     * @return string for URL for the asset.
     */
    public static String getAssetUrl(String path){
        return "file:///android_asset/".concat(path);
    }

    /**
     * Get the asset path from the specified URL.
     *
     * @param url the asset url (as provided by getAssetUrl)
     *
     * @return string relative path of the asset (can be passed to {@link AssetsUtils#isAssetPathValid(String)} and
     * {@link AssetsUtils#getAssetInputStream(String)}), or the url unchanged if it is not an asset url.
     */
    public static String getAssetPathFromUrl(String url){
        String assetPath = url;

        if(isAssetUrl(url)){
            assetPath = url.substring("file:///android_asset/".length());

            // Strip any query string or hash symbols.
            assetPath = stripQueryStringAndHashFromPath(assetPath);
        }

        return assetPath;
    }

    /**
     * Checks if the specified path is a valid asset path (referencing an asset that can be located in the assets).
     *
     * @param assetPath the absolute path of the asset.
     * @return true if the asset file is accessible, false otherwise.
     */
    public static boolean isAssetPathValid(String assetPath){
        boolean assetFound = false;
        InputStream is = null;

        try {
            is = AssetsUtils.getAssetInputStream(assetPath);
            if(is != null){
                assetFound = true;
            }
        }catch (IOException ioe){
            assetFound = false;
        }finally{
            IOUtils.closeQuietly(is);
        }

        return assetFound;
    }

    /**
     * Checks if the specified path is an asset URL.
     *
     * @param assetUrl the absolute file URL of the asset.
     * @return true if the asset file url, false otherwise.
     */
    public static boolean isAssetUrl(String assetUrl){
        return assetUrl != null && assetUrl.startsWith("file:///android_asset/");
    }

    /**
     * Wrapper method around getting an input stream from the {@link android.content.res.AssetManager}. The purpose
     * of the wrapper is to provide a central point to either log missing assets or provide reporting.
     *
     * @param assetPath the path to the asset.
     *
     * @throws IOException if IO error occurs.
     */
    public static InputStream getAssetInputStream(String assetPath) throws IOException {
        return getContext().getAssets().open(assetPath);
    }

    /**
     * Remove any query string or hash ([?#] and what follows) from a path.
     *
     * @param path from which the query should be removed
     *
     * @return String input path without query string or hash
     */
    private static String stripQueryStringAndHashFromPath(String path) {
        // The text before the first '?' or '#' is kept. A path without either is returned whole.
        return path.split("[?#]")[0];
    }

    /**
     * Get the android context.
     *
     * @return context instance or null if not set.
     */
    private static Context getContext(){
        // May be null if the application has not set it. Callers such as getAssetInputStream would
        // then throw a NullPointerException.
        return LucidPlayer.getContext();
    }
}
