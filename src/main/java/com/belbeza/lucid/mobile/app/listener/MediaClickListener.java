package com.belbeza.lucid.mobile.app.listener;

/**
 * Told when an item's media icon is tapped.
 */
public interface MediaClickListener {

    void onMediaClicked(byte mediaType, byte itemType, int itemId);

}
