/*
 * Reads and writes boolean flags in one private shared-preferences file named by
 * AppConstants.PREFS_NAME, reached through the app-wide context from LucidPlayer. Each call
 * reopens that file by name, and a key never set reads as the given default, or false.
 */
package com.belbeza.mobile.ecosites.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.mobile.ecosites.AppConstants;

public class PrefsHelper {

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean _default) {
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME);
        return prefs.getBoolean(key, _default);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME);
        // commit writes synchronously on the calling thread and returns success, which is ignored
        // here.
        prefs.edit()
                .putBoolean(key, value)
                .commit();
    }

    //
    // helpers
    //

    /**
     * Hardcoded to private/default prefs
     *
     * @param name
     */
    private static SharedPreferences getSharedPreferences(String name) {
        return LucidPlayer.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
