/*
 * Lets the user tick two or more of the entities the key still has remaining, then opens
 * DifferencesActivity for them. onCreate loads the entities once into mEntities and shows their
 * display names in a multiple-choice list in the same order. It also wires the list and the
 * Compare button. getCheckedEntityIds maps ticked list positions back to entity ids through
 * mEntities. doCompare asks the player key for the features that differ among those ids and passes
 * both id lists and the title on. When started with the help flag, a help dialog may be shown
 * once.
 */
package com.belbeza.lucid.mobile.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Differences, first step: the remaining entities to pick from. Compare finds the features that
 * separate the picked entities and shows them in DifferencesActivity.
 */
public class DifferencesListActivity extends LucidActivity implements Constants {

    private final String LOG_TAG = DifferencesListActivity.class.getSimpleName();

    private ListView mListView;
    private Button mCompareButton;
    /**
     * Same order as the adapter's names, so a list position indexes its entity directly;
     * getCheckedEntityIds depends on this.
     */
    private List<Entity> mEntities;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.differences_list);

        // The title falls back to the differences string when the extra is missing or empty, and
        // doCompare passes it on to the next screen.
        mTitle = getIntent().getStringExtra("_title");
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.differences);
        }

        mEntities = getEntities();
        List<String> names = new ArrayList<String>();
        for (Entity entity : mEntities) {
            names.add(NameUtils.getEntityDisplayName(entity));
        }

        mListView = (ListView) findViewById(android.R.id.list);
        // Multiple-choice mode makes the list keep the ticked positions that getCheckedEntityIds
        // reads.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compare needs at least two picked entities: one ticked row gives a set of size 1
                // and keeps the button disabled.
                mCompareButton.setEnabled(getCheckedEntityIds().size() > 1);
            }
        });

        mCompareButton = (Button) findViewById(R.id.compare_button);
        // Nothing is ticked yet, so Compare starts disabled.
        mCompareButton.setEnabled(false);
        mCompareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCompare();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mTitle);

        if (getIntent().getBooleanExtra("_help_on_start", false)) {
            // The flag is removed so a later read of this intent does not show the dialog again.
            getIntent().removeExtra("_help_on_start");
            // The dialog is shown only if the key's config allows it and the user has not chosen
            // to hide it.
            if (LucidPlayerConfig.showDifferencesMessage()
                    && !Prefs.instance().getHideDifferencesMessage()) {
                doShowHelpMessage();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen and returns to whatever started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the text and title by resource name. The hide choice is saved only when OK is
     * pressed; closing the dialog any other way leaves the preference as it was.
     */
    private void doShowHelpMessage() {
        final View view = View.inflate(this, R.layout.dialog_prompt_user, null);
        TextView textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText(ResourceUtils.getString("confirm_differences_message"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceUtils.getString("title_differences"));
        builder.setView(view);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.check_box);
                Prefs.instance().setHideDifferncesMessage(checkbox.isChecked());
            }
        });
        builder.create().show();
    }

    private void doCompare() {
        // The ids go into ArrayLists because intent extras take lists. A HashSet has no set order,
        // so the entity order passed on is arbitrary.
        Set<Integer> entityIds = getCheckedEntityIds();
        L.d(LOG_TAG, "doCompare, entityIds: " + entityIds);

        Intent intent = new Intent(this, DifferencesActivity.class);
        intent.putExtra("_title", mTitle);
        intent.putIntegerArrayListExtra("_entities", new ArrayList<Integer>(entityIds));
        intent.putIntegerArrayListExtra("_features",
                new ArrayList<Integer>(getPlayerKey().differences(entityIds)));
        startActivity(intent);
    }

    private Set<Integer> getCheckedEntityIds() {
        Set<Integer> entityIds = new HashSet<Integer>();
        // The sparse array can hold false entries for rows that were ticked and then unticked,
        // hence the valueAt test: ticking and unticking row 0 leaves key 0 mapped to false.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                entityIds.add(mEntities.get(checked.keyAt(i)).getId());
            }
        }
        return entityIds;
    }

    /**
     * The remaining entities, without grouping entities.
     */
    private List<Entity> getEntities() {
        // On a database error the list is empty, so the screen shows no rows and Compare stays
        // disabled.
        try {
            return getHelper().getEntityDao().getEntities(getPlayerKey().getEntitiesRemainingIdSet(),
                    (byte) 0);
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
            return new ArrayList<Entity>();
        }
    }
}
