package com.belbeza.lucid.mobile.core.utils;

/**
 * File name helpers.
 */
public class FilenameUtils {

    /**
     * The name without its path and its last extension: "a/history_x.json" gives "history_x".
     */
    public static String getBaseName(String filename) {
        String name = filename.substring(filename.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
