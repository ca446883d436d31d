package com.belbeza.lucid.mobile.app.expansion;

/**
 * A Glide model for an image in the expansion file, by its path there; ExpansionStreamLoader
 * reads it.
 */
public class ExpansionFile {

    private final String path;

    public ExpansionFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "ExpansionFile[" + path + "]";
    }
}
