/*
 * Acts as the Android Application singleton. onCreate creates the PlayerKey, parses keys.xml from
 * the assets into the Keys list, publishes the instance for static access, and registers the Glide
 * and image-loader setup. The static accessors and LucidPlayerConfig depend on that published
 * instance. initKey picks the current key (the saved id when there are several keys, otherwise the
 * only one), configures and opens the PlayerKey for it, and saves the key id in SharedPreferences.
 * The feature queries enable a feature only when both the app-wide resource switch and the
 * selected key's own switch allow it.
 */
package com.belbeza.lucid.mobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belbeza.lucid.mobile.app.analytics.AnalyticsWrapper;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.database.DatabaseManager;
import com.belbeza.lucid.mobile.app.download.XAPKFile;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.expansion.ExpansionStreamLoader;
import com.belbeza.lucid.mobile.app.expansion.LiteZipResourceFile;
import com.belbeza.lucid.mobile.app.image.loader.ImageLoader;
import com.belbeza.lucid.mobile.app.image.loader.ImageLoaderConfig;
import com.belbeza.lucid.mobile.app.io.KeysParser;
import com.belbeza.lucid.mobile.app.io.SaxKeysParser;
import com.belbeza.lucid.mobile.app.model.Key;
import com.belbeza.lucid.mobile.app.model.Keys;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LucidPlayer extends Application implements Constants {
    private final String LOG_TAG = LucidPlayer.class.getSimpleName();

    /**
     * Constants
     */
    public static final String VIEW_INDEX = "view_index";

    /**
     * Instance of this class
     */
    private static LucidPlayer instance;

    /**
     * Guards every static accessor: a call made before onCreate has assigned the instance fails at
     * once with IllegalStateException instead of returning null.
     */
    private static void checkInstance() {
        if (instance == null) {
            throw new IllegalStateException("null instance");
        }
    }

    public static LucidPlayer getInstance() {
        LucidPlayer.checkInstance();
        return (LucidPlayer.instance);
    }

    /**
     * Get the application context.
     */
    public static Context getContext() {
        LucidPlayer.checkInstance();
        // Returns the application context rather than the Application object; every resource
        // lookup in LucidPlayerConfig goes through this call.
        return (LucidPlayer.instance.getApplicationContext());
    }

    /**
     * The keys
     */
    private Keys keys;

    /**
     * The PlayerKey instance
     */
    private PlayerKey playerKey;

    public PlayerKey getPlayerKey() {
        // playerKey is only created in onCreate, so a non-null value here means onCreate has run.
        if (playerKey == null) {
            throw new IllegalStateException("null playerKey");
        }

        return (playerKey);
    }

    /**
     * Below are default values
     */
    public boolean getAppNeedsLicense() {
        // These are public, non-final defaults: no license, no EULA and no expansion files unless
        // a subclass overrides them.
        return (false);
    }
    public String getAppPublicKey() {
        return ("");
    }
    public byte[] getAppSalt() {
        return (("").getBytes());
    }
    public boolean getAppNeedsEula() {
        return (false);
    }
    public XAPKFile[] getXAPKFiles() {
        return (new XAPKFile[0]);
    }

    private LiteZipResourceFile expansionFile;

    /**
     * Key query methods
     */
    public List<Key> getKeys() {
        checkKeys();
        return keys.getKeys();
    }

    public int getKeyCount() {
        checkKeys();
        return keys.getCount();
    }

    public Key getKeyById(int keyId) {
        checkKeys();
        return keys.getKey(keyId);
    }

    public Key getKeyByName(String name) {
        checkKeys();

        // Linear scan that ignores case and returns the first match, or null when no key matches.
        // A null name throws NullPointerException on the first key it compares.
        for (Key key : keys.getKeys()) {
            if (name.equalsIgnoreCase(key.getName())) {
                return key;
            }
        }

        return null;
    }

    private void checkKeys() {
        // keys stays null when loadKeysFromAssets caught an IOException, so every key query fails
        // here and not later with a bare NullPointerException.
        if (keys == null) {
            throw new IllegalStateException("null keys, keys.xml not found or readable?");
        }
    }

    @Override
    public void onCreate() {
        // Keys are loaded before the instance is published. Glide and the image loader are set up
        // only after the instance is published.
        super.onCreate();

        /**
         * Instantiate the PlayerKey instance
         */
        if (playerKey == null) {
            L.d(LOG_TAG, "creating new playerKey..");
            playerKey = new PlayerKey();
        }
        /**
         * Load keys from assets
         */
        keys = loadKeysFromAssets();

        /**
         * Singleton
         */
        instance = this;

        /**
         * Initialise Glide
         */
        initGlide(getApplicationContext());

        /**
         * Initialise the image loader
         */
        initImageLoader(getApplicationContext());
    }

    /**
     * Get the analytics instance
     */
    public AnalyticsWrapper getAnalytics() {
        throw new IllegalStateException("not implemented...");
    }

    /**
     * Get the helper instance for this key
     */
    public DatabaseHelper getDatabaseHelper(Context context) {
        return DatabaseManager.getHelper(context, getSelectedKey().getName(), getSelectedKey().getVersion());
    }

    /**
     * Glide - initialisation
     */
    private void initGlide(Context context) {
        L.d(LOG_TAG, "initGlide...");
        // Lets Glide load ExpansionFile models as InputStreams through ExpansionStreamLoader, so
        // images can come from the expansion archive.
        Glide.get(context).register(ExpansionFile.class, InputStream.class, new ExpansionStreamLoader.Factory());
    }

    private void initImageLoader(Context context) {
        // resetViewBeforeLoading clears the target view before a new image is loaded.
        final ImageLoaderConfig config = new ImageLoaderConfig.Builder()
            .resetViewBeforeLoading(true)
            .build();

        L.d(LOG_TAG, "initImageLoader, config: " + config);

        ImageLoader.getInstance().init(context, config);
    }

    /**
     * Initialise the key
     */
    public void initKey() {
        L.d(LOG_TAG, "initKey, entered..");
        final Key currentKey;

        // With two or more keys, the id saved by saveSelectedKey is restored, or id 1 if none was
        // saved. With exactly one key, that key is used directly. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        if (getKeyCount() > 1) {
            currentKey = readSelectedKey();
        } else {
            currentKey = getKeys().get(0);
        }

        initKey(currentKey);
    }

    public void initKey(Key key) {
        L.d(LOG_TAG, "initKey, key: " + key);

        // Assigned before the PlayerKey work, and saved in the finally block. The selection
        // therefore changes and persists even if opening the key throws.
        selectedKey = key;

        try {
            PlayerKey playerKey = getPlayerKey();

            // An already open key is closed first, so switching from one key to another reuses the
            // same PlayerKey.
            if (playerKey.isInit()) {
                playerKey.closeKey();
            }

            // The key's matching settings are copied onto the PlayerKey before initKey is called.
            playerKey.setAllowMisints(key.getAllowMisints());
            playerKey.setRetainUncerts(key.getRetainUncerts());
            playerKey.setMatchingType(key.getMatchingType());

            playerKey.initKey();
        } finally {
            saveSelectedKey(key);
        }
    }

    /**
     * Selected key
     */
    private static final String PREFS_NAME = "LucidPrefs";
    private static final String PREFS_SELECTED_KEY = "selected_key";

    private Key selectedKey;

    public Key getSelectedKey() {
        // Lazy fallback for when initKey has not run in this process: the key is read from the
        // saved id.
        if (selectedKey == null) {
            selectedKey = readSelectedKey();
        }

        return selectedKey;
    }

    public String getSelectedKeyName() {
        return (getSelectedKey().getName());
    }

    /**
     * Each flag first checks the global resource switch, so getSelectedKey is not consulted when
     * the switch is off. For example, if enable_about is true and the key's about setting is
     * false, the result is false. Share factsheet uses only the global switch.
     */
    public boolean isAboutEnabled() {      return LucidPlayerConfig.enableAbout() ? getSelectedKey().getEnableAbout() : false; }
    public boolean isBestEnabled() {       return LucidPlayerConfig.enableBest() ? getSelectedKey().getEnableBest() : false; }
    public boolean isDifferencesEnabled(){ return LucidPlayerConfig.enableDifferences() ? getSelectedKey().getEnableDifferences() : false; }
    public boolean isGlossaryEnabled() {   return LucidPlayerConfig.enableGlossary() ? getSelectedKey().getEnableGlossary() : false; }
    public boolean isHistoryEnabled() {    return LucidPlayerConfig.enableHistory() ? getSelectedKey().getEnableHistory() : false; }
    public boolean isHowtoEnabled() {      return LucidPlayerConfig.enableHowto() ? getSelectedKey().getEnableHowto() : false; }
    public boolean isShareFactsheetEnabled() { return LucidPlayerConfig.enableShareFactsheet(); }
    public boolean isReportingEnabled() {  return LucidPlayerConfig.enableReporting() ? getSelectedKey().getEnableReporting() : false; }
    public boolean isTermsEnabled() {      return LucidPlayerConfig.enableTerms() ? getSelectedKey().getEnableTerms() : false; }
    public boolean isTutorialEnabled() {   return LucidPlayerConfig.enableTutorial() ? getSelectedKey().getEnableTutorial() : false; }

    /**
     * The welcome message shows only when the resource enables it and the user has not hidden it
     * in Prefs.
     */
    public boolean showWelcomeMessage() {  return LucidPlayerConfig.showWelcomeMessage() && !Prefs.instance().getHideWelcomeMessage(); }

    /**
     * Read the selected key from the preferences
     */
    private Key readSelectedKey()  {
        final SharedPreferences settings = getLucidPreferences();
        // Defaults to id 1 when nothing has been saved yet, such as on first launch.
        final int keyId = settings.getInt(PREFS_SELECTED_KEY, 1);

        return keys.getKey(keyId);
    }

    /**
     * Persist the key
     */
    private void saveSelectedKey(Key key) {
        final SharedPreferences settings = getLucidPreferences();
        final SharedPreferences.Editor editor = settings.edit();

        // commit writes the preference synchronously on the calling thread.
        editor.putInt(PREFS_SELECTED_KEY, key.getId());
        editor.commit();
    }

    /**
     * Get shared preferences
     */
    private SharedPreferences getLucidPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Load keys from assets
     */
    private Keys loadKeysFromAssets() {
        L.d(LOG_TAG, "loadKeysFromAssets, entered");
        Keys result;
        InputStream is = null;

        try {
            is = getAssets().open("keys.xml");
            final KeysParser keysParser = new SaxKeysParser();

            // Parses the asset stream with the SAX-based KeysParser into the Keys model.
            result = keysParser.parseKeys(is);
        } catch (IOException ioe) {
            // A read failure is logged and turned into null keys, which checkKeys then reports on
            // first use.
            L.e(LOG_TAG, "exception parsing keys: " + ioe.getMessage(), ioe);

            result = null;
        } finally {
            // Closing in finally releases the asset stream whether parsing succeeded or failed.
            IOUtils.closeQuietly(is);
        }

        return result;
    }
}
