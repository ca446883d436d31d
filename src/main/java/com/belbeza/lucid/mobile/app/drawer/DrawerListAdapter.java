/*
 * Holds the drawer rows in a list and lets each DrawerItem build its own view. It translates each
 * item's drawer view type into the adapter's compact type index, so ListView can recycle rows of
 * the same kind.
 */
package com.belbeza.lucid.mobile.app.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the navigation drawer, in the order they are added.
 */
public class DrawerListAdapter extends BaseAdapter {

    /**
     * The drawer view types, in the order of the adapter's own view types.
     */
    private static final int[] VIEW_TYPES = {2, 3, 4};

    private final LayoutInflater inflater;
    private final List<DrawerItem> items = new ArrayList<DrawerItem>();

    public DrawerListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each add refreshes the list at once, so adding many rows redraws many times.
     */
    public void add(DrawerItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter needs types in 0 to getViewTypeCount()-1. A divider (type 3) is found at
        // index 1 and returns 1.
        int viewType = items.get(position).getViewType();
        for (int i = 0; i < VIEW_TYPES.length; i++) {
            if (VIEW_TYPES[i] == viewType) {
                return i;
            }
        }
        // A type missing from the table is not recycled; ListView then passes no convertView for
        // that row.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes ListView ask isEnabled for each row, so dividers can be skipped.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(inflater, convertView, parent);
    }
}
