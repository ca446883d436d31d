/*
 * Runs the identification engine on the key whose id is R.integer.main_key_id, through the
 * LucidPlayer singleton, as the app does. Each test selects states or numeric values on PlayerKey
 * and checks the remaining entity ids and available feature ids. Ids 1 to 6 refer to the shipped
 * sample data, and the inline comments name the scores behind each expectation. Tests that change
 * key settings call initKey again before selecting anew. A listener records discard and restore
 * events as "key=value", and after each test it is unregistered and the key's database helper is
 * closed.
 */
package com.belbeza.lucid.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.database.DatabaseManager;
import com.belbeza.lucid.mobile.app.model.Key;
import com.belbeza.lucid.mobile.app.tasks.UnselectDependenciesTask;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.history.History;
import com.belbeza.lucid.mobile.core.utils.HistoryUtils;
import com.belbeza.lucid.mobile.core.utils.NumericInputUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The engine on the shipped sample key, driven through LucidPlayer as the app drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerKeyTest {

    private LucidPlayer player;
    private Key key;
    private PlayerKey playerKey;
    /**
     * Event log in firing order, so a test can check both the kind and the value of each event.
     */
    private final List<String> events = new ArrayList<String>();
    private final AppEventManager.AppEventListener listener = new AppEventManager.AppEventListener() {
        @Override
        public void onEvent(String eventKey, AppEvent e) {
            events.add(eventKey + "=" + e.getValue());
        }
    };

    @Before
    public void openKey() {
        player = LucidPlayer.getInstance();
        key = player.getKeyById(player.getResources().getInteger(R.integer.main_key_id));
        player.initKey(key);
        playerKey = player.getPlayerKey();
        // Only discard and restore events are recorded, so the log in a test reflects just those.
        AppEventManager.instance().registerListener(AppEvent.ENTITIES_DISCARDED, listener);
        AppEventManager.instance().registerListener(AppEvent.ENTITIES_RESTORED, listener);
    }

    @After
    public void closeKey() {
        // The event manager is a shared instance, so a listener left registered would keep
        // collecting events into an old test's list.
        AppEventManager.instance().unregisterListener(listener);
        // Closed by key name so the next test's initKey opens the database again.
        DatabaseManager.closeHelper(key.getName());
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<Integer>(Arrays.asList(ids));
    }

    @Test
    public void openingTheKeyInstallsItsDatabaseAndHidesDependentAndScopedFeatures() {
        assertEquals(1, player.getKeyCount());
        assertEquals("ecosites", key.getName());
        assertEquals("ecosites/text/about.html", key.getAboutPath());
        assertNull(key.getHowToPath());
        assertTrue(key.getEnableHistory());
        assertTrue(player.getDatabasePath("ecosites").isFile());
        assertTrue(playerKey.isInit());

        // All six entities remain at the start, but features 5 and 6 are not offered yet.
        assertEquals(ids(1, 2, 3, 4, 5, 6), playerKey.getEntitiesRemainingIdSet());
        // 5 waits for 'lobed' (a positive dependency), 6 is out of scope for most entities.
        assertEquals(ids(1, 2, 3, 4), playerKey.getFeaturesAvailableIdSet());
    }

    @Test
    public void selectingAndUnselectingAStateDiscardsAndRestoresEntities() {
        // State 1 belongs to feature 2. It discards entities 1, 5 and 6 and makes the dependent
        // feature 5 available.
        playerKey.selectState(1);
        // Acer alpha and beta score 'lobed' common, Quercus gamma rare.
        assertEquals(ids(2, 3, 4), playerKey.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3, 4, 5), playerKey.getFeaturesAvailableIdSet());
        assertTrue(playerKey.isFeatureSelected(2));

        playerKey.unselectState(1);
        assertEquals(6, playerKey.getEntitiesRemainingCount());
        assertFalse(playerKey.isFeatureSelected(2));
        assertEquals(ids(1, 2, 3, 4), playerKey.getFeaturesAvailableIdSet());
        // Each event's value is the number of entities affected: three discarded, then the same
        // three restored.
        assertEquals(Arrays.asList("entities_discarded=3", "entities_restored=3"), events);
    }

    @Test
    public void uncertainAndMisinterpretedScoresFollowTheKeySettings() {
        // 'oval': Acer beta uncertain, Quercus gamma common by misinterpretation, Betula common.
        playerKey.selectState(3);
        // With default settings, the uncertain entity 3 and the misinterpreted entity 4 both stay.
        assertEquals(ids(3, 4, 5), playerKey.getEntitiesRemainingIdSet());

        key.setAllowMisints(false);
        player.initKey(key);
        playerKey.selectState(3);
        // Disallowing misinterpretations drops entity 4.
        assertEquals(ids(3, 5), playerKey.getEntitiesRemainingIdSet());

        key.setAllowMisints(true);
        key.setRetainUncerts(false);
        player.initKey(key);
        playerKey.selectState(3);
        // Keeping misinterpretations but not uncertain scores drops entity 3 instead.
        assertEquals(ids(4, 5), playerKey.getEntitiesRemainingIdSet());
    }

    @Test
    public void numericValuesKeepTheEntitiesWhoseRangesTheyMatch() {
        // Feature 3 is numeric. The parsed input is kept and later shown again in its original
        // text.
        playerKey.selectFeature(3, NumericInputUtils.parseInput("11"));
        // Acer beta normal, alpha and Quercus outside, Pinus uncertain; Betula misses.
        assertEquals(ids(2, 3, 4, 6), playerKey.getEntitiesRemainingIdSet());
        assertEquals("11", playerKey.getFeatureInput(3).toString());

        playerKey.selectFeature(3, NumericInputUtils.parseInput("<9"));
        // "<9" keeps Betula (5) and the uncertain Pinus (6).
        assertEquals(ids(5, 6), playerKey.getEntitiesRemainingIdSet());

        playerKey.selectFeature(3, NumericInputUtils.parseInput(">=12"));
        // ">=12" keeps Quercus (4) and Pinus (6).
        assertEquals(ids(4, 6), playerKey.getEntitiesRemainingIdSet());

        playerKey.unselectFeature(3);
        assertEquals(6, playerKey.getEntitiesRemainingCount());
        // Unselecting a numeric feature clears its stored input as well as restoring the entities.
        assertNull(playerKey.getFeatureInput(3));
    }

    @Test
    public void aRangeMatchesWhenItOverlapsTheNormalRange() {
        playerKey.selectFeature(3, NumericInputUtils.parseInput("0-1"));
        // "0-1" overlaps no range, so only Pinus stays, because its score is uncertain.
        assertEquals(ids(6), playerKey.getEntitiesRemainingIdSet());

        playerKey.selectFeature(3, NumericInputUtils.parseInput("3-7"));
        // Acer alpha 6-10 and Betula 5-8 overlap; Pinus is uncertain.
        assertEquals(ids(2, 5, 6), playerKey.getEntitiesRemainingIdSet());
    }

    @Test
    public void unselectingDependenciesClearsTheDependentSelections() throws Exception {
        playerKey.selectState(1);
        // State 7 can only be chosen once 'lobed' is selected, so it depends on state 1.
        playerKey.selectState(7);
        assertTrue(playerKey.hasSelectedDependents(1));
        assertFalse(playerKey.hasSelectedDependents(3));

        // get() blocks until the task has finished. The dependent state 7 and its feature 5 are
        // cleared, but state 1 itself stays selected.
        new UnselectDependenciesTask(1).execute().get();
        assertFalse(playerKey.isStateSelected(7));
        assertFalse(playerKey.isFeatureSelected(5));
        assertTrue(playerKey.isStateSelected(1));
    }

    @Test
    public void aScopedFeatureShowsOnceOnlyEntitiesInItsScopeRemain() {
        // State 2 leaves only entity 6, which makes the scoped feature 6 available.
        playerKey.selectState(2);
        assertEquals(ids(6), playerKey.getEntitiesRemainingIdSet());
        assertTrue(playerKey.getFeaturesAvailableIdSet().contains(6));

        // restartKey clears every selection and returns to the opening state of entities and
        // features.
        playerKey.restartKey();
        assertEquals(6, playerKey.getEntitiesRemainingCount());
        assertEquals(ids(1, 2, 3, 4), playerKey.getFeaturesAvailableIdSet());
        assertTrue(playerKey.getSelectedStateIdSet().isEmpty());
    }

    @Test
    public void allStatesMatchingKeepsOnlyEntitiesMatchingEveryState() {
        playerKey.selectState(4);
        playerKey.selectState(6);
        // With the default matching, an entity stays if it matches either state 4 or state 6.
        assertEquals(ids(2, 3, 4, 5, 6), playerKey.getEntitiesRemainingIdSet());

        key.setMatchingType(PlayerKey.MatchingType.ALL_STATES);
        player.initKey(key);
        playerKey.selectState(4);
        playerKey.selectState(6);
        // ALL_STATES keeps only entities matching both states, here 2 and 6.
        assertEquals(ids(2, 6), playerKey.getEntitiesRemainingIdSet());
    }

    @Test
    public void aGroupingEntityIsListedWhileAChildRemains() {
        playerKey.selectState(6);
        assertEquals(ids(2, 6), playerKey.getEntitiesRemainingIdSet());
        // Passing true also lists entity 1, the parent of entity 2, because one of its children
        // remains.
        assertEquals(ids(1, 2, 6), playerKey.getEntitiesRemainingIdSet(true));
    }

    @Test
    public void anEntityWithoutAParentIdHasNoParent() throws Exception {
        DatabaseHelper helper = player.getDatabaseHelper(player);
        // Entity 5's parent column is set to NULL directly in SQL; getParentId then reports -1,
        // while entity 2 still reports its parent 1.
        helper.getWritableDatabase().execSQL("UPDATE entity SET parent_id = NULL WHERE _id = 5");
        assertEquals(-1, helper.getEntityDao().getParentId(5));
        assertEquals(1, helper.getEntityDao().getParentId(2));
    }

    @Test
    public void findBestRanksTheAvailableUnselectedFeatures() {
        List<Integer> best = playerKey.findBest();
        // Only the set is compared, because the order of the ranking is not fixed by this test.
        assertEquals(ids(2, 3, 4), new HashSet<Integer>(best));

        playerKey.selectState(1);
        best = playerKey.findBest();
        // After state 1, feature 2 is selected and drops out, and the newly available feature 5
        // joins the ranking.
        assertFalse(best.contains(2));
        assertTrue(best.contains(5));

        playerKey.restartKey();
        playerKey.selectState(2);
        // With a single entity left, no feature is suggested.
        assertTrue(playerKey.findBest().isEmpty());
    }

    @Test
    public void differencesAreTheFeaturesThatSeparateTheEntities() {
        // Entities 2 and 3 differ on features 2 and 4.
        assertEquals(ids(2, 4), new HashSet<Integer>(playerKey.differences(ids(2, 3))));
        // Betula's misinterpreted length counts as scored, Pinus's uncertain one does not.
        assertEquals(ids(2, 3, 4), new HashSet<Integer>(playerKey.differences(ids(5, 6))));
    }

    @Test
    public void aSavedSessionRestoresTheSameSelections() {
        playerKey.selectState(1);
        // The text "8 - 9" is kept with its spaces, which the restore check below depends on.
        playerKey.selectFeature(3, NumericInputUtils.parseInput("8 - 9"));
        Set<Integer> remaining = playerKey.getEntitiesRemainingIdSet();
        History session = playerKey.getSession();
        session.setName("walk");
        session.setKeyVersion(key.getVersion());
        // The session is stored under "ecosites_1", and listing keys with the "ecosites" prefix
        // finds it after the restart.
        assertTrue(HistoryUtils.writeToStorage("ecosites_1", session));

        playerKey.restartKey();
        assertEquals(6, playerKey.getEntitiesRemainingCount());

        History saved = HistoryUtils.readFromStorage(HistoryUtils.listStorageKeys("ecosites").get(0));
        assertEquals("walk", saved.getName());
        playerKey.restoreSession(saved);
        assertEquals(remaining, playerKey.getEntitiesRemainingIdSet());
        assertEquals(ids(1), playerKey.getSelectedStateIdSet());
        assertEquals("8 - 9", playerKey.getFeatureInput(3).toString());
        // The restored session holds two events, one for the state and one for the numeric value.
        assertEquals(2, playerKey.getSession().getEvents().size());
    }

    @Test
    public void aSessionWithoutAKeyVersionIsNotOlderThanTheKey() {
        // JSON without a keyVersion field reads back as -1, while the time field is still read
        // (5).
        History session = HistoryUtils.fromJson("{\"name\":\"old\",\"time\":5,\"events\":[]}");
        assertEquals(-1, session.getKeyVersion());
        assertEquals(5, session.getTime());
    }

    @Test
    public void aNewKeyVersionInstallsTheDatabaseAgain() {
        // All entities but 1 are deleted. Reopening at the same version keeps the altered
        // database, so only one entity remains.
        player.getDatabaseHelper(player).getWritableDatabase().delete("entity", "_id > 1", null);
        DatabaseManager.closeHelper(key.getName());
        player.initKey(key);
        assertEquals(1, playerKey.getEntitiesRemainingCount());
        DatabaseManager.closeHelper(key.getName());

        // Raising the key version makes initKey install the database again, restoring all six
        // entities, and the database reports version 2.
        key.setVersion(2);
        player.initKey(key);
        assertEquals(6, playerKey.getEntitiesRemainingCount());
        assertEquals(2, player.getDatabaseHelper(player).getReadableDatabase().getVersion());
    }
}
