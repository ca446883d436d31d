package com.belbeza.lucid.mobile.app.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of the navigation drawer. View type 2 is a page row, 3 a divider and 4 an action row.
 */
public abstract class DrawerItem {

    public abstract int getViewType();

    /**
     * The row's view, reusing convertView, which is null or a row of the same view type.
     */
    public abstract View getView(LayoutInflater inflater, View convertView, ViewGroup parent);

    public boolean isEnabled() {
        return true;
    }
}
