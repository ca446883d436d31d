package com.belbeza.lucid.mobile.app.listener;

/**
 * Told when a feature row is chosen.
 */
public interface FeatureSelectionListener {

    void onFeatureSelected(int featureId);

}
