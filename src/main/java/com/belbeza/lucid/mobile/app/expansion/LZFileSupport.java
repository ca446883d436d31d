package com.belbeza.lucid.mobile.app.expansion;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Helpers for finding expansion (.obb) files in the app's OBB directory and opening them as
 * LiteZipResourceFile objects.
 */
public class LZFileSupport {
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Helper function: get the filename of the apk that will be associated with
     * a specific expansion file.
     *
     * @param mainFile true if it's the main file, false if it's a patch
     * @param versionCode version of the apk
     * @return expansion file name
     */
    public static String getExpansionAPKName(Context ctx, boolean mainFile, int versionCode) {
        // Example: a main file with version 3 is named "main.3.<package>.obb", and a patch with
        // version 3 is named "patch.3.<package>.obb".
        return (mainFile ? "main." : "patch.") +  versionCode + "." + ctx.getPackageName() + ".obb";
    }

    /**
     * Helper function: get the file path where an expansion file will live on
     * the device.
     *
     * @param ctx context of the application that owns the file.
     * @param mainVersion version number of the main expansion file.
     * @param patchVersion version number of the patch expansion file.
     * @return a list of the path of the main expansion file and optionnally the
     *         path of the patch file.
     */
    public static String[] getExpansionFilenames(Context ctx, int mainVersion, int patchVersion) {
        String pathFilename;
        Vector<String> ret = new Vector<String>(2);
        File expPath = ctx.getObbDir();
        // If the OBB directory does not exist, the result is an empty array, not null.
        if (expPath.exists()) {
            // A version of 0 or below skips that lookup. A path that is not a regular file,
            // whether missing or a directory, is left out.
            if (mainVersion > 0) {
                pathFilename = expPath + File.separator + getExpansionAPKName(ctx, true, mainVersion);
                File main = new File(pathFilename);
                if (main.isFile()) {
                    ret.add(pathFilename);
                }
            }
            if (patchVersion > 0) {
                pathFilename = expPath + File.separator + getExpansionAPKName(ctx, false, patchVersion);
                File patch = new File(pathFilename);
                if (patch.isFile()) {
                    ret.add(pathFilename);
                }
            }
        }
        // Main comes before patch. If the main file is absent but the patch exists, the patch path
        // ends up at index 0.
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }

    /**
     * Helper function: wrap the expansion file path with a
     * LiteZipResourceFile object.
     *
     * @param filenames a list of path of the expansion files (0: main file, 1:
     *            optional patch file).
     * @return a helper object for the expansion file.
     * @throws IOException
     */
    public static LiteZipResourceFile getExpansionFile(String[] filenames) throws IOException {
        // Index 0 is opened as the main file. An empty array throws
        // ArrayIndexOutOfBoundsException, and entries after index 1 are ignored.
        LiteZipResourceFile expansionFile = new LiteZipResourceFile(filenames[0]);
        if (filenames.length > 1) {
            expansionFile.setPatchFile(filenames[1]);
        }
        return expansionFile;
    }

    /**
     * Shortcut: call getExpansionFilenames and wrap it's result by a
     * LiteZipResourceFile object.
     *
     * @param ctx context of the application that owns the file.
     * @param mainVersion version number of the main expansion file.
     * @param patchVersion version number of the patch expansion file.
     * @return a helper object for the expansion file.
     * @throws IOException
     * @note return null if none files found.
     */
    public static LiteZipResourceFile getExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        String[] filenames = LZFileSupport.getExpansionFilenames(ctx, mainVersion, patchVersion);
        // When no expansion file is found this returns null, so callers must check for null before
        // use.
        if (filenames == null || (filenames.length == 0)) return null;
        return LZFileSupport.getExpansionFile(filenames);
    }

    /**
     * Checks the filesystem to see if the expansion files (and correct version)
     * are already on the device.
     *
     * @param ctx context of the application that owns the files.
     * @param apkFilename name of the apk file
     * @param fileSize size of the file, in byte
     * @return true if the filesize match for the expansion file with the given
     *         version.
     */
    public static boolean doesExpansionFileExist(Context ctx, String apkFilename, long fileSize) {
        // The file must exist and its byte length must equal fileSize exactly. A partial or
        // outdated file of another size counts as absent.
        File fileForNewFile = new File(getExpansionFilename(ctx, apkFilename));
        if (fileForNewFile.exists() && (fileForNewFile.length() == fileSize)) {
            return true;
        }
        return false;
    }

    /**
     * Get the path of the file for a specific apk file.
     *
     * @param ctx context of the application that owns the file.
     * @param apkFilename name of the apk file
     * @return the absolute path of the file whatever is existing not.
     */
    public static String getExpansionFilename(Context ctx, String apkFilename) {
        // The path is built whether or not the file exists.
        return ctx.getObbDir() + File.separator + apkFilename;
    }
}
