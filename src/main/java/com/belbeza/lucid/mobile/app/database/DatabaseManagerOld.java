/*
 * Reference-counts a single shared DatabaseHelper. getHelper creates the helper if none exists and
 * adds one to the count, and releaseHelper subtracts one and closes the helper once the count
 * reaches zero. The name and version matter only when a helper is created, so later calls get the
 * same helper whatever name they pass.
 */
package com.belbeza.lucid.mobile.app.database;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.belbeza.lucid.mobile.core.utils.L;

public class DatabaseManagerOld {
    /*
     * Constants
     */

    private static final String LOG_TAG = DatabaseManagerOld.class.getSimpleName();

    /*
     * Instances
     */

    private static volatile DatabaseHelper helper = null;
    /**
     * Set once a helper has been closed; it only changes the log message shown when a helper is
     * reopened.
     */
    private static boolean closed;
    private static int instances = 0;

    /*
     * Lifecycle
     */

    public static synchronized DatabaseHelper getHelper(Context context, String name, int version) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }

        if (helper == null) {
            if (closed) {
                L.i(LOG_TAG, "getHelper, re-opening closed helper...");
            }

            Context ctx = context.getApplicationContext();
            try {
                helper = new DatabaseHelper(ctx, name, version);
            }
            catch (Exception e) {
                throw new IllegalStateException("exception creating helper: " + e.getMessage(), e);
            }

            // After a new helper is created, ORMLite's object and DAO caches are cleared, so no
            // DAO or object from a previous helper is reused, and the count restarts at zero.
            BaseDaoImpl.clearAllInternalObjectCaches();
            DaoManager.clearDaoCache();
            instances = 0;
        }

        // Counts every call, including those that reuse the existing helper.
        instances++;
        return helper;
    }

    public static synchronized void releaseHelper() {
        instances--;

        // For example, three getHelper calls raise the count to 3, and the third release brings it
        // to 0 and closes the helper. A fourth release drops the count to -1 and only logs a
        // warning.
        if (instances <= 0) {
            if (helper != null) {
                helper.close();
                helper = null;
                closed = true;
            }

            if (instances < 0) {
                L.w(LOG_TAG, "releaseHelper, releases exceeds instances: " + instances);
            }
        }
    }
}
