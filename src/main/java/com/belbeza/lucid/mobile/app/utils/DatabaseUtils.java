package com.belbeza.lucid.mobile.app.utils;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;

/**
 * Utility class for working with database.
 */
public class DatabaseUtils {

    /**
     * Get the database helper.
     *
     * @return instance of {@link com.belbeza.lucid.mobile.app.database.DatabaseHelper}.
     */
    public static DatabaseHelper getDatabaseHelper(){
        // Static access for code with no Context of its own. It uses the context held by
        // LucidPlayer.
        return LucidPlayer.getInstance().getDatabaseHelper(LucidPlayer.getContext());
    }
}
