package com.belbeza.mobile.ecosites;

import com.belbeza.lucid.mobile.app.constants.Constants;

/**
 * Key names for PrefsHelper. PREFS_NAME names the prefs file and PREF_ACCEPTED_TERMS the boolean
 * inside it.
 */
public interface AppConstants extends Constants {

    /**
     * Name of settings / shared prefs file
     */
    String PREFS_NAME = "_ecosites_prefs";
    /**
     * Has the user accepted the terms?
     */
    String PREF_ACCEPTED_TERMS = "_accepted_terms";
}
