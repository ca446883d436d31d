/*
 * A drawer row that names an action and shows it as a title with an icon to its left. It inflates
 * its layout only when no recycled row is given.
 */
package com.belbeza.lucid.mobile.app.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;

/**
 * A drawer row that runs an action, known by its name, shown with an icon and a title.
 */
public class ActionDrawerItem extends DrawerItem {

    private final String name;
    private final int iconResId;
    private final int titleResId;

    public ActionDrawerItem(String name, int iconResId, int titleResId) {
        this.name = name;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }

    /**
     * The name is how the drawer's click handling tells one action row from another.
     */
    public String getName() {
        return name;
    }

    @Override
    public int getViewType() {
        // Must match the 4 in DrawerListAdapter.VIEW_TYPES; otherwise the row is not recycled.
        return 4;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.drawer_action_row, parent, false);
        TextView title = (TextView) view.findViewById(R.id.drawer_title);
        title.setText(titleResId);
        // The icon is drawn at its own size to the left of the title; zeros mean no top, right or
        // bottom drawables.
        title.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        return view;
    }
}
