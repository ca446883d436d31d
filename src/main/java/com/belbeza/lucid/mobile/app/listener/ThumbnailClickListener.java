package com.belbeza.lucid.mobile.app.listener;

/**
 * Told when an item's thumbnail is tapped.
 */
public interface ThumbnailClickListener {

    void onThumbnailClicked(byte itemType, int itemId);

}
