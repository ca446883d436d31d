package com.belbeza.lucid.mobile.core.utils;

/**
 * Assist with numeric scoring etc for the key.
 */
public class NumericScoreUtils {

    /**
     * This class holds only this log tag.
     */
    private static final String LOG_TAG = NumericScoreUtils.class.getSimpleName();
}
