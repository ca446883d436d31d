package com.belbeza.lucid.mobile.app.listener;

/**
 * Told when a list filter has been applied.
 */
public interface SearchListener {

    void searchResults(boolean filtered);

}
