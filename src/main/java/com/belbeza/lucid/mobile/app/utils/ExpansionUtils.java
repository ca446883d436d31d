package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;
import android.util.Log;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.download.XAPKFile;
import com.belbeza.lucid.mobile.app.expansion.LZFileSupport;
import com.belbeza.lucid.mobile.app.expansion.LiteZipResourceFile;
import com.belbeza.lucid.mobile.core.utils.L;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for accessing expansion file (if required).
 *
 */
public class ExpansionUtils {

    // Tag for Logging.
    private static final String LOG_TAG = ExpansionUtils.class.getSimpleName();

    // Lazily opened expansion file.
    private static LiteZipResourceFile expansionFile;

    // Array of file path prefixes that should be redirected to the expansion file.
    private static String[] pathPrefixes = LucidPlayerConfig.getExpansionPathPrefixes();

    // Lock for wrapping expansion file access.
    private static Object lock = new Object();

    /**
     * Check if the asset is located within the expansion file.
     *
     * @param filePath the path to the asset or file
     *
     * @return true if the asset is in an expansion file, false otherwise.
     */
    public static boolean isAssetInExpansionFile(String filePath){
        if(pathPrefixes != null){
            // Check whether the file path starts with one of the expansion prefixes.
            for(String prefix: pathPrefixes){
                // This is a plain string prefix match. For example, prefix "images/" matches
                // "images/a.jpg". filePath must be non-null when prefixes are configured.
                if (filePath.startsWith(prefix)) {
                    return true;
                }
            }
        }

        // Reached only when no prefix matched or none are configured, so the result is false.
        return false;
    }

    /**
     * Wrapper method around getting an input stream from the {@link com.belbeza.lucid.mobile.app.expansion.LiteZipResourceFile}.
     * The purpose of the wrapper is to provide a central point to either log missing expansion paths or provide reporting.
     *
     * @param filePath the path to the image or data file.
     *
     * @throws java.io.IOException if IO error occurs.
     */
    public static InputStream getExpansionInputStream(String filePath) throws IOException {
        InputStream is;
        try{
            // Check the configuration to see if expansion files should be simulated
            if(LucidPlayerConfig.debugExpansionPaths()){
                // Debug mode reads from the normal assets instead of an expansion file. For
                // example, "images/a.jpg" is read from "expansion/images/a.jpg".
                String expansionPath = "expansion/".concat(filePath);
                is = AssetsUtils.getAssetInputStream(expansionPath);
            }
            else{
                LiteZipResourceFile expansion = getExpansionFile();
                // Returns null rather than throwing when no expansion file opened. Callers must
                // check the returned stream for null.
                if(expansion == null){
                    Log.w(LOG_TAG, "expansion file not found or not initialised...");
                    is = null;
                }else{
                    is = expansion.getInputStream(filePath);
                    // Log if the path isn't found in the expansion file.
                    if(is == null){
                        Log.e(LOG_TAG, "path not found in expansion file: " + filePath);
                    }
                }
            }
        }catch (IOException ioe){
            Log.e(LOG_TAG, "exception: " + ioe.getMessage(), ioe);
            throw ioe;
        }

        return is;
    }

    /**
     * Lazy load the expansion file from disk and return an instance.
     *
     * @return instance of {@link com.belbeza.lucid.mobile.app.expansion.LiteZipResourceFile}
     * containing the expansion or null if there is no expansion file
     */
    public static LiteZipResourceFile getExpansionFile() throws IOException {
        // The lock ensures concurrent first callers open the file only once. A null result is not
        // cached, so later calls try again.
        synchronized (lock){
            // Lazily open expansion file once.
            if (expansionFile == null) {
                expansionFile = ExpansionUtils.openExpansionFile(LucidPlayer.getInstance().getApplicationContext());
            }
        }
        return expansionFile;
    }

    /**
     * Open the expansion file as a LiteZipResourceFile.
     *
     * @param context Context for this application
     * @return A LiteZipResourceFile representing the APK expansion file.
     * @throws IOException for any error when opening the file.
     */
    private static LiteZipResourceFile openExpansionFile(Context context) throws IOException {
        // Both stay -1 when no main or patch entry is listed. If several entries match, the last
        // one seen wins.
        int mainVersion = -1;
        int patchVersion = -1;
        try {
            XAPKFile[] expansionFiles = LucidPlayer.getInstance().getXAPKFiles();

            // Get the version of the expansion file(s).
            for(XAPKFile expansionFile: expansionFiles){
                if(expansionFile.isMain()){
                    mainVersion = expansionFile.getVersion();
                }else if (expansionFile.isPatch()){
                    patchVersion = expansionFile.getVersion();
                }
            }

            L.d(LOG_TAG, "openExpansionFile, mainVersion: " + mainVersion + ", patchVersion: " + patchVersion);

            return LZFileSupport.getExpansionZipFile(context, mainVersion, patchVersion);
        } catch (IOException ioe) {
            L.e(LOG_TAG, "Exception opening expansionFile: " + ioe.getMessage(), ioe);
            // Logged here, then rethrown so getExpansionFile callers still see the failure.
            throw ioe;
        }
    }
}
