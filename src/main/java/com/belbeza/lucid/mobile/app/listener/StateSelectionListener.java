package com.belbeza.lucid.mobile.app.listener;

/**
 * Told when a state is checked or unchecked.
 */
public interface StateSelectionListener {

    void onStateSelected(int stateId, boolean selected);

}
