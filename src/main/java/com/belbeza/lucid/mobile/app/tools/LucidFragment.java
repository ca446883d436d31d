package com.belbeza.lucid.mobile.app.tools;

import android.support.v4.app.Fragment;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.PlayerKey;

/**
 * Base class for fragments in Player for Mobile apps.
 */
public abstract class LucidFragment extends Fragment {

    /**
     * Get the playerKey instance.
     *
     * @return {@link PlayerKey} in use by this instance of the application.
     */
    public PlayerKey getPlayerKey() {
        return LucidPlayer.getInstance().getPlayerKey();
    }

    /**
     * Get the database helper for accessing the key database.
     *
     * @return database helper instance.
     */
    protected DatabaseHelper getHelper() {
        return LucidPlayer.getInstance().getDatabaseHelper(getActivity());
    }
}
