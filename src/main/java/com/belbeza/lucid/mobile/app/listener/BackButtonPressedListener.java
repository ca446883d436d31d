package com.belbeza.lucid.mobile.app.listener;

/**
 * Implemented by fragments that handle Back themselves.
 */
public interface BackButtonPressedListener {

    /**
     * @return true if the press was consumed.
     */
    boolean onBackButtonPressed();

}
