package com.belbeza.lucid.mobile.core.utils;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.core.history.History;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * History utilities
 */
public class HistoryUtils {
    /**
     * Stored files are named FILE_PREFIX + key + ".json" in the app's internal files dir. Listing
     * strips the prefix by its length to get the key back.
     */
    private static final String FILE_PREFIX = "history_";

    /**
     * List the stored history keys starting with the given prefix.
     *
     * @param keyPrefix
     */
    public static List<String> listStorageKeys(String keyPrefix) {
        List<String> results = new ArrayList();
        try {
            File filesDir = getContext().getFilesDir();
            File[] files = filesDir.listFiles(
                    new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            // This is a plain prefix match, so prefix "a" selects keys "a" and
                            // "ab", and an empty prefix selects every history file.
                            return filename.startsWith(FILE_PREFIX.concat(keyPrefix));
                        }
                    }
            );
            // get from filename
            for (File file : files) {
                String filename = FilenameUtils.getBaseName(file.getName());
                // The prefix is cut by length, so base name "history_abc" yields key "abc".
                results.add(filename.substring(FILE_PREFIX.length()));
            }
        }
        catch (Exception e){}
        // Never null. On any failure, including listFiles returning null, the list holds whatever
        // was collected before the failure, possibly nothing.
        return results;
    }

    /**
     * Delete
     *
     * @param key
     * @return returns true if successful, false otherwise
     */
    public static boolean deleteFromStorage(String key) {
        boolean result = false;
        try {
            // Returns false both when no file exists for the key and when deletion throws.
            result = getContext().deleteFile(getFilename(key));
        }
        catch (Exception e) {

        }
        return result;
    }

    /**
     * Read the history for a specific key, or null (on any error)
     *
     * @param key
     */
    public static History readFromStorage(String key) {
        FileInputStream is = null;
        try {
            is = getContext().openFileInput(getFilename(key));
            String json = IOUtils.toString(is, "utf-8");
            return fromJson(json);
        } catch (Exception e){
            // A missing file and unparsable JSON both give null, so callers can't tell them apart.
            return null;
        }
        finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Replaces any existing file for the key. Returns true only after write and flush succeed;
     * errors on close are ignored.
     */
    public static boolean writeToStorage(String key, History history) {
        boolean result = false;
        FileOutputStream os = null;
        try {
            os = getContext().openFileOutput(getFilename(key), Context.MODE_PRIVATE);
            os.write(toJson(history).getBytes());
            os.flush();
            result = true;
        }
        catch (Exception e) {
            // error writing?!
        }
        finally {
            IOUtils.closeQuietly(os);
        }
        return result;
    }

    /**
     * Convenience
     *
     * @param json
     */
    public static History fromJson(String json) {
        return gson().fromJson(json, History.class);
    }

    /**
     * Convenience
     *
     * @param model
     */
    public static String toJson(History model) {
        return gson().toJson(model);
    }

    /**
     * Get the configured gson instance
     */
    private static Gson gson() {
        GsonBuilder builder = new GsonBuilder();
        // Fields map to snake_case, so "keyId" is stored as "key_id". Reading and writing both go
        // through this builder, so stored files map back to the same fields.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return builder.create();
    }

    //
    // private helpers
    //

    /**
     * Get an instance of the application context
     */
    private static Context getContext() {
        return LucidPlayer.getContext();
    }

    /**
     * Get the filename (for internal storage) for the given history key
     *
     * @param key
     */
    private static String getFilename(String key) {
        // The key is used verbatim, so "abc" becomes "history_abc.json".
        return FILE_PREFIX.concat(key).concat(".json");
    }
}
