/*
 * Keeps at most one DatabaseHelper per database name in a static map. getHelper creates a helper
 * on demand and replaces a cached one that has been closed. closeHelper closes the helper and
 * drops it from the map. Both methods are static synchronized, so map access is serialized.
 */
package com.belbeza.lucid.mobile.app.database;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

    /*
     * Constants
     */

    private static final String LOG_TAG = DatabaseManager.class.getSimpleName();

    /*
     * Instances
     */

    private static Map<String, DatabaseHelper> helpers = new HashMap<>();

    /*
     * Lifecycle
     */

    public static synchronized DatabaseHelper getHelper(Context context, String name, int version) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }

        // version is only used when a new helper is built; an open cached helper is returned even
        // if a different version is requested.
        DatabaseHelper helper = helpers.get(name);

        // create a new helper when none is cached or the cached one was closed
        if (helper == null || !helper.isOpen()) {
            // The application context is used so that a cached helper does not keep a
            // shorter-lived context.
            context = context.getApplicationContext();

            try {
                helper = new DatabaseHelper(context, name, version);
            } catch (Exception e) {
                throw new IllegalStateException("exception creating helper: " + e.getMessage(), e);
            }

            helpers.put(name, helper);
        }

        return helper;
    }

    public static synchronized void closeHelper(String name) {
        DatabaseHelper helper = helpers.get(name);
        if (helper != null && helper.isOpen()) {

            try {
                helper.close();
            } catch (Exception e) {
                throw new IllegalStateException("exception closing helper: " + e.getMessage(), e);
            }

            // The entry is removed only after close succeeds; if close throws, the helper stays in
            // the map.
            helpers.remove(name);
        }
    }
}
