/*
 * Exercises the main key screen against the sample key that startMain opens. It covers browsing
 * and selecting on the features page, numeric values, the selections and remaining-entities pages,
 * search filtering, find best, restart, exit and the drawer. The field main belongs to the current
 * test and must be set before any helper reads it. Helpers find rows by feature id rather than by
 * position and call AppHost.settle after each click, so the key and adapters are up to date before
 * assertions. Ids and counts are those the sample key shows: six entities in all, with features 1
 * and 4 at the top.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.utils.NumericInputUtils;
import com.belbeza.mobile.ecosites.AppHost;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends ScreenTestBase {

    /**
     * Set by startMain, or by recreate, at the start of each test; helpers dereference it, so
     * calling one earlier throws NullPointerException.
     */
    private MainActivity main;

    /**
     * Looked up on every call rather than cached, so it still finds the list after main is
     * replaced by recreate.
     */
    private ExpandableListView featureList() {
        return fragment(main, FeaturesAvailableFragment.class).getListView();
    }

    /**
     * The feature ids of the rows shown on the features page.
     */
    private List<Long> featureRows() {
        // Reads group rows only, so expanded children are not included; at the top of the sample
        // key this gives [1, 4].
        ExpandableListAdapter adapter = featureList().getExpandableListAdapter();
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            ids.add(adapter.getGroupId(i));
        }
        return ids;
    }

    /**
     * Finds the group whose id matches and clicks it at its flat position, which shifts with any
     * expanded groups above it; throws AssertionError if no row has that id.
     */
    private void clickGroup(ExpandableListView list, long featureId) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (list.getExpandableListAdapter().getGroupId(i) == featureId) {
                // The view argument is null; the list's click listener receives the feature id as
                // the row id.
                list.performItemClick(null, list.getFlatListPosition(
                        ExpandableListView.getPackedPositionForGroup(i)), featureId);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no row for feature " + featureId);
    }

    /**
     * Expands the group first, because children of a collapsed group have no flat position to
     * click; the id passed for the child is 0.
     */
    private void clickChild(ExpandableListView list, long featureId, int child) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (list.getExpandableListAdapter().getGroupId(i) == featureId) {
                list.expandGroup(i);
                list.performItemClick(null, list.getFlatListPosition(
                        ExpandableListView.getPackedPositionForChild(i, child)), 0);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no row for feature " + featureId);
    }

    private PlayerKey key() {
        return main.getPlayerKey();
    }

    @Test
    public void theKeyOpensOnTheFeaturesPage() {
        main = startMain();
        assertEquals(MainActivity.PAGE_FEATURES, main.getPageIndex());
        assertEquals(java.util.Arrays.asList(1L, 4L), featureRows());
    }

    @Test
    public void browsingIntoAFeatureGroupAndBackOut() {
        main = startMain();
        // Clicking group 1 enters it, so the rows become 1, 2 and 3; clicking it again goes back
        // out to the top.
        clickGroup(featureList(), 1);
        assertEquals(java.util.Arrays.asList(1L, 2L, 3L), featureRows());

        clickGroup(featureList(), 1);
        assertEquals(java.util.Arrays.asList(1L, 4L), featureRows());

        clickGroup(featureList(), 1);
        // Back from inside a group returns to the top level; at the top level, back asks to exit
        // instead (see restartAndExitAskFirst).
        main.onBackPressed();
        AppHost.settle();
        assertEquals(java.util.Arrays.asList(1L, 4L), featureRows());
    }

    @Test
    public void selectingAndUnselectingAStateUpdatesTheEntities() {
        main = startMain();
        // The third state of feature 4 is state id 6 in the sample key, and selecting it cuts the
        // remaining entities from 6 to 2.
        clickChild(featureList(), 4, 2);
        assertTrue(key().isStateSelected(6));
        assertEquals(2, key().getEntitiesRemainingCount());

        clickChild(featureList(), 4, 2);
        assertFalse(key().isStateSelected(6));
        // Clicking the same row again unselects it and all six entities remain.
        assertEquals(6, key().getEntitiesRemainingCount());
    }

    /**
     * The snackbar's visible texts, its message and any action, one per line.
     */
    private String snackbarText() {
        return texts(com.belbeza.lucid.mobile.app.helpers.SnackbarHelper.getSnackbar().getView());
    }

    @Test
    public void selectingAStateShowsTheDiscardedMessageAndCounts() {
        main = startMain();
        clickChild(featureList(), 4, 2);
        // The text is passed as the failure message so a mismatch shows what was displayed; 6
        // entities minus 2 remaining gives 4 discarded.
        assertTrue(snackbarText(), snackbarText().contains("4 entities discarded, 2 remaining"));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer row 2 is the entities page, and its count follows the selection.
        assertTrue(texts(drawer.getAdapter().getView(2, null, drawer)).contains("2"));
    }

    @Test
    public void unselectingAStateWithSelectedDependantsAsksThenClearsThem() {
        main = startMain();
        clickGroup(featureList(), 1);
        clickChild(featureList(), 2, 0);
        clickGroup(featureList(), 1);
        // Feature 5 is listed at the top only after state 1 of feature 2 has been selected.
        assertTrue(featureRows().contains(5L));
        clickChild(featureList(), 5, 0);
        assertTrue(key().isStateSelected(7));

        clickGroup(featureList(), 1);
        // Unselecting state 1 while its dependant state 7 is selected asks first instead of
        // acting.
        clickChild(featureList(), 2, 0);
        Dialog confirm = latestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(
                main.getString(R.string.confirm_unselect_deps_message)));
        // Confirming clears the state and its dependant, restoring all six entities.
        clickButton(confirm, DialogInterface.BUTTON_POSITIVE);
        assertFalse(key().isStateSelected(7));
        assertFalse(key().isStateSelected(1));
        assertEquals(6, key().getEntitiesRemainingCount());
    }

    @Test
    public void theSelectionsPageAlsoAsksBeforeClearingDependants() {
        main = startMain();
        // Selected straight on the key, state 1 before its dependant 7, so only the selections
        // page's own handling is under test.
        key().selectState(1);
        key().selectState(7);
        main.setPageIndex(MainActivity.PAGE_SELECTIONS);
        AppHost.settle();
        // The chosen list asks the same dependant question, and confirming leaves no state
        // selected at all.
        clickChild(fragment(main, FeaturesChosenFragment.class).getListView(), 2, 0);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(key().getSelectedStateIdSet().isEmpty());
    }

    /**
     * Types into and confirms whatever dialog was shown last, so the numeric input dialog must be
     * the latest one.
     */
    private void enterValue(String value) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.numeric_input)).setText(value);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aNumericValueIsEnteredChangedAndCleared() {
        main = startMain();
        clickGroup(featureList(), 1);
        clickChild(featureList(), 3, 0);
        // Feature 3 takes a number, and its dialog states the allowed range.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Enter a value from 4 to 22 cm"));
        // The value goes in after a rotation too.
        main = recreate(main);
        // After recreate, main is the new instance, and the value is entered into the dialog
        // showing at that point.
        enterValue("11");
        // The value is kept as typed, "11", not reformatted.
        assertEquals("11", key().getFeatureInput(3).toString());
        assertEquals(4, key().getEntitiesRemainingCount());

        // Reopening the dialog pre-fills it with the current value.
        clickChild(featureList(), 3, 0);
        assertEquals("11", ((EditText) latestDialog().findViewById(R.id.numeric_input)).getText().toString());
        // Changing 11 to 6.5 narrows the remaining entities from 4 to 3.
        enterValue("6.5");
        assertEquals(3, key().getEntitiesRemainingCount());

        clickChild(featureList(), 3, 0);
        // Empty input clears the feature rather than raising an error, so all six entities remain.
        enterValue("");
        assertFalse(key().isFeatureSelected(3));
        assertEquals(6, key().getEntitiesRemainingCount());
    }

    @Test
    public void aLongPressOnAFeatureOpensItsMenuWhichClearsTheValue() {
        main = startMain();
        clickGroup(featureList(), 1);
        // The value is set on the key directly, so only the long-press menu is tested.
        key().selectFeature(3, NumericInputUtils.parseInput("11"));
        ExpandableListView list = featureList();
        // With group 1 entered, the rows are features 1, 2 and 3, so child 2 is feature 3's row.
        View row = list.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // A down event 10 px inside the row with no up event; holding it for a second of looper
        // time passes the long-press timeout.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                row.getLeft() + 10, row.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The menu is a popup window whose texts are its title and then one line per item.
        View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Features available\nClear value\n", texts(menu));
        ListView items = find(menu, ListView.class);
        // The last item is "Clear value".
        shadowOf(items).performItemClick(items.getCount() - 1);
        AppHost.settle();
        assertFalse(key().isFeatureSelected(3));
    }

    @Test
    public void invalidNumericInputGetsTheErrorDialog() {
        main = startMain();
        clickGroup(featureList(), 1);
        clickChild(featureList(), 3, 0);
        // A lone "." is not a number, so the error dialog appears and the feature stays
        // unselected.
        enterValue(".");
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(
                main.getString(R.string.error_invalid_numeric_input)));
        assertFalse(key().isFeatureSelected(3));
    }

    @Test
    public void theSelectionsPageListsTheChosenFeaturesAndEditsThem() {
        main = startMain();
        // One state of feature 4 and a value of 11 for feature 3 give two groups on the selections
        // page.
        clickChild(featureList(), 4, 0);
        clickGroup(featureList(), 1);
        clickChild(featureList(), 3, 0);
        enterValue("11");
        main.setPageIndex(MainActivity.PAGE_SELECTIONS);
        AppHost.settle();

        ExpandableListView chosen = fragment(main, FeaturesChosenFragment.class).getListView();
        assertEquals(2, chosen.getExpandableListAdapter().getGroupCount());
        // Clicking a chosen state on this page unselects it, here state 4.
        clickChild(chosen, 4, 0);
        assertFalse(key().isStateSelected(4));
        // With that state gone, group 0 is feature 3, and its child shows the value with its unit.
        assertTrue(texts(chosen.getExpandableListAdapter().getChildView(0, 0, true, null, chosen)).contains("11 cm"));
    }

    private ListView entityList() {
        return fragment(main, EntitiesRemainingFragment.class).getListView();
    }

    @Test
    @Config(qualifiers = "w640dp")
    public void theRemainingEntitiesAreListedWithTheirGroupsAndFiltered() {
        main = startMain();
        clickChild(featureList(), 4, 2);
        main.setPageIndex(MainActivity.PAGE_ENTITIES);
        AppHost.settle();
        ListAdapter adapter = entityList().getAdapter();
        // Three rows although the key counts two remaining entities, so the adapter also holds
        // rows other than entities, such as group rows.
        assertEquals(3, adapter.getCount());
        assertEquals(1, adapter.getItemId(0));
        // Names are in italics but for the separators, such as "var.".
        Spanned name = (Spanned) ((TextView) adapter.getView(2, null, entityList())
                .findViewById(R.id.name)).getText();
        // Each italic run is appended with a trailing space, so spans over "Pinus", "epsilon" and
        // "minor" give the expected string.
        StringBuilder italic = new StringBuilder();
        for (StyleSpan span : name.getSpans(0, name.length(), StyleSpan.class)) {
            italic.append(name.subSequence(name.getSpanStart(span), name.getSpanEnd(span))).append(' ');
        }
        assertEquals("Pinus epsilon minor ", italic.toString());
        // A row tinted with its group's colour loses it when it shows an entity of no group.
        View row = adapter.getView(1, null, entityList());
        assertNotNull(row.findViewById(R.id.row_layout).getBackground().getColorFilter());
        // Reusing the tinted row as the convert view for row 2 checks that the adapter removes the
        // filter, not only that it adds one.
        adapter.getView(2, row, entityList());
        assertNull(row.findViewById(R.id.row_layout).getBackground().getColorFilter());

        click(main.findViewById(R.id.action_search));
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // Submits the query (second argument true); the same adapter instance is filtered in place
        // down to entity 6.
        search.setQuery("needle", true);
        AppHost.settle();
        assertEquals(1, adapter.getCount());
        assertEquals(6, adapter.getItemId(0));
        View filterBar = main.findViewById(R.id.filter_view);
        assertEquals(View.VISIBLE, filterBar.getVisibility());
        assertTrue(texts(filterBar).contains("needle"));

        // Tapping the filter bar clears the search, hides the bar and brings back all three rows.
        click(filterBar);
        assertEquals(View.GONE, filterBar.getVisibility());
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void theEmptyEntityListShowsItsText() {
        main = startMain();
        // Together, states 2 and 5 leave no entity, so the list's empty view is shown.
        key().selectState(2);
        key().selectState(5);
        main.setPageIndex(MainActivity.PAGE_ENTITIES);
        AppHost.settle();
        assertEquals(0, entityList().getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.empty).getVisibility());
    }

    /**
     * Depth-first search that checks the root first and returns the first match; unlike texts, it
     * does not skip hidden views, and it returns null if nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void findBestExplainsItselfThenCyclesThroughTheBestFeatures() {
        main = startMain();
        clickChild(featureList(), 4, 2);
        // Find best first shows its explanation; confirming it switches the page into group 1 and
        // names the best feature in the snackbar.
        shadowOf(main).clickMenuItem(R.id.action_find_best);
        AppHost.settle();
        Dialog explanation = latestDialog();
        assertTrue(texts(explanation.getWindow().getDecorView()).contains(
                main.getString(R.string.confirm_find_best_message)));
        clickButton(explanation, DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.util.Arrays.asList(1L, 2L, 3L), featureRows());
        assertTrue(snackbarText().startsWith("Best feature: Leaf"));

        // The explanation appears again, and a second run names a different feature, so repeated
        // runs move through the best features.
        String first = snackbarText();
        shadowOf(main).clickMenuItem(R.id.action_find_best);
        AppHost.settle();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.equals(snackbarText()));
    }

    @Test
    public void findBestSaysWhenNoFeatureIsLeft() {
        main = startMain();
        clickChild(featureList(), 4, 1);
        // With the explanation turned off, find best runs at once, so the latest dialog is its
        // error for having no features.
        Prefs.instance().setHideFindBestMessage(true);
        shadowOf(main).clickMenuItem(R.id.action_find_best);
        AppHost.settle();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(
                main.getString(R.string.find_best_error_no_features)));
    }

    @Test
    public void restartAndExitAskFirst() {
        main = startMain();
        clickChild(featureList(), 4, 2);
        // Restart asks first; confirming clears the selection and the snackbar reports all six
        // remaining.
        shadowOf(main).clickMenuItem(R.id.action_restart);
        AppHost.settle();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, key().getEntitiesRemainingCount());
        assertTrue(snackbarText().contains("6 entities remaining"));

        // At the top level, back asks to exit, and confirming finishes the activity.
        main.onBackPressed();
        AppHost.settle();
        Dialog exit = latestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains(main.getString(R.string.confirm_exit_key_message)));
        clickButton(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theDrawerShowsPagesWithCountsAndRunsActions() {
        main = startMain();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Each drawer row shows a page title and a count on separate lines.
        assertEquals("Features available\n4\n", texts(drawer.getAdapter().getView(0, null, drawer)));
        shadowOf(drawer).performItemClick(2);
        AppHost.settle();
        assertEquals(MainActivity.PAGE_ENTITIES, main.getPageIndex());

        // Action rows are found by name; tutorial launches by action with the file name as an
        // extra, and reports launches by action alone.
        clickDrawer(main, "tutorial");
        Intent tutorial = nextStarted();
        assertEquals(main.getString(R.string.tutorial_action_name), tutorial.getAction());
        assertEquals(main.getString(R.string.tutorial_filename), tutorial.getStringExtra("_filename"));
        clickDrawer(main, "reports");
        assertEquals(main.getString(R.string.report_list_action_name), nextStarted().getAction());
    }
}
