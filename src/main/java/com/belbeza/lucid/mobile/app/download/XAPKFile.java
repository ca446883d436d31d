package com.belbeza.lucid.mobile.app.download;

/**
 * An expansion file that the app lists: main or patch, with the app version it was made for.
 */
public class XAPKFile {

    private final boolean main;
    private final int version;

    public XAPKFile(boolean main, int version) {
        this.main = main;
        this.version = version;
    }

    public boolean isMain() {
        return main;
    }

    public boolean isPatch() {
        return !main;
    }

    public int getVersion() {
        return version;
    }
}
