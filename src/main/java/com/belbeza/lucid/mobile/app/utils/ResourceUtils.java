package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;

import com.belbeza.lucid.mobile.LucidPlayer;

/**
 * Resources looked up by name, for texts that an app may word differently.
 */
public class ResourceUtils {

    /**
     * The string resource with the name, formatted with the arguments; "find_best_result" with
     * "feature" and "Leaf" gives that string with both filled in.
     */
    public static String getString(String name, Object... formatArgs) {
        Context context = LucidPlayer.getContext();
        return context.getResources().getString(getResourceIdentifier(name, "string"), formatArgs);
    }

    /**
     * The id of the app's resource with the name and type ("string", "color", ...), 0 if none.
     */
    public static int getResourceIdentifier(String name, String type) {
        Context context = LucidPlayer.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
