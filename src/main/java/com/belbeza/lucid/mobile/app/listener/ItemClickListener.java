package com.belbeza.lucid.mobile.app.listener;

/**
 * Told when an item's page is asked for (item type 1 feature, 2 state).
 */
public interface ItemClickListener {

    void onItemClicked(byte itemType, int itemId);

}
