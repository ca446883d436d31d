package com.belbeza.lucid.mobile.app.expansion;

import com.belbeza.lucid.mobile.core.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Container for expansions file.
 */
public class LiteZipResourceFile {
    private static final String LOG_TAG = LiteZipResourceFile.class.getSimpleName();
    private String mFilename;
    private String mPatchFilename;
    /**
     * The map is keyed by file path. A file that cannot be read is never added, so a lookup for it
     * returns null.
     */
    private Map<String, ZipFile> mZipFiles = new HashMap<String, ZipFile>();

    /**
     * Create a helper object for apk expansion files.
     *
     * @param filename path of the apk expansion file.
     * @throws IOException
     */
    public LiteZipResourceFile(String filename) throws IOException {
        mFilename = filename;
        // A missing or unreadable main file only logs a warning. The object is still created, and
        // later lookups in it return null.
        addZipFile(filename);
    }

    /**
     * Get an input stream for an unpack object inside the zip files.
     *
     * @param path path of the object (path and name with respect of expansion
     *            top directory).
     * @return the input streams, if the object is found. Null otherwise.
     * @throws IOException
     */
    public InputStream getInputStream(String path) throws IOException {

        // The patch is searched first, so an entry in the patch overrides the same path in the
        // main file.
        if (mPatchFilename != null) {
            ZipFile zip = mZipFiles.get(mPatchFilename);
            if (zip != null) {
                ZipEntry entry = zip.getEntry(path);
                if (entry != null) {
                    return zip.getInputStream(entry);
                }
            }
        }

        ZipFile zip = mZipFiles.get(mFilename);
        if (zip != null) {
            ZipEntry entry = zip.getEntry(path);
            if (entry != null) {
                return zip.getInputStream(entry);
            }
        }

        L.w(LOG_TAG, "path not found in expansionFile: " + path);

        // A missing entry returns null rather than throwing, so callers must handle null.
        return null;
    }

    /**
     * Setter for the patch expansion file.
     *
     * @param filename absolute path of the patch file.
     * @throws IOException if the file cannot be opened as a zip file.
     */
    public void setPatchFile(String filename) throws IOException {
        // The path is recorded even when the file cannot be opened. Lookups then find no patch zip
        // and fall back to the main file.
        mPatchFilename = filename;
        addZipFile(filename);
    }

    private void addZipFile(String filename) throws IOException {
        L.d(LOG_TAG, "addZipFile: " + filename);

        File file = new File(filename);
        // The exists/canRead check only avoids opening unreadable files. A readable file that is
        // not a valid zip still throws from the ZipFile constructor.
        if (!file.exists() || !file.canRead()) {
            L.w(LOG_TAG, "unable to read file: " + filename);
        }
        else {
            ZipFile zf = new ZipFile(file, ZipFile.OPEN_READ);
            mZipFiles.put(filename, zf);
        }
    }
}
