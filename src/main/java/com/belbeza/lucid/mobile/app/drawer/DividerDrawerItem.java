/*
 * A divider row with a fixed layout that the user cannot select.
 */
package com.belbeza.lucid.mobile.app.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbeza.lucid.mobile.R;

/**
 * A line between groups of drawer rows.
 */
public class DividerDrawerItem extends DrawerItem {

    @Override
    public int getViewType() {
        // Must match the 3 in DrawerListAdapter.VIEW_TYPES.
        return 3;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : inflater.inflate(R.layout.drawer_divider_row, parent, false);
    }

    @Override
    public boolean isEnabled() {
        // With areAllItemsEnabled false in the adapter, this keeps dividers from being clicked or
        // highlighted.
        return false;
    }
}
