package com.belbeza.lucid.mobile.app.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;

/**
 * A drawer row that opens a page of the main screen, with the page's name and count; both are
 * read each time the row is shown, so a subclass can give current values.
 */
public class ViewDrawerItem extends DrawerItem {

    private final int viewIndex;
    private final String name;
    private final String count;

    public ViewDrawerItem(int viewIndex, String name, String count) {
        this.viewIndex = viewIndex;
        this.name = name;
        this.count = count;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.drawer_view_row, parent, false);
        ((TextView) view.findViewById(R.id.drawer_name)).setText(getName());
        ((TextView) view.findViewById(R.id.drawer_count)).setText(getCount());
        return view;
    }
}
