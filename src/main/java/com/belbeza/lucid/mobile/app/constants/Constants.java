/*
 * Gathers shared asset, charset, dialog-id, list-type and pager-mode constants; extending Extras
 * and Intents lets one implementing class reach all of them.
 */
package com.belbeza.lucid.mobile.app.constants;

public interface Constants extends Extras, Intents {

    String ASSETS_URL_PREFIX = "file:///android_asset/";
    String ACTION_URL_PREFIX = "action:";
    String CHARSET_UTF8 = "utf-8";
    String EMPTY = "";
    String MIME_TEXT_HTML = "text/html";

    int DIALOG_BACK_PRESSED = 1;
    int DIALOG_RESTART_KEY = 2;
    int DIALOG_UNSELECT_DEPS = 3;

    boolean USE_GLIDE = true;

    byte LIST_FEATURES_AVAILABLE = 0;
    byte LIST_FEATURES_CHOSEN = 1;

    int ENTITY_PAGER_REMAINING = 0;
    int ENTITY_PAGER_ALL = 1;
}
