/*
 * Gives static access to the app's configuration, stored as boolean, integer, string and
 * string-array resources. Each accessor fetches its value from Resources through
 * LucidPlayer.getContext each time it is called; nothing is stored here except DEFAULT_VIEW_INDEX.
 * Because getContext throws IllegalStateException until LucidPlayer.onCreate has set the instance,
 * no accessor may be used before then. Resources resolves values against the current device
 * configuration, so a value can differ by qualifier such as locale or screen size. Several
 * switches are read raw here but combined elsewhere; for example, LucidPlayer requires both a
 * switch here and the selected key's own flag.
 */
package com.belbeza.lucid.mobile;

/**
 * Each method here reflects the corresponding xml resource.
 */
public final class LucidPlayerConfig {
    /**
     * Evaluated once, when the class is first initialised. If that happens before
     * LucidPlayer.onCreate, class initialisation fails with ExceptionInInitializerError, and later
     * uses of the class fail with NoClassDefFoundError.
     */
    public static final int DEFAULT_VIEW_INDEX = getInteger(R.integer.default_view_index);

    /**
     * These helpers share one path: instance check, application context, then Resources. A missing
     * resource id throws Resources.NotFoundException.
     */
    private static int getInteger(int resourceId) {
        return LucidPlayer.getContext().getResources().getInteger(resourceId);
    }

    private static boolean getBoolean(int resourceId) {
        return LucidPlayer.getContext().getResources().getBoolean(resourceId);
    }

    private static String getString(int resourceId) {
        return LucidPlayer.getContext().getResources().getString(resourceId);
    }

    private static String[] getStringArray(int resourceId) {
        return LucidPlayer.getContext().getResources().getStringArray(resourceId);
    }

    public static String appPublicKey() {
        return getString(R.string.app_public_key);
    }

    public static boolean confirmKeyExit() {
        return getBoolean(R.bool.confirm_key_exit);
    }

    public static boolean confirmKeyRestart() {
        return getBoolean(R.bool.confirm_key_restart);
    }

    public static boolean confirmUnselectDependents() {
        return getBoolean(R.bool.confirm_unselect_dependents);
    }

    public static boolean displayKeyTitleInStatusBar() { return getBoolean(R.bool.display_key_title_in_status_bar); }

    /**
     * App-wide switch. LucidPlayer.isAboutEnabled also requires the selected key's about flag, and
     * the other enable flags follow the same pattern.
     */
    public static boolean enableAbout() {
        return getBoolean(R.bool.enable_about);
    }

    public static boolean enableBest() {
        return getBoolean(R.bool.enable_best);
    }

    public static boolean enableDifferences() {
        return getBoolean(R.bool.enable_differences);
    }

    public static boolean enableGlossary() {
        return getBoolean(R.bool.enable_glossary);
    }

    public static boolean enableHistory() {
        return getBoolean(R.bool.enable_history);
    }

    /**
     * Unlike most enable flags, LucidPlayer has no per-key check for this one.
     */
    public static boolean enableHome() {
        return getBoolean(R.bool.enable_home);
    }

    public static boolean enableHowto() {
        return getBoolean(R.bool.enable_howto);
    }

    public static boolean enableReporting() { return getBoolean(R.bool.enable_reporting); }

    /**
     * LucidPlayer.isShareFactsheetEnabled returns this value directly, with no per-key override.
     */
    public static boolean enableShareFactsheet() {
        return getBoolean(R.bool.enable_share_factsheet);
    }

    public static boolean enableTerms() {
        return getBoolean(R.bool.enable_terms);
    }

    public static boolean enableTutorial() {
        return getBoolean(R.bool.enable_tutorial);
    }

    /**
     * Splash screen and intro page settings
     */
    public static boolean hasSplashScreen() { return getBoolean(R.bool.has_splash_screen); }
    /**
     * Read independently of hasSplashScreen; any combination of the two is decided by the caller.
     */
    public static boolean hasIntroPage() { return getBoolean(R.bool.has_intro_page); }

    /**
     * History settings
     */
    public static boolean historyRemoveOldSessions() { return getBoolean(R.bool.history_remove_old_sessions); }

    /**
     * A separate switch from historyRemoveOldSessions. The two are not combined here.
     */
    public static boolean historyConfirmRemoveOldSessions() { return getBoolean(R.bool.history_confirm_remove_old_sessions); }

    public static boolean imagePagerCaptions() { return getBoolean(R.bool.image_pager_captions); }

    public static String introActionName() { return getString(R.string.intro_action_name); }

    /**
     * Italics for entity names
     */
    public static boolean italiciseEntityNames() { return getBoolean(R.bool.italicise_entity_names); }
    public static boolean italiciseEntityOtherNames() { return getBoolean(R.bool.italicise_entity_other_names); }

    /**
     * Message settings
     */
    public static boolean showDiscardedMessage() { return getBoolean(R.bool.show_discarded_message); }
    public static boolean showDifferencesMessage() { return getBoolean(R.bool.show_differences_message); }
    public static boolean showFindBestMessage() { return getBoolean(R.bool.show_find_best_message); }
    /**
     * Raw resource value only; LucidPlayer.showWelcomeMessage also checks whether the user hid the
     * message in Prefs.
     */
    public static boolean showWelcomeMessage() { return getBoolean(R.bool.show_welcome_message); }
    public static boolean showWelcomeNotification() { return getBoolean(R.bool.show_welcome_notification); }
    public static boolean showWarningMessage() { return getBoolean(R.bool.show_warning_message); }

    /**
     *  Entity resource settings
     */
    public static boolean entityPager() {
        return getBoolean(R.bool.entity_pager);
    }
    /**
     * Returned as the raw integer, with no range check here.
     */
    public static int entityPagerMode() { return getInteger(R.integer.entity_pager_mode); }
    public static boolean entityFastScroll() { return getBoolean(R.bool.entity_fast_scroll); }
    public static boolean entityImageGallery() {
        return getBoolean(R.bool.entity_image_gallery);
    }
    public static boolean entityNameAsTitle() { return getBoolean(R.bool.entity_name_as_title); }
    public static boolean entityTextIcons() {
        return getBoolean(R.bool.entity_text_icons);
    }
    public static boolean entityWebview() {
        return getBoolean(R.bool.entity_webview);
    }

    public static boolean featurePager() { return getBoolean(R.bool.feature_pager); }
    public static boolean featureImageGallery() {
        return getBoolean(R.bool.feature_image_gallery);
    }
    public static boolean featureTitleFromGroup() { return getBoolean(R.bool.feature_title_from_group); }
    public static boolean featureWebview() {
        return getBoolean(R.bool.feature_webview);
    }

    public static boolean groupingFeatureTextIcons() {
        return getBoolean(R.bool.grouping_feature_text_icons);
    }

    public static boolean multistateFeatureTextIcons() {
        return getBoolean(R.bool.multistate_feature_text_icons);
    }

    public static boolean numericFeatureTextIcons() {
        return getBoolean(R.bool.numeric_feature_text_icons);
    }

    public static boolean stateImageGallery() {
        return getBoolean(R.bool.state_image_gallery);
    }
    public static boolean statePager() { return getBoolean(R.bool.state_pager); }
    public static boolean stateTextIcons() {
        return getBoolean(R.bool.state_text_icons);
    }
    public static boolean stateWebview() {
        return getBoolean(R.bool.state_webview);
    }

    /**
     * Returned raw; no unit conversion or range check happens here.
     */
    public static int taskProgressDialogDelay() { return getInteger(R.integer.task_progress_dialog_delay); }

    public static boolean thumbnailsOpenFactsheets() {
        return getBoolean(R.bool.thumbnails_open_factsheets);
    }

    public static boolean useCustomSearch() { return getBoolean(R.bool.use_custom_search); }
    public static boolean useCustomTypeFace() {
        return getBoolean(R.bool.use_custom_typeface);
    }
    public static boolean useKeyResources() { return getBoolean(R.bool.use_key_resources); }
    public static boolean useSharedImages() { return getBoolean(R.bool.use_shared_images); }
    public static boolean useTitleAsImageCaption() { return getBoolean(R.bool.use_title_as_image_caption); }
    public static boolean colorEntityGroups() { return getBoolean(R.bool.color_entity_groups); }

    /**
     * The action and typeface names are returned whether or not useCustomSearch or
     * useCustomTypeFace is on. Checking the matching flag is up to the caller.
     */
    public static String customSearchAction() { return getString(R.string.custom_search_action); }
    public static String customTypeFaceName() { return getString(R.string.custom_typeface_name); }
    public static String reportingActionName() { return getString(R.string.reporting_action_name); }

    public static boolean reportingMenuEnabled() {
        return getBoolean(R.bool.reporting_menu_enabled);
    }
    public static boolean reportingToolbarEnabled() {
        return getBoolean(R.bool.reporting_toolbar_enabled);
    }

    public static String reportListActionName() { return getString(R.string.report_list_action_name); }
    public static boolean reportListFromNavDrawer() { return getBoolean(R.bool.report_list_from_nav_drawer); }
    public static String shareFactsheetActionName() { return getString(R.string.share_factsheet_action_name); }
    public static String tutorialActionName() { return getString(R.string.tutorial_action_name); }

    /**
     * Expansion (OBB) settings
     */
    public static boolean hasExpansionFile() { return getBoolean(R.bool.has_expansion_file); }
    public static boolean debugExpansionPaths() { return getBoolean(R.bool.debug_expansion_paths); }
    /**
     * The prefixes come back in the order the resource array declares them.
     */
    public static String[] getExpansionPathPrefixes() { return getStringArray(R.array.expansion_path_prefixes); }

    /**
     * Webview settings
     */
    public static boolean webViewEnableHwAccel() { return getBoolean(R.bool.webview_enable_hw_accel); }
    /**
     * Each webview setting is an independent boolean. None of them depends on another.
     */
    public static boolean webViewEnableJavascript() { return getBoolean(R.bool.webview_enable_javascript); }
    public static boolean webViewEnableZoom() { return getBoolean(R.bool.webview_enable_zoom); }
    public static boolean webViewExternalUrlsSystemViewer() { return getBoolean(R.bool.webview_external_urls_system_viewer); }

    /**
     * Italics - separators
     */
    public static String[] italicSeparators() {
        // Reads the resource through the same Resources path as the private getStringArray helper,
        // so the result is equivalent.
        return LucidPlayer.getContext().getResources().getStringArray(R.array.italic_separators);
    }
}
