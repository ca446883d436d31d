/*
 * Stores three boolean "hide message" flags in the app's default SharedPreferences. Every getter
 * and setter builds its storage key by appending the id of the key currently selected in
 * LucidPlayer, so each flag is kept separately for each selected key. Getters fall back to false
 * when nothing has been stored yet. Access goes through one shared instance that is created on
 * first use.
 */
package com.belbeza.lucid.mobile.app.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belbeza.lucid.mobile.LucidPlayer;

@SuppressWarnings("deprecation")
public class Prefs {

    /*
     * Constants
     */

    private static final String HIDE_DIFFERENCES_MESSAGE = "hide_differences_message";
    private static final String HIDE_FIND_BEST_MESSAGE = "hide_find_best_message";
    private static final String HIDE_WELCOME_MESSAGE = "hide_welcome_message";

    /*
     * Vars
     */

    private static Prefs instance;

    /*
     * Construction
     */

    public static Prefs instance() {
        // Only the first call creates the object; every later call returns that same instance.
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    /*
     * Public
     */

    public boolean getHideDifferencesMessage() {
        String key = getSettingsKey(HIDE_DIFFERENCES_MESSAGE);
        // A flag never written for the current selected key reads as false.
        return getBooleanPreference(key, false);
    }

    /**
     * Writes under the same derived key that getHideDifferencesMessage reads, so the two stay
     * paired only while the same key is selected.
     */
    public void setHideDifferncesMessage(boolean value) {
        String key = getSettingsKey(HIDE_DIFFERENCES_MESSAGE);
        setBooleanPreference(key, value);
    }

    public boolean getHideFindBestMessage() {
        String key = getSettingsKey(HIDE_FIND_BEST_MESSAGE);
        return getBooleanPreference(key, false);
    }

    public void setHideFindBestMessage(boolean value) {
        String key = getSettingsKey(HIDE_FIND_BEST_MESSAGE);
        setBooleanPreference(key, value);
    }

    public boolean getHideWelcomeMessage() {
        String key = getSettingsKey(HIDE_WELCOME_MESSAGE);
        return getBooleanPreference(key, false);
    }

    public void setHideWelcomeMessage(boolean value) {
        String key = getSettingsKey(HIDE_WELCOME_MESSAGE);
        setBooleanPreference(key, value);
    }

    /*
     * Private
     */

    private void setBooleanPreference(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        // commit() writes to storage synchronously before it returns, so a read made right
        // afterwards sees the new value.
        editor.commit();
    }

    private boolean getBooleanPreference(String key, boolean _default) {
        return getPreferences().getBoolean(key, _default);
    }

    private SharedPreferences getPreferences() {
        // Resolves the default preferences file from the application context on every call, with
        // nothing cached here.
        return PreferenceManager.getDefaultSharedPreferences(LucidPlayer.getContext());
    }

    private String getSettingsKey(String name) {
        // For example, HIDE_WELCOME_MESSAGE with a selected key whose id is 7 gives
        // "hide_welcome_message_7". The call needs getSelectedKey() to return a key, because its
        // getId() is called directly.
        return name.concat("_" + LucidPlayer.getInstance().getSelectedKey().getId());
    }
}
