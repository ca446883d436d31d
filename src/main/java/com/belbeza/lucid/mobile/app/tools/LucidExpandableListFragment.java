package com.belbeza.lucid.mobile.app.tools;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.PlayerKey;

/**
 * Base class for fragments showing an expandable list, the view with id android.R.id.list of the
 * subclass's layout. Group and child clicks and group long presses reach the hooks below; a long
 * press that is not consumed opens the context menu, when one is registered.
 */
public abstract class LucidExpandableListFragment extends Fragment {

    public ExpandableListView getListView() {
        return (ExpandableListView) getView().findViewById(android.R.id.list);
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        final ExpandableListView listView = getListView();
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int gpos, long id) {
                return onGroupItemClick(parent, view, gpos, id);
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int gpos, int cpos,
                                        long id) {
                return onChildItemClick(parent, view, gpos, cpos, id);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                long packedPosition = listView.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packedPosition)
                        == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    return onGroupLongItemClick(listView, view,
                            ExpandableListView.getPackedPositionGroup(packedPosition), id);
                }
                return false;
            }
        });
    }

    /**
     * A group row was clicked; true when handled, false to expand or collapse it.
     */
    public boolean onGroupItemClick(ExpandableListView parent, View view, int gpos, long id) {
        return false;
    }

    /**
     * A child row was clicked; true when handled.
     */
    public boolean onChildItemClick(ExpandableListView parent, View view, int gpos, int cpos,
                                    long id) {
        return false;
    }

    /**
     * A group row was long pressed; true when handled, false to open the context menu.
     */
    public boolean onGroupLongItemClick(ExpandableListView parent, View view, int gpos, long id) {
        return false;
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    public LucidActivity getLucidActivity() {
        return (LucidActivity) getActivity();
    }

    /**
     * Get the playerKey instance.
     *
     * @return {@link PlayerKey} in use by this instance of the application.
     */
    public PlayerKey getPlayerKey() {
        return getLucidActivity().getPlayerKey();
    }

    /**
     * Get the database helper for accessing the key database.
     *
     * @return database helper instance.
     */
    protected DatabaseHelper getHelper() {
        return LucidPlayer.getInstance().getDatabaseHelper(getActivity());
    }
}
