package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a key's prebuilt database. Before the database is first opened, the copy shipped in the
 * assets as "databases/&lt;name&gt;" is put into the app's database folder, and it is put there
 * again when the installed database has another version than the key's.
 */
public abstract class AssetDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String LOG_TAG = AssetDatabaseHelper.class.getSimpleName();

    private static final String ASSETS_DATABASE_PATH = "databases/";

    public AssetDatabaseHelper(Context context, String databaseName,
                               SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);

        File databaseFile = context.getDatabasePath(databaseName);
        if (getInstalledVersion(databaseFile) != databaseVersion) {
            installDatabase(context, databaseName, databaseFile);
        }
    }

    /**
     * The version of the installed database, or -1 when none is installed.
     */
    private static int getInstalledVersion(File databaseFile) {
        if (!databaseFile.exists()) {
            return -1;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }

    private static void installDatabase(Context context, String databaseName, File databaseFile) {
        L.i(LOG_TAG, "installing database: " + databaseName);
        InputStream is = null;
        OutputStream os = null;
        try {
            databaseFile.getParentFile().mkdirs();
            is = context.getAssets().open(ASSETS_DATABASE_PATH + databaseName);
            os = new FileOutputStream(databaseFile);
            IOUtils.copy(is, os);
        } catch (IOException e) {
            throw new IllegalStateException("unable to install database: " + databaseName, e);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }
}
