/*
 * Request and result codes plus intent extra names; REQUEST_FEATURE and RESULT_FEATURE share 10,
 * and the settings pair shares 100.
 */
package com.belbeza.lucid.mobile.app.constants;

public interface Intents {

    int REQUEST_FEATURE = 10;
    int REQUEST_HISTORY = 20;
    int REQUEST_SETTINGS = 100;
    int RESULT_FEATURE = 10;
    int RESULT_SETTINGS = 100;

    String INTENTS_INIT_ON_START = "_init_on_start";
    String INTENTS_ON_START = "_on_start";
    String INTENTS_HELP_ON_START = "_help_on_start";
    String INTENTS_WELCOME_ON_START = "_welcome_on_start";
}
