/*
 * Reads analytics settings and the category, action and screen name strings from Android
 * resources, through the context that LucidPlayer.getContext() returns. Each public accessor maps
 * to one resource id, and the screen methods pass their arguments as format arguments. All of them
 * go through the three private helpers at the end, which look up Resources on every call and cache
 * nothing. So LucidPlayer must already hold a context whenever any of these methods runs.
 */
package com.belbeza.lucid.mobile.app.analytics;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;

public class Analytics {

    /*
     * General
     */

    public static boolean enabled() { return getBoolean(R.bool.analytics_enabled); }

    /*
     * Categories
     */

    public static String categoryMain() { return getString(R.string.analytics_category_main); }

    /*
     * Actions
     */

    public static String actionAbout() { return getString(R.string.analytics_action_about); }
    /**
     * Like every action accessor, this one resolves its string resource again on each call rather
     * than keeping the value.
     */
    public static String actionDifferences() { return getString(R.string.analytics_action_differences); }
    public static String actionFindBest() { return getString(R.string.analytics_action_find_best); }
    public static String actionGlossary() { return getString(R.string.analytics_action_glossary); }
    public static String actionHistory() { return getString(R.string.analytics_action_history); }
    public static String actionHowto() { return getString(R.string.analytics_action_howto); }
    public static String actionRestartKey() { return getString(R.string.analytics_action_restart_key); }
    public static String actionSearch() { return getString(R.string.analytics_action_search); }
    public static String actionSelectFeature() { return getString(R.string.analytics_action_select_feature); }
    public static String actionSelectState() { return getString(R.string.analytics_action_select_state); }
    public static String actionTerms() { return getString(R.string.analytics_action_terms); }
    public static String actionTutorial() { return getString(R.string.analytics_action_tutorial); }
    public static String actionUnselectFeature() { return getString(R.string.analytics_action_unselect_feature); }
    public static String actionUnselectState() { return getString(R.string.analytics_action_unselect_state); }

    /*
     * Screens
     */

    public static String screenEntity(String entityName) { return getString(R.string.analytics_screen_entity, entityName); }

    /**
     * featureName becomes the first format argument of analytics_screen_feature, and the
     * placeholders in that resource decide where it appears.
     */
    public static String screenFeature(String featureName) { return getString(R.string.analytics_screen_feature, featureName); }

    public static String screenMain() { return getString(R.string.analytics_screen_main); }

    /**
     * Passes two format arguments, the feature first and the state second; a placeholder in the
     * resource without a matching argument makes formatting throw.
     */
    public static String screenState(String featureName, String stateName) { return getString(R.string.analytics_screen_state, featureName, stateName); }

    /*
     * Internal
     */

    private static boolean getBoolean(int resId) {
        // Resources.getBoolean throws Resources.NotFoundException if resId does not name a boolean
        // resource.
        return LucidPlayer.getContext().getResources().getBoolean(resId);
    }

    private static String getString(int resId) {
        // Returns the resource text as stored, with no formatting applied.
        return LucidPlayer.getContext().getResources().getString(resId);
    }

    /**
     * A call with only an id binds to the one-argument overload above, because Java prefers a
     * non-varargs match, so this overload runs only when format arguments are given.
     */
    private static String getString(int resId, Object... formatArgs) {
        return LucidPlayer.getContext().getResources().getString(resId, formatArgs);
    }
}
