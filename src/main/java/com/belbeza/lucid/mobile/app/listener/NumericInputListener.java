package com.belbeza.lucid.mobile.app.listener;

/**
 * Told when a value has been entered for a numeric feature.
 */
public interface NumericInputListener {

    void onNumericInput(int featureId, String input);

}
