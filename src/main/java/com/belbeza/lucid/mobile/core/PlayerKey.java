package com.belbeza.lucid.mobile.core;

import android.util.SparseArray;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.history.History;
import com.belbeza.lucid.mobile.core.history.HistoryEvent;
import com.belbeza.lucid.mobile.core.lang.MappedList;
import com.belbeza.lucid.mobile.core.lang.Matrix;
import com.belbeza.lucid.mobile.core.model.DependencyScore;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.utils.BitSetUtils;
import com.belbeza.lucid.mobile.core.utils.CollectionUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.NumericInputUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Mobile Lucid Player
 *
 * To use, simply create an instance of this class, set  
 * the matching type and the boolean indicating whether 
 * uncharacteristics should be retained and then init the 
 * key.
 * 
 * Then features and states can be selected and unselected at will.
 * 
 * Selections/Unselections fire events which indicate when and how
 * many entities have been discarded or restored.  
 * 
 * Getter methods provide access to lists of available,
 * discarded and restored entities.  Stats can also be read anytime.
 */
public class PlayerKey {

    // Constants.
    private static final String LOG_TAG = PlayerKey.class.getSimpleName();

    // And or/matches table columns
    private static final int CHARS_COL = 1;
    /**
     * Columns of the matches matrix, one row per entity. CHARS counts the distinct selected
     * features an entity matches, STATES counts every matching selection, and RARES and COMMONS
     * split those matches by translated score.
     */
    private static final int STATES_COL = 2;
    private static final int RARES_COL = 3;
    private static final int COMMONS_COL = 4;

    // Dependencies table columns
    private static final int NEG_COUNT_COL = 1;
    /**
     * Columns of the dependencies matrix, one row per feature. NEG_COUNT counts the selected
     * states with a negative dependency on it, POS_COUNT the selected states with a positive one,
     * and POS_TOTAL all positive dependency rows for the feature.
     */
    private static final int POS_COUNT_COL = 2;
    private static final int POS_TOTAL_COL = 3;

    // Matches connected to common and rare table columns
    private static final int COMMON_SCORES_COL = 1;
    private static final int RARE_SCORES_COL = 2;

    // Selection parameters.
    private boolean allowMisints = true;
    /**
     * Both flags are read each time a score is translated. Counts already held in andOr and
     * matches are not recomputed when a flag changes; restartKey rebuilds them from nothing.
     */
    private boolean retainUncerts = true;
    private int matchingType = MatchingType.ANY_STATE;
    /**
     * reportMatches compares these counters directly against the CHARS and STATES columns. Every
     * increment here must be paired with the matching increment in those columns, or entities are
     * discarded wrongly.
     */
    private int numFeaturesSelected = 0;
    private int numStatesSelected = 0;
    private boolean init = false;

    private final boolean inheritMatches = false;

    private final boolean useMatchValues = false;

    // Item id sets.
    private BitSet featuresIdSet = new BitSet();
    private BitSet statesIdSet = new BitSet();
    private BitSet entitiesIdSet = new BitSet();
    private BitSet groupingFeaturesIdSet = new BitSet();
    /**
     * Only parents in this set are added by getEntitiesRemainingIdSet(true).
     */
    private BitSet groupingEntitiesIdSet = new BitSet();

    // Other sets.
    private BitSet featuresAvailableIdSet = new BitSet();
    /**
     * A feature can be hidden for two separate reasons. Discarded means hidden by dependencies;
     * unscoped means hidden by scoping. checkScopes skips discarded features, so a dependency
     * discard overrides scoping.
     */
    private BitSet featuresDiscardedIdSet = new BitSet();
    private BitSet featuresUnscopedIdSet = new BitSet();
    /**
     * reportMatches keeps these two sets disjoint. Every entity in entitiesIdSet ends up in
     * exactly one of them.
     */
    private BitSet entitiesRemainingIdSet = new BitSet();
    private BitSet entitiesDiscardedIdSet = new BitSet();
    private BitSet selectedFeaturesIdSet = new BitSet();
    private BitSet selectedStatesIdSet = new BitSet();
    private BitSet scopedFeaturesIdSet = new BitSet();

    // Feature id input map.
    private SparseArray<NumericInputHolder> featureInputMap = new SparseArray<NumericInputHolder>();

    // Choice sets.
    private BitSet featuresChosenIdSet = new BitSet();
    /**
     * The chosen sets only grow between restarts. Unselecting a feature or state does not clear
     * its bit.
     */
    private BitSet statesChosenIdSet = new BitSet();

    // And or and matches matrixes.
    private Matrix<Integer, Integer> andOr = new Matrix<Integer, Integer>();
    /**
     * andOr has one row per entity and one column per feature. Each value counts the selections of
     * that feature that matched the entity.
     */
    private Matrix<Integer, Integer> matches = new Matrix<Integer, Integer>();
    private Matrix<Integer, Integer> dependencies = new Matrix<Integer, Integer>();
    /**
     * scopes has one row per feature and one column per entity, with 1 for every entity returned
     * by getNotScopedEntityIds. Rows are loaded lazily by checkScopes. restart keeps them because
     * they depend only on stored scores; closeKey clears them.
     */
    private Matrix<Integer, Integer> scopes = new Matrix<Integer, Integer>();

    // Ids cache.
    private SparseArray<Integer> entityParentIds = new SparseArray<Integer>();

    // Session history.
    private History session = new History();

    /**
     * Constructor.
     */
    public PlayerKey() {

    }

    /**
     *
     * Return whether misinterpreted scores are allowed.
     *
     * @return flag
     */
    public boolean getAllowMisints() {
        return allowMisints;
    }

    public void setAllowMisints(boolean allowMisints) {
        this.allowMisints = allowMisints;
    }

    /**
     *
     * Set whether uncharacteristics should be retained.
     *
     * @param retainUncerts
     */
    public void setRetainUncerts(boolean retainUncerts) {
        this.retainUncerts = retainUncerts;
    }

    /**
     *
     * Set the type of matching to use.
     *
     * @param matchingType
     */
    public void setMatchingType(int matchingType) {
        // Compared against MatchingType constants in reportMatches. With any other value, no
        // entity counts as matching once a selection exists, so every entity is discarded.
        this.matchingType = matchingType;
    }

    /**
     * 
     * Clean up key datastructures.
     * 
     */
    public void closeKey() {

        // The id sets and the scope cache are only filled by initKey, so after closeKey the key
        // must be initialised again before use. init is cleared in finally even if a clear throws.
        try {
            // Clear sets.
            featuresIdSet.clear();
            statesIdSet.clear();
            entitiesIdSet.clear();
            groupingFeaturesIdSet.clear();
            groupingEntitiesIdSet.clear();
            scopedFeaturesIdSet.clear();

            // Clear matrix.
            scopes.clear();

            // Clear sparse array cache.
            entityParentIds.clear();

            // Clear dynamic collection objects.
            restart();

        } finally {
            init = false;
        }

    }

    /**
     * 
     * Init key parametres.
     * 
     */
    public void initKey() {
        L.i(LOG_TAG, "initKey, entered.");

        // Order matters here. restart copies featuresIdSet into the available set and
        // entitiesIdSet into the remaining set, so the id sets must be filled first.
        // initDependencies and initScopes then remove features from that copy. fillItemIdSets ORs
        // into the sets without clearing them, so calling initKey twice without closeKey merges
        // both loads.
        try {

            // Log parameters.
            L.d(LOG_TAG, "allowMisints: " + allowMisints);
            L.d(LOG_TAG, "retainUncerts: " + retainUncerts);
            L.d(LOG_TAG, "matchingType: " + matchingType);

            // Fill item id sets.
            fillItemIdSets();

            // Restart dynamic collection objects.
            restart();

            // Init dependencies.
            initDependencies();

            // Check if scoping is enabled.
            if (!scopedFeaturesIdSet.isEmpty()) {
                // Init scopes.
                initScopes();
            }

            // Log free memory.
            Runtime runtime = Runtime.getRuntime();
            L.d(LOG_TAG, "initKey, memory: " + runtime.freeMemory() + "/" + runtime.totalMemory());

            // Fire key initialised event.
            fireEvent(new AppEvent("init_key"));

        } finally {
            // init becomes true even when a step failed. fillItemIdSets and initDependencies log
            // database errors and carry on, which can leave partly filled sets.
            init = true;
        }

    }

    /**
     *
     * Indicate whether key is initiated.
     *
     * @return flag
     */
    public boolean isInit() {
        return init;
    }

    /**
     *
     * Return history session object.
     *
     * @return session
     */
    public History getSession() {
        return session;
    }

    /**
     *
     * Add event of type int to session history.
     *
     * @param eventType
     * @param itemId
     */
    private void addSessionEvent(byte eventType, int itemId) {
        session.addEvent(new HistoryEvent(eventType, itemId));
    }

    /**
     *
     * Add event with a string value to session history.
     *
     * @param eventType
     * @param itemId
     * @param value
     */
    private void addSessionEvent(byte eventType, int itemId, String value) {
        session.addEvent(new HistoryEvent(eventType, itemId, value));
    }

    /**
     *
     * Restore a previously saved history session.
     *
     * @param session
     */
    public void restoreSession(History session) {
        L.d(LOG_TAG, "restoreSession: " + session);

        // Replay starts from a fresh restart, dependency and scope setup, exactly as restartKey
        // does. Events are disabled so the replayed calls fire nothing. The finally block
        // re-enables events and fires one restore_session event, even if replay throws.
        try {
            // Restart modes.
            restart();

            // Init dependencies.
            initDependencies();

            // Check if scoping is enabled.
            if (!scopedFeaturesIdSet.isEmpty()) {
                // Init scopes.
                initScopes();
            }

            // Disable events.
            AppEventManager.instance().disableEvents();

            // Replay events.
            List<HistoryEvent> events = session.getEvents();
            if (CollectionUtils.isNotEmpty(events)) {

                // Event codes match those written by addSessionEvent: 1 selects a state, 2
                // unselects a state, 3 selects a feature with its input text, and 4 unselects a
                // feature. Other codes are skipped. Each replayed call records its event again
                // when history is enabled.
                for (HistoryEvent event : events) {

                    // Selected feature.
                    if (3 == event.getEventType()) {
                        // Parse input value.
                        NumericInputHolder input = NumericInputUtils.parseInput(event.getValue());
                        // Select feature.
                        selectFeature(event.getItemId(), input);

                        // Unselected feature.
                    } else if (4 == event.getEventType()) {
                        // Unselect feature.
                        unselectFeature(event.getItemId());

                        // Selected state.
                    } else if (1 == event.getEventType()) {
                        // Select state.
                        selectState(event.getItemId());

                        // Unselect state.
                    } else if (2 == event.getEventType()) {
                        // Unselect state.
                        unselectState(event.getItemId());
                    }
                }
            }

        } finally {
            // Enable events.
            AppEventManager.instance().enableEvents();

            // Fire session restored event.
            fireEvent(new AppEvent("restore_session"));
        }

    }

    /**
     *
     * Restart key.
     *
     */
    public void restartKey() {
        L.d(LOG_TAG, "restartKey, entered");

        // Unlike initKey, this keeps the item id sets and the scope cache and only rebuilds the
        // selection state. The restart_key event fires even if a step throws.
        try {

            // Restart modes.
            restart();

            // Restart dependencies.
            initDependencies();

            // Check if scoping is enabled.
            if (!scopedFeaturesIdSet.isEmpty()) {
                // Init scopes.
                initScopes();
            }

        } finally {

            // Fire key restarted event.
            fireEvent(new AppEvent("restart_key"));

        }

    }

    /**
     * 
     * Fill item id sets.
     *
     */
    private void fillItemIdSets() {
        L.d(LOG_TAG, "fillItemIdSets, entered");

        // Grab instance of helper;
        DatabaseHelper helper = getHelper();

        // Ids are used as BitSet indexes. A negative id makes BitSet.set throw
        // IndexOutOfBoundsException, which the catch below only logs, leaving later sets unfilled.
        // Grouping features are queried as type 3 and grouping entities as type 2.
        try {

            // Get features ids
            List<Integer> featureIds = helper.getFeatureDao().getFeatureIds();
            for (int featureId : featureIds) {
                featuresIdSet.set(featureId);
            }

            // Get state ids.
            List<Integer> stateIds = helper.getStateDao().getStateIds();
            for (int stateId : stateIds) {
                statesIdSet.set(stateId);
            }

            // Get entity ids.
            List<Integer> entityIds = helper.getEntityDao().getEntityIds();
            for (int entityId : entityIds) {
                entitiesIdSet.set(entityId);
            }

            // Get grouping feature ids.
            List<Integer> groupingFeatureIds = helper.getFeatureDao()
                    .getFeatureIdsByType((byte) 3);
            for (int featureId : groupingFeatureIds) {
                groupingFeaturesIdSet.set(featureId);
            }

            // Get grouping taxa ids.
            List<Integer> groupingEntityIds = helper.getEntityDao().getEntityIdsByType(
                    (byte) 2);
            for (int entityId : groupingEntityIds) {
                groupingEntitiesIdSet.set(entityId);
            }

            // Get scoped feature ids.
            List<Integer> scopedIds = helper.getScopingScoreDao().getScopedFeatureIds();
            for (int featureId : scopedIds) {
                scopedFeaturesIdSet.set(featureId);
            }

        } catch (Exception e) {
            L.e(LOG_TAG, "error during initKey: " + e.getMessage(), e);
        }

    }

    /**
     * 
     * Restart dynamic objects.
     * 
     */
    private void restart() {
        L.d(LOG_TAG, "restart, entered");

        // Restart sets.
        featuresAvailableIdSet.clear();
        // Every feature starts available and every entity remaining. Callers then apply dependency
        // and scope hiding on top.
        featuresAvailableIdSet.or(featuresIdSet);
        featuresDiscardedIdSet.clear();
        featuresUnscopedIdSet.clear();
        entitiesRemainingIdSet.clear();
        entitiesRemainingIdSet.or(entitiesIdSet);
        entitiesDiscardedIdSet.clear();
        // The scopes matrix is deliberately not cleared here; see closeKey.
        andOr.clear();
        matches.clear();
        dependencies.clear();
        selectedFeaturesIdSet.clear();
        selectedStatesIdSet.clear();
        featureInputMap.clear();
        numFeaturesSelected = 0;
        numStatesSelected = 0;
        featuresChosenIdSet.clear();
        statesChosenIdSet.clear();

        // Restart session.
        if (session != null) {
            session.clear();
        }

    }

    /**
     * 
     * Init dependent state hash.
     * 
     */
    private void initDependencies() {
        L.d(LOG_TAG, "initDependencies, entered");

        // Grab instance of helper.
        DatabaseHelper helper = getHelper();

        try {

            // Query positive dependency scores.
            List<DependencyScore> scores = helper.getDependencyScoreDao().getByStateIds(
                    BitSetUtils.set(statesIdSet), (byte) 2);
            // Must run after restart, which clears the dependencies matrix; otherwise POS_TOTAL
            // would count each row twice. Each positive dependency row adds one to POS_TOTAL, so a
            // feature with any positive dependency starts discarded. It stays discarded until one
            // of those states is selected. Example: two rows give POS_TOTAL 2 and POS_COUNT 0, so
            // the feature is hidden.
            for (DependencyScore score : scores) {
                int featureId = score.getFeatureId();
                dependencies.increment(featureId, POS_TOTAL_COL);
                // Discard feature and flag reasons.
                if (!featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.set(featureId);
                    featuresAvailableIdSet.clear(featureId);
                }
            }

        } catch (SQLException e) {
            L.e(LOG_TAG, "error during initDependencies: " + e.getMessage(), e);
        }

    }

    /**
     * 
     * Init scoping hash.
     * 
     */
    private void initScopes() {
        L.d(LOG_TAG, "initScopes, entered");

        // Init scopes matrix.
        int featureId = scopedFeaturesIdSet.nextSetBit(0);
        // Every scoped feature that is not already discarded starts hidden. Such features are only
        // re-evaluated by checkScopes, which runs after the next selection or unselection.
        for (; featureId >= 0; featureId = scopedFeaturesIdSet.nextSetBit(featureId + 1)) {

            // Check feature.
            if (!featuresDiscardedIdSet.get(featureId) && !featuresUnscopedIdSet.get(featureId)) {
                // Add to unscoped features id set.
                featuresUnscopedIdSet.set(featureId);
                // Remove from available features.
                if (featuresAvailableIdSet.get(featureId)) {
                    removeFeatureAvailable(featureId);
                }
            }
        }

    }

    /**
     * 
     * Init scoping hash for a specific feature id.
     * 
     * @param featureId
     *            Feature id.
     */
    private void initScopes(int featureId) {
        L.d(LOG_TAG, "initScopes: " + featureId);

        try {
            // Query scoped entities.
            List<Integer> entityIds = getHelper().getScopingScoreDao().getNotScopedEntityIds(featureId);

            // Fill scopes matrix.
            for (int entityId : entityIds) {
                // checkScopes treats a remaining entity with value 1 in this row as making the
                // feature unscoped.
                scopes.put(featureId, entityId, 1);
            }

        } catch (SQLException e) {
            L.e(LOG_TAG, "error during initScopes: " + e.getMessage(), e);
        }

    }

    /**
     * 
     * Selects a feature into the current selection space.
     * 
     * @param featureId
     *            Chosen feature id
     * @param input
     *            User input.
     *
     */
    public void selectFeature(int featureId, NumericInputHolder input) {
        L.d(LOG_TAG, "selectFeature, featureId: " + featureId + ", input: " + input);

        // Order matters here. On reselection, the backward match subtracts what the old input
        // added while that input is still in featureInputMap; the new input may only be stored
        // after that, because score translation reads the map. reportMatches must run before
        // checkScopes, which reads the remaining entities.
        try {

            // Check if it's already selected.
            if (selectedFeaturesIdSet.get(featureId)) {
                // Calculate backward match.
                calculateBackwardMatch(featureId);
            } else {
                // Update selected features set.
                selectedFeaturesIdSet.set(featureId);
                // Update selections count.
                numFeaturesSelected++;
                // A numeric feature counts as one selected feature and also one selected state.
                // This keeps ALL_STATES, which compares STATES matches with numStatesSelected,
                // consistent with the single match it adds per entity.
                numStatesSelected++;
            }

            // Update features chosen set.
            featuresChosenIdSet.set(featureId);

            // Update feature input map.
            featureInputMap.put(featureId, input);

            // Calculate forward match.
            calculateForwardMatch(featureId);

            // Update matches.
            reportMatches(true);

            // Check scopes if enabled.
            if (!scopedFeaturesIdSet.isEmpty()) {
                // Check scopes.
                checkScopes();
            }

            // Add to history session.
            if (LucidPlayerConfig.enableHistory()) {
                // The input is stored as text and restoreSession parses it back with
                // NumericInputUtils.parseInput. The toString output and parseInput must
                // round-trip.
                addSessionEvent((byte) 3, featureId, input.toString());
            }

        } finally {

            // Fire feature selected event.
            fireEvent(new AppEvent("feature_selected", featureId));

        }

    }

    /**
     * 
     * Select a state into the current selection space.
     * 
     * @param stateId
     *            Chosen state id
     *
     */
    public void selectState(int stateId) {
        L.d(LOG_TAG, "selectState, stateId: " + stateId);

        // Steps run in this order. reportMatches updates the remaining entities. Dependency
        // handling then updates the discarded features. checkScopes comes last because it reads
        // both of these.
        try {

            // Update selected states set.
            if (!selectedStatesIdSet.get(stateId)) {
                selectedStatesIdSet.set(stateId);
                numStatesSelected++;
            }

            // Update associated feature.
            int featureId = getStateFeatureId(stateId);
            // A feature becomes selected with its first selected state and is counted only once,
            // however many of its states are chosen.
            if (!selectedFeaturesIdSet.get(featureId)) {
                selectedFeaturesIdSet.set(featureId);
                numFeaturesSelected++;
            }

            // Update features chosen set.
            featuresChosenIdSet.set(featureId);
            statesChosenIdSet.set(stateId);

            // Calculate forward match.
            calculateStateForwardMatch(featureId, stateId);

            // Update matches.
            reportMatches(true);

            // Select dependant states (if applicable).
            selectDependantState(stateId);

            // Check scopes if enabled.
            if (!scopedFeaturesIdSet.isEmpty()) {
                // Check scopes.
                checkScopes();
            }

            // Add to history session.
            if (LucidPlayerConfig.enableHistory()) {
                addSessionEvent((byte) 1, stateId);
            }

        } finally {

            // Fire state selected event.
            fireEvent(new AppEvent("state_selected", stateId));

        }

    }

    /**
     * 
     * Unselect a feature from the current selection space.
     * 
     * @param featureId
     *            Chosen feature id
     *
     */
    public void unselectFeature(int featureId) {
        L.d(LOG_TAG, "unselectFeature, featureId: " + featureId);

        // The backward match must run before the input is removed from featureInputMap. Without an
        // input, translation returns 0 and nothing would be subtracted from the counts.
        try {

            // Check if it's selected.
            if (!selectedFeaturesIdSet.get(featureId)) {
                L.w(LOG_TAG, "feature not in selected features set...");
                // Returning from inside try still runs finally, so the event fires even when
                // nothing changed.
                return;
            }

            // Removed from selected features set.
            selectedFeaturesIdSet.clear(featureId);
            // Update selections count.
            numFeaturesSelected--;
            // Undoes the state count added by selectFeature for the numeric input.
            numStatesSelected--;

            // Calculate backward match.
            calculateBackwardMatch(featureId);

            // Update feature input map.
            featureInputMap.remove(featureId);

            // Update matches.
            reportMatches(false);

            // Check scopes if enabled.
            if (!scopedFeaturesIdSet.isEmpty()) {
                // Check scopes.
                checkScopes();
            }

            // Add to history session.
            if (LucidPlayerConfig.enableHistory()) {
                addSessionEvent((byte) 4, featureId);
            }

        } finally {

            // Fire feature selected event.
            fireEvent(new AppEvent("feature_selected", featureId));

        }

    }

    /**
     * 
     * Unselect a state from the current selection space.
     * 
     * @param stateId
     *            Chosen state id
     *
     */
    public void unselectState(int stateId) {
        L.d(LOG_TAG, "unselectState, stateId: " + stateId);

        try {

            // Check if state in selected set.
            if (!selectedStatesIdSet.get(stateId)) {
                L.w(LOG_TAG, "unselectState(): state not in selection set!");
                // Returning from inside try still runs finally, so the event fires even when
                // nothing changed.
                return;
            }

            // Removed from selected state set.
            selectedStatesIdSet.clear(stateId);
            numStatesSelected--;

            // Update associated feature if all states are unselected.
            int featureId = getStateFeatureId(stateId);
            // The feature stays selected while any other of its states is still selected. Example:
            // with states A and B selected, unselecting A leaves 1, so the feature is kept;
            // unselecting B afterwards removes it.
            if (selectedFeaturesIdSet.get(featureId)) {

                // Selected states counter.
                int numStates = 0;

                // Get feature states ids.
                List<Integer> stateIds = getStateIdsForFeature(featureId);
                for (int _stateId : stateIds) {
                    if (selectedStatesIdSet.get(_stateId)) {
                        numStates++;
                    }
                }

                // No states selected,
                // remove associated from selected features set.
                if (numStates == 0) {
                    selectedFeaturesIdSet.clear(featureId);
                    numFeaturesSelected--;
                }

            }

            // Calculate backward match.
            calculateStateBackwardMatch(featureId, stateId);

            // Update matches.
            reportMatches(false);

            // Unselect dependant states (if applicable).
            unselectDependantState(stateId);

            // Check scopes if enabled.
            if (!scopedFeaturesIdSet.isEmpty()) {
                // Check scopes.
                checkScopes();
            }

            // Add to history session.
            if (LucidPlayerConfig.enableHistory()) {
                addSessionEvent((byte) 2, stateId);
            }

        } finally {

            // Fire state selected event.
            fireEvent(new AppEvent("state_selected", stateId));

        }

    }

    /**
     * 
     * Return translated numeric score value (1 = common, 2 = rare, 0 = no match).
     * 
     * @param featureId
     * @param entityId
     * @return value
     */
    private byte getTranslatedNumericScoreValue(int featureId, int entityId) {

        // Return value.
        int value = 0;

        // Get feature input value.
        NumericInputHolder input = featureInputMap.get(featureId);

        // Check feature input.
        if (input != null && !Double.isNaN(input.getUpper().getValue())) {

            // With no input, or with an input whose upper value is NaN, nothing is queried and 0
            // is returned. Score 1, or score 8 when allowMisints is set, compares the input first
            // with the normal range (giving 1) and then with the outside range (giving 2). Score 4
            // with retainUncerts gives 1 without any comparison.
            try {
                // Query numeric scores.
                List<NumericScore> scores = getHelper().getNumericScoreDao().getScores(featureId, entityId);

                // Loop over scores.
                for (NumericScore score : scores) {

                    // Compare normal score and input.
                    if (score.getValue() == 1) {

                        if (compareInput(score.getNormalMin(), score.getNormalMax(), input)) {
                            value = 1;
                        } else if (compareInput(score.getOutsideMin(), score.getOutsideMax(), input)) {
                            value = 2;
                        }

                        // Check if misinterpreted scores are allowed.
                    } else if (allowMisints && score.getValue() == 8) {

                        if (compareInput(score.getNormalMin(), score.getNormalMax(), input)) {
                            value = 1;
                        } else if (compareInput(score.getOutsideMin(), score.getOutsideMax(), input)) {
                            value = 2;
                        }

                        // Check if uncharacteristic is enabled.
                    } else if (retainUncerts && score.getValue() == 4) {
                        value = 1;
                    }

                    // Value found.
                    if (value == 1) {
                        // Stops at the first common result. A rare result keeps scanning because a
                        // later score may still give 1, and a later score that matches neither
                        // range leaves the value unchanged.
                        break;
                    }
                }

            } catch (SQLException e) {
                // On a database error, the value reached so far is returned.
                L.e(LOG_TAG, "exception during selectFeature: " + e.getMessage(), e);
            }
        }

        return (byte) value;
    }

    /**
     * 
     * Compare normal and input values.
     * 
     * @param normalLower
     *            Normal min value.
     * @param normalUpper
     *            Normal max value.
     * @param input
     *            Numeric input.
     * @return boolean
     */
    private boolean compareInput(double normalLower, double normalUpper, NumericInputHolder input) {

        boolean compare = true;
        // Method codes are 1 less than, 2 less or equal, 3 greater than, 4 greater or equal, and 5
        // range. Any other code tests a single value against the inclusive normal range. All
        // bounds become BigDecimal values built from the double, and compareTo ignores scale, so
        // 2.0 and 2.00 compare equal.
        switch (input.getMethod()) {

        // Less than.
        case NumericInputHolder.Method.LT:
            // True when the normal max lies below the input value.
            compare = compareInputMethodLt(normalLower, normalUpper, input);
            break;

        // Less than or equal.
        case NumericInputHolder.Method.LTE:
            // True when the normal max is at or below the input value.
            compare = compareInputMethodLte(normalLower, normalUpper, input);
            break;

        // Greater than.
        case NumericInputHolder.Method.GT:
            // True when the normal min lies above the input value.
            compare = compareInputMethodGt(normalLower, normalUpper, input);
            break;

        // Greater than or equal.
        case NumericInputHolder.Method.GTE:
            // True when the normal min is at or above the input value.
            compare = compareInputMethodGte(normalLower, normalUpper, input);
            break;

        // Range.
        case NumericInputHolder.Method.RANGE:
            // True when the two ranges overlap. Example with normal 2 to 5: inputs 3 to 4, 1 to 6
            // and 3 to 7 match, while 0 to 1 does not.
            compare = compareInputMethodRange(normalLower, normalUpper, input);
            break;

        default:
            // Inclusive at both ends. Example with normal 2 to 5: input 5 matches and 5.1 does
            // not.
            compare = compareInputMethodEq(normalLower, normalUpper, input);
            break;
        }

        return compare;
    }

    /**
     * 
     * Compare normal and input values using min max for an equal comparison.
     * 
     * @param normalLower
     *            Normal min value.
     * @param normalUpper
     *            Normal max value.
     * @param input
     *            Numeric input.
     * @return boolean
     */
    private boolean compareInputMethodEq(double normalLower, double normalUpper,
            NumericInputHolder input) {

        // Input value.
        BigDecimal inputValue = new BigDecimal(input.getUpper().getValue());
        inputValue.setScale(input.getUpper().getScale(), RoundingMode.HALF_UP);

        // Normal min value.
        BigDecimal normalMin = new BigDecimal(normalLower);
        // Normal max value.
        BigDecimal normalMax = new BigDecimal(normalUpper);

        // Compare normal and input.
        return (normalMin.compareTo(inputValue) <= 0 && normalMax.compareTo(inputValue) >= 0);

    }

    /**
     * 
     * Compare normal and input values using max for a less than comparison.
     * 
     * @param normalLower
     *            Normal min value.
     * @param normalUpper
     *            Normal max value.
     * @param input
     *            Numeric input.
     * @return boolean
     */
    private boolean compareInputMethodLt(double normalLower, double normalUpper,
            NumericInputHolder input) {

        // Input value.
        BigDecimal inputValue = new BigDecimal(input.getUpper().getValue());
        inputValue.setScale(input.getUpper().getScale(), RoundingMode.HALF_UP);

        // Normal max value.
        BigDecimal normalMax = new BigDecimal(normalUpper);

        // Compare normal and input.
        return normalMax.compareTo(inputValue) < 0;

    }

    /**
     * 
     * Compare normal and input values using max for a less than equal
     * comparison.
     * 
     * @param normalLower
     *            Normal min value.
     * @param normalUpper
     *            Normal max value.
     * @param input
     *            Numeric input.
     * @return boolean
     */
    private boolean compareInputMethodLte(double normalLower, double normalUpper,
            NumericInputHolder input) {

        // Input value.
        BigDecimal inputValue = new BigDecimal(input.getUpper().getValue());
        inputValue.setScale(input.getUpper().getScale(), RoundingMode.HALF_UP);

        // Normal max value.
        BigDecimal normalMax = new BigDecimal(normalUpper);

        // Compare normal and input.
        return normalMax.compareTo(inputValue) <= 0;

    }

    /**
     * 
     * Compare normal and input values using min for a greater than comparison.
     * 
     * @param normalLower
     *            Normal min value.
     * @param normalUpper
     *            Normal max value.
     * @param input
     *            Numeric input.
     * @return boolean
     */
    private boolean compareInputMethodGt(double normalLower, double normalUpper,
            NumericInputHolder input) {

        // Input value.
        BigDecimal inputValue = new BigDecimal(input.getUpper().getValue());
        inputValue.setScale(input.getUpper().getScale(), RoundingMode.HALF_UP);

        // Normal min value.
        BigDecimal normalMin = new BigDecimal(normalLower);

        // Compare normal and input.
        return normalMin.compareTo(inputValue) > 0;

    }

    /**
     * 
     * Compare normal and input values using min for a greater than equal
     * comparison.
     * 
     * @param normalLower
     *            Normal min value.
     * @param normalUpper
     *            Normal max value.
     * @param input
     *            Numeric input.
     * @return boolean
     */
    private boolean compareInputMethodGte(double normalLower, double normalUpper,
            NumericInputHolder input) {

        // Input value.
        BigDecimal inputValue = new BigDecimal(input.getUpper().getValue());
        inputValue.setScale(input.getUpper().getScale(), RoundingMode.HALF_UP);

        // Normal min value.
        BigDecimal normalMin = new BigDecimal(normalLower);

        // Compare normal and input.
        return normalMin.compareTo(inputValue) >= 0;

    }

    /**
     * 
     * Compare normal and input values for a range comparison.
     * 
     * @param normalLower
     *            Normal min value.
     * @param normalUpper
     *            Normal max value.
     * @param input
     *            Numeric input.
     * @return boolean
     */
    private boolean compareInputMethodRange(double normalLower, double normalUpper,
            NumericInputHolder input) {

        // Input min value.
        BigDecimal inputLower = new BigDecimal(input.getLower().getValue());
        inputLower.setScale(input.getLower().getScale(), RoundingMode.HALF_UP);

        // Input max value.
        BigDecimal inputUpper = new BigDecimal(input.getUpper().getValue());
        inputUpper.setScale(input.getUpper().getScale(), RoundingMode.HALF_UP);

        // Normal min value.
        BigDecimal normalMin = new BigDecimal(normalLower);
        // Normal max value.
        BigDecimal normalMax = new BigDecimal(normalUpper);

        // Compare normal and input.
        return inputLower.compareTo(normalMax) <= 0 && inputUpper.compareTo(normalMin) >= 0;

    }

    /**
     * 
     * Calculates selection forward match. Forward match means taxa that are
     * characteristic for the selected feature will receive compatible matching
     * value.
     * 
     * @param featureId
     *            Selected feature id.
     * 
     */
    private void calculateForwardMatch(int featureId) {
        L.d(LOG_TAG, "calculateForwardMatch, featureId: " + featureId);

        // Only entities holding a numeric score for the feature are visited. Each one translated
        // to 1 or 2 adds one match.
        try {
            // Query eligible entities ids for feature id.
            List<Integer> entityIds = getHelper().getNumericScoreDao().getEntityIdsByFeatureId(featureId);

            // Loop over entities ids.
            for (int entityId : entityIds) {
                // Get entity value.
                byte value = getTranslatedNumericScoreValue(featureId, entityId);

                // Common or rare scores.
                if (value == 1 || value == 2) {
                    // Update matching values.
                    incrementMatches(featureId, entityId, value);
                }
            }

        } catch (Exception e) {
            L.e(LOG_TAG, "exception during selectState: " + e.getMessage(), e);
        }

    }

    /**
     * 
     * Calculates state forward match. Forward match means taxa that are
     * characteristic for the selected state will receive compatible matching
     * value.
     * 
     * @param featureId
     *            Feature id of the state.
     * @param stateId
     *            Selected state id.
     * 
     */
    private void calculateStateForwardMatch(int featureId, int stateId) {
        L.d(LOG_TAG, "calculateStateForwardMatch(): stateId: " + stateId);

        // Normal scores are translated with the current flags. Only results of 1 (common) or 2
        // (rare) count as matches.
        try {
            // Query scores with entityId for matching value
            List<NormalScore> scores = getHelper().getNormalScoreDao().getByStateId(stateId);

            // Loop over scores...
            for (NormalScore score : scores) {
                // Calculate matching value.
                byte value = getTranslatedNormalScoreValue(score.getValue());
                // Valid score; 1 = common, 2 = rare.
                if (value == 1 || value == 2) {
                    // Get entity id.
                    int entityId = score.getEntityId();
                    // Update matching values.
                    incrementMatches(featureId, entityId, value);
                }
            }

        } catch (Exception e) {
            L.e(LOG_TAG, "exception during selectState: " + e.getMessage(), e);
        }
    }

    /**
     * 
     * Increment andOr and matches matrixes.
     * 
     * @param featureId
     * @param entityId
     * @param score
     */
    private void incrementMatches(int featureId, int entityId, byte score) {

        // Update and_or matrix.
        int value = andOr.increment(entityId, featureId);

        // First match for this feature, update characteristics matches.
        if (value == 1) {
            // CHARS counts distinct features, so it rises only on an entity's first match for this
            // feature. Example: states A and B of feature F both match entity E, giving andOr(E,F)
            // = 2, CHARS +1 and STATES +2.
            matches.increment(entityId, CHARS_COL);
        }

        // Update selected matches.
        matches.increment(entityId, STATES_COL);

        // Update commons/rares matches.
        if (score == 1) {
            // Only common and rare scores arrive here, so every match lands in exactly one of
            // these two columns.
            matches.increment(entityId, COMMONS_COL);
        } else if (score == 2) {
            matches.increment(entityId, RARES_COL);
        }

    }

    /**
     * 
     * Calculates selection backward match. Backward match means taxa that are
     * characteristic for the selected feature will receive incompatible
     * matching value.
     * 
     * @param featureId
     *            Selected feature id.
     * 
     */
    private void calculateBackwardMatch(int featureId) {
        L.d(LOG_TAG, "calculateBackwardMatch, featureId: " + featureId);

        // The translation is recomputed with the input now in featureInputMap and the current
        // flags. It therefore subtracts what calculateForwardMatch added only while the same input
        // and flags are in place.
        try {
            // Query eligible entities ids for feature id.
            List<Integer> entityIds = getHelper().getNumericScoreDao().getEntityIdsByFeatureId(featureId);

            // Loop over entities ids.
            for (int entityId : entityIds) {
                // Get entity value.
                byte value = getTranslatedNumericScoreValue(featureId, entityId);

                // Common or rare scores.
                if (value == 1 || value == 2) {
                    // Update matching values.
                    decrementMatches(featureId, entityId, value);
                }
            }

        } catch (Exception e) {
            L.e(LOG_TAG, "exception during unselectFeature: " + e.getMessage(), e);
        }

    }

    /**
     * 
     * Calculates state backward match.
     * 
     * @param featureId
     *            Feature id of the state.
     * @param stateId
     *            Unselected state id.
     * 
     */
    private void calculateStateBackwardMatch(int featureId, int stateId) {
        L.d(LOG_TAG, "calculateStateBackwardMatch, stateId: " + stateId);

        // Mirrors calculateStateForwardMatch. The flags must not have changed since the state was
        // selected for the counts to return to their earlier values.
        try {
            // Query scores with entityId for matching value
            List<NormalScore> scores = getHelper().getNormalScoreDao().getByStateId(stateId);

            // Loop over scores...
            for (NormalScore score : scores) {
                // Calculate matching value.
                byte value = getTranslatedNormalScoreValue(score.getValue());
                // Valid score; 1 = common, 2 = rare.
                if (value == 1 || value == 2) {
                    // Get entity id.
                    int entityId = score.getEntityId();
                    // Update matching values.
                    decrementMatches(featureId, entityId, value);
                }
            }

        } catch (Exception e) {
            L.e(LOG_TAG, "exception during unselectState: " + e.getMessage(), e);
        }

    }

    /**
     * 
     * Decrement andOr and matches matrixes.
     * 
     * @param featureId
     * @param entityId
     * @param score
     */
    private void decrementMatches(int featureId, int entityId, byte score) {

        // Check and_or value.
        int value = andOr.get(entityId, featureId);

        // Avoids further decrement if feature was unselected.
        if (value > 0) {

            // Update and_or matrix.
            if (andOr.decrement(entityId, featureId) == 0) {
                // CHARS falls only when the last match for this feature is removed, mirroring the
                // first-match rule in incrementMatches.
                matches.decrement(entityId, CHARS_COL);
            }

            // Update selected matches.
            matches.decrement(entityId, STATES_COL);

            // Update commons/rares matches.
            if (score == 1) {
                matches.decrement(entityId, COMMONS_COL);
            } else if (score == 2) {
                matches.decrement(entityId, RARES_COL);
            }

        }

    }

    /**
     * 
     * Updates remaining/discarded entities and fires entities discarded or
     * restored event.
     * 
     * @param select
     *            Whether a selection (rather than an unselection) was made.
     * 
     */
    private void reportMatches(boolean select) {
        L.d(LOG_TAG, "reportMatches, entered");

        // With nothing selected, every entity counts as matching, so all discarded entities are
        // restored.
        boolean selectionsMade = (numFeaturesSelected > 0 || numStatesSelected > 0);

        // Report results.
        int discardCount = 0;
        int restoreCount = 0;

        // All entities id set.
        BitSet entities = entitiesIdSet;

        // Loop over entities ids.
        int entityId = entities.nextSetBit(0);
        for (; entityId >= 0; entityId = entities.nextSetBit(entityId + 1)) {

            // Entity match
            boolean characteristic = false;

            // Matches available.
            if (selectionsMade) {

                // Get any state matching condition.
                if (matchingType == MatchingType.ANY_STATE) {

                    // Get number of matches.
                    int matchesCount = matches.get(entityId, CHARS_COL);
                    // Compare to number of selected features.
                    if (matchesCount == numFeaturesSelected) {
                        // ANY_STATE. Example: with 3 features selected, an entity matching 2
                        // distinct features gives 2 != 3, so it is discarded.
                        characteristic = true;
                    }

                    // Get all states matching condition.
                } else if (matchingType == MatchingType.ALL_STATES) {

                    // Get number of matches.
                    int selectionCount = matches.get(entityId, STATES_COL);
                    // Compare to number of selected states.
                    if (selectionCount == numStatesSelected) {
                        // ALL_STATES. Example: with 4 states selected, where a numeric input
                        // counts as one, an entity needs 4 state matches to remain.
                        characteristic = true;
                    }
                }

            } else {
                characteristic = true;
            }

            // Add entity id id to remaining.
            if (characteristic) {
                // Only entities that change side are counted, so each count is the change caused
                // by this call.
                if (!entitiesRemainingIdSet.get(entityId)) {
                    entitiesRemainingIdSet.set(entityId);
                    entitiesDiscardedIdSet.clear(entityId);
                    restoreCount++;
                }
                // Add entity id to discarded.
            } else if (entitiesRemainingIdSet.get(entityId)) {
                entitiesRemainingIdSet.clear(entityId);
                entitiesDiscardedIdSet.set(entityId);
                discardCount++;
            }
        }

        // Selection made.
        if (select) {
            // A single event fires with a single count. After a selection, ties go to
            // entities_discarded, including 0 and 0; after an unselection, ties go to
            // entities_restored.
            if (restoreCount > discardCount) {
                fireEvent(new AppEvent("entities_restored", restoreCount));
            } else {
                fireEvent(new AppEvent("entities_discarded", discardCount));
            }
            // Unselection made.
        } else {
            if (discardCount > restoreCount) {
                fireEvent(new AppEvent("entities_discarded", discardCount));
            } else {
                fireEvent(new AppEvent("entities_restored", restoreCount));
            }
        }
    }

    /**
     *
     * Process features depending on the selected state (if applicable).
     *
     */
    private void selectDependantState(int stateId) {

        // Get instance of helper.
        DatabaseHelper helper = getHelper();

        // Dependency value 1 is handled as negative and 2 as positive. Each handler runs only when
        // the state has at least one row with that value, and negatives are applied before
        // positives.
        try {
            // Get negative dependents condition.
            long noDeps = helper.getDependencyScoreDao().countByStateId(stateId,
                    (byte) 1);
            // Check negative dependencies.
            if (noDeps > 0) {
                selectNegDependentState(stateId);
            }

            // Get positive dependents condition.
            noDeps = helper.getDependencyScoreDao().countByStateId(stateId, (byte) 2);
            // Check positive dependencies.
            if (noDeps > 0) {
                selectPosDependentState(stateId);
            }

        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

    }

    /**
     * 
     * Remove feature with negative dependent state (if applicable).
     * 
     * @param stateId
     *            State id.
     */
    private void selectNegDependentState(int stateId) {
        L.d(LOG_TAG, "selectNegDependentState, stateId: " + stateId);

        // Restored/discarded count.
        int discardCount = 0;
        int restoreCount = 0;

        // Get dependent feature ids.
        List<Integer> featureIds = getDependentFeatureIds(stateId, (byte) 1);

        // Loop over feature ids.
        for (int featureId : featureIds) {

            // Increment additional dependent states count.
            dependencies.increment(featureId, NEG_COUNT_COL);

            // Check if feature must be discarded or restored.
            if (!isDepFeatureRemaining(featureId)) {
                // Discard feature and flag reasons.
                if (!featuresDiscardedIdSet.get(featureId)) {
                    // Each selected state with a negative dependency adds one to NEG_COUNT. Any
                    // count above 0 keeps the feature discarded.
                    featuresDiscardedIdSet.set(featureId);
                    featuresAvailableIdSet.clear(featureId);
                    discardCount++;
                }
                // Restore feature.
            } else if (featuresDiscardedIdSet.get(featureId)) {
                featuresDiscardedIdSet.clear(featureId);
                featuresAvailableIdSet.set(featureId);
                restoreCount++;
            }
        }

        // Fire available feature changed event.
        if (discardCount > 0 || restoreCount > 0) {
            // Fire available features changed event.
            fireEvent(new AppEvent("features_changed"));
        }

    }

    /**
     * 
     * Restore feature with positive dependent state (if applicable).
     * 
     * @param stateId
     *            State id.
     */
    private void selectPosDependentState(int stateId) {
        L.d(LOG_TAG, "selectPosDependentState, stateId: " + stateId);

        // Restored/discarded count.
        int restoreCount = 0;
        int discardCount = 0;

        // Get dependent feature ids.
        List<Integer> featureIds = getDependentFeatureIds(stateId, (byte) 2);

        // Loop over feature ids.
        for (int featureId : featureIds) {

            // Increment additional positive dependent states count.
            dependencies.increment(featureId, POS_COUNT_COL);

            // Check if feature must be discarded or restored.
            if (isDepFeatureRemaining(featureId)) {
                // Restore feature.
                if (featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.clear(featureId);
                    featuresAvailableIdSet.set(featureId);
                    restoreCount++;
                }
            } else {
                // Discard feature and flag reasons.
                if (!featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.set(featureId);
                    featuresAvailableIdSet.clear(featureId);
                    discardCount++;
                }
            }
        }

        // Fire available feature changed event.
        if (discardCount > 0 || restoreCount > 0) {
            // Fire available features changed event.
            fireEvent(new AppEvent("features_changed"));
        }

    }

    /**
     * 
     * Update dependent features affected by the unselected state.
     * 
     * @param stateId
     *            Unselected state id.
     */
    private void unselectDependantState(int stateId) {

        // Get instance of helper.
        DatabaseHelper helper = getHelper();

        try {

            // Get negative dependents condition.
            long noDeps = helper.getDependencyScoreDao().countByStateId(stateId,
                    (byte) 1);
            // Check/process negative dependencies.
            if (noDeps > 0) {
                unselectNegDependentState(stateId);
            }

            // Get positive dependents condition.
            noDeps = helper.getDependencyScoreDao().countByStateId(stateId, (byte) 2);
            // Check/process positive dependencies.
            if (noDeps > 0) {
                unselectPosDependentState(stateId);
            }

        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

    }

    /**
     * 
     * Restore feature with negative dependent state (if applicable).
     * 
     * @param stateId
     *            State id.
     */
    private void unselectNegDependentState(int stateId) {
        L.d(LOG_TAG, "unselectPositiveDependentState, stateId: " + stateId);

        // Restored/discarded count.
        int restoreCount = 0;
        int discardCount = 0;

        // Get dependent feature ids.
        List<Integer> featureIds = getDependentFeatureIds(stateId, (byte) 1);

        // Loop over feature ids.
        for (int featureId : featureIds) {

            // Decrement additional dependent states count.
            if (dependencies.get(featureId, NEG_COUNT_COL) > 0) {
                // The guard keeps the count from going below 0.
                dependencies.decrement(featureId, NEG_COUNT_COL);
            }

            // Check if feature must be discarded or restored.
            if (isDepFeatureRemaining(featureId)) {
                // Restore feature.
                if (featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.clear(featureId);
                    featuresAvailableIdSet.set(featureId);
                    restoreCount++;
                }
            } else {
                // Discard feature and flag reasons.
                if (!featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.set(featureId);
                    featuresAvailableIdSet.clear(featureId);
                    discardCount++;
                }
            }
        }

        // Fire available feature changed event.
        if (discardCount > 0 || restoreCount > 0) {
            // Fire available features changed event.
            fireEvent(new AppEvent("features_changed"));
        }

    }

    /**
     *
     * Remove feature with positive dependent state (if applicable).
     *
     * @param stateId State id.
     */
    private void unselectPosDependentState(int stateId) {
        L.d(LOG_TAG, "unselectPosDependentState, stateId: " + stateId);

        // Restored/discarded count.
        int discardCount = 0;
        int restoreCount = 0;

        // Get dependent feature ids.
        List<Integer> featureIds = getDependentFeatureIds(stateId, (byte) 2);

        // Loop over feature ids.
        for (int featureId : featureIds) {

            // Decrement additional positive dependent states count.
            if (dependencies.get(featureId, POS_COUNT_COL) > 0) {
                // The guard keeps the count from going below 0.
                dependencies.decrement(featureId, POS_COUNT_COL);
            }

            // Check if feature must be discarded or restored.
            if (!isDepFeatureRemaining(featureId)) {
                // Discard feature and flag reasons.
                if (!featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.set(featureId);
                    featuresAvailableIdSet.clear(featureId);
                    discardCount++;
                }
            } else {
                // Restore feature.
                if (featuresDiscardedIdSet.get(featureId)) {
                    featuresAvailableIdSet.set(featureId);
                    featuresDiscardedIdSet.clear(featureId);
                    restoreCount++;
                }
            }
        }

        // Fire available feature changed event.
        if (discardCount > 0 || restoreCount > 0) {
            // Fire available features changed event.
            fireEvent(new AppEvent("features_changed"));
        }

    }

    /**
     *
     * Return whether feature is still "remaining" after dependent states
     * verification.
     *
     * @param featureId Feature id.
     */
    private boolean isDepFeatureRemaining(int featureId) {

        // Evaluate negative dependants.
        int negDeps = dependencies.get(featureId, NEG_COUNT_COL);

        // Feature is still remaining?
        if (negDeps == 0) {
            // Get total positive dependencies.
            int posTotal = dependencies.get(featureId, POS_TOTAL_COL);
            // Get selected positive dependencies.
            int posDeps = dependencies.get(featureId, POS_COUNT_COL);
            // Example: POS_TOTAL 2 and POS_COUNT 0 means hidden; selecting one of those states
            // makes POS_COUNT 1 and the feature remains. Any NEG_COUNT above 0 hides it regardless
            // of the positive counts.
            return (posTotal == 0 || posDeps > 0);
        }

        return false;
    }

    /**
     *
     * Return dependent feature ids.
     *
     * @param stateId State id.
     * @param dependency Dependency score value.
     */
    private List<Integer> getDependentFeatureIds(int stateId, byte dependency) {
        List<Integer> featureIds;
        try {
            featureIds = getHelper().getDependencyScoreDao().getFeatureIds(stateId, dependency);
        } catch (SQLException e) {
            // A database error gives an empty list, so callers change nothing.
            featureIds = new ArrayList<Integer>();
        }
        return featureIds;
    }

    /**
     * 
     * Evaluates feature scoping.
     * 
     */
    private void checkScopes() {
        L.d(LOG_TAG, "checkScopes, entered");

        // Restored/discarded count.
        int restoreCount = 0;
        int discardCount = 0;

        // Get initial list.
        int featureId = scopedFeaturesIdSet.nextSetBit(0);
        for (; featureId >= 0; featureId = scopedFeaturesIdSet.nextSetBit(featureId + 1)) {

            // Discarded feature.
            if (featuresDiscardedIdSet.get(featureId)) {
                // The unscoped flag of a discarded feature is left as it was.
                continue;
            }

            // Initialize scopes for feature.
            if (!scopes.hasRow(featureId)) {
                // The row is loaded on first check and kept until closeKey.
                initScopes(featureId);
            }

            // Current unscoped flag of the feature.
            boolean featureUnscoped = featuresUnscopedIdSet.get(featureId);

            // Feature not selected, check remaining entities against scopes.
            if (!isFeatureSelected(featureId)) {

                // The feature is unscoped when any remaining entity has 1 in its scope row, and
                // the scan stops at the first such entity. With no remaining entities the loop
                // does not run, and the flag it had before is kept.
                for (int entityId = entitiesRemainingIdSet.nextSetBit(0); entityId >= 0; entityId = entitiesRemainingIdSet
                        .nextSetBit(entityId + 1)) {

                    // Remaining entity is not scoped for the feature.
                    if (scopes.get(featureId, entityId) == 1) {
                        // Set feature id as being unscoped.
                        featureUnscoped = true;
                        // Stop scanning entity ids. 
                        break;
                    } else {
                        featureUnscoped = false;
                    }
                }

            } else {
                // A selected feature is always treated as in scope.
                featureUnscoped = false;
            }

            // Feature is unscoped.
            if (featureUnscoped) {
                // Add to unscoped features id set.
                if (!featuresUnscopedIdSet.get(featureId)) {
                    featuresUnscopedIdSet.set(featureId);
                    // Remove from available.
                    if (featuresAvailableIdSet.get(featureId)) {
                        // removeFeatureAvailable also hides parent groups left without any
                        // available child.
                        removeFeatureAvailable(featureId);
                    }
                    // Increase discarded features count.
                    discardCount++;
                }
                // Restore scoped feature.
            } else if (featuresUnscopedIdSet.get(featureId)) {
                // Remove from unscoped features id set.
                featuresUnscopedIdSet.clear(featureId);
                // Add to available features.
                if (!featuresAvailableIdSet.get(featureId)) {
                    // addFeatureAvailable also reveals the parent groups above the feature.
                    addFeatureAvailable(featureId);
                }
                // Increase restored features count.
                restoreCount++;
            }
        }

        // Fire available feature changed event.
        if (discardCount > 0 || restoreCount > 0) {
            // Fire available features changed event.
            fireEvent(new AppEvent("features_changed"));
        }

    }

    /**
     * 
     * Add feature to available features, along with its unavailable parent
     * features.
     * 
     * @param featureId
     *            Feature id.
     */
    private void addFeatureAvailable(int featureId) {
        featuresAvailableIdSet.set(featureId);

        // Get parent id.
        int parendId = getFeatureParentId(featureId);
        // Walks up the group chain and stops at the first parent already available, or at a parent
        // id of 0 or below. getFeatureParentId returns -1 on error, which also ends the walk.
        while (parendId > 0 && !featuresAvailableIdSet.get(parendId)) {
            featuresAvailableIdSet.set(parendId);
            parendId = getFeatureParentId(parendId);
        }
    }

    /**
     * 
     * Remove feature from available features; parent features without any
     * available child are removed as well.
     * 
     * @param featureId
     *            Feature id.
     */
    private void removeFeatureAvailable(int featureId) {
        featuresAvailableIdSet.clear(featureId);

        // Get parent id.
        int parendId = getFeatureParentId(featureId);
        // A parent is hidden only when none of its children is available. The walk stops at the
        // first parent that keeps an available child, or at one already hidden.
        while (parendId > 0 && featuresAvailableIdSet.get(parendId)) {

            // Get child ids.
            List<Integer> childIds = getFeatureChildIds(parendId);

            // Flag list as empty.
            boolean empty = true;

            // Loop over child ids.
            for (int childId : childIds) {
                // Found an available child feature.
                if (featuresAvailableIdSet.get(childId)) {
                    // Set as not empty.
                    empty = false;
                    // Stop searching.
                    break;
                }
            }

            // Remove parent feature if list is empty.
            if (empty) {
                featuresAvailableIdSet.clear(parendId);
                // Update parent to current parent id.
                parendId = getFeatureParentId(parendId);
                // Else, found an available child feature,
                // stop searching.
            } else {
                break;
            }

        }

    }

    /**
     * 
     * Sort available feature ids that differ for the given entities by best
     * value.
     * 
     * @param entityIds
     *            Entity ids (if applicable).
     */
    public List<Integer> differences(Set<Integer> entityIds) {
        L.d(LOG_TAG, "differences, entered");

        // Grab instance of helper;
        DatabaseHelper helper = getHelper();

        // Only available features whose difference check returns 2 are ranked; 1 (no difference),
        // 0 (error) and a NaN best value are dropped. The result is sorted ascending, so the
        // lowest best value comes first. Feature type 2 is handled as numeric and 1 as normal.
        // Normal features here use calculateNormalBestValue, not the mask-based variant used by
        // findBest.
        try {

            // Capture features best values map.
            final Map<Integer, Double> diffMap = CollectionUtils.newHashMap();

            // Query best features ids.
            List<Integer> featureIds = helper.getFeatureDao().getBestFeatureIds();

            // Loop over feature ids.
            for (int featureId : featureIds) {
                // Available feature.
                if (featuresAvailableIdSet.get(featureId)) {
                    // Init.
                    int diff = -1;
                    // Get feature type.
                    byte featureType = helper.getFeatureDao().getFeatureType(featureId);
                    // Numeric feature.
                    if (featureType == 2) {
                        diff = calculateNumericDifference(featureId, entityIds);
                        // Normal feature.
                    } else if (featureType == 1) {
                        diff = calculateNormalDifference(featureId, entityIds);
                    }

                    // Check difference value.
                    if (diff == 2) {

                        double value = Double.NaN;

                        // Numeric feature.
                        if (featureType == 2) {
                            value = calculateNumericBestValue(featureId, entityIds);
                            // Normal feature.
                        } else if (featureType == 1) {
                            value = calculateNormalBestValue(featureId, entityIds);
                        }

                        // Found a difference capture the feature id.
                        if (!Double.isNaN(value)) {
                            // Add feature id.
                            diffMap.put(featureId, value);
                        }
                    }
                }
            }

            // Sort map keys.
            List<Integer> ids = new ArrayList<Integer>(diffMap.keySet());
            Collections.sort(ids, new Comparator<Integer>() {

                // Compare calculated best values.
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    // Every key in ids came from diffMap with a non-NaN value, so unboxing here
                    // never meets null.
                    return Double.compare(diffMap.get(lhs), diffMap.get(rhs));
                }

            });

            return ids;

        } catch (Exception e) {
            L.e(LOG_TAG, "exception calculating differences: " + e.getMessage(), e);
        }

        return new ArrayList<Integer>();
    }

    /**
     * 
     * Check if available normal feature id provides a difference to the
     * specified entities (used to calculate differences).
     * 
     * @param featureId
     *            Feature id.
     * @param entityIds
     *            Selected entity ids.
     * @return 2 if a difference was found, 1 if none, 0 on error.
     */
    private int calculateNormalDifference(int featureId, Set<Integer> entityIds) {
        L.d(LOG_TAG, "calculateNormalDifference, featureId: " + featureId);

        // Grab instance of helper.
        DatabaseHelper helper = getHelper();

        try {

            // Query associated states ids.
            List<Integer> stateIds = helper.getStateDao().getStateIdsForFeature(featureId);
            for (int stateId : stateIds) {

                // Query state scores.
                List<NormalScore> scores = helper.getNormalScoreDao().getByStateId(stateId, entityIds);

                // Next state.
                if (scores.size() == 0) {
                    // A state scored for none of the entities neither separates nor groups them.
                    continue;
                }

                // Not all entities scored, difference found.
                if (scores.size() != entityIds.size()) {
                    // The score row count is compared with the entity count, so a state scored for
                    // only some entities separates them. Example: with 3 entities, a state scored
                    // for 2 of them is a difference.
                    return 2;
                }

                // Get initial value.
                byte prev = getTranslatedNormalScoreValue(scores.get(0).getValue());
                // Loop over scores.
                for (int i = 1; i < scores.size(); i++) {
                    // Get current value.
                    byte value = getTranslatedNormalScoreValue(scores.get(i).getValue());
                    // Check if values don't match.
                    if (value != prev) {
                        // Every entity is scored, but the translated values differ, for example
                        // one common and one rare.
                        return 2;
                    }
                    // Update previous.
                    prev = value;
                }
            }

            // No difference found.
            return 1;

        } catch (Exception e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        // Reached only after an exception; callers treat 0 as no difference.
        return 0;

    }

    /**
     * 
     * Check if available numeric feature id provides a difference to the
     * specified entities (used to calculate differences).
     * 
     * @param featureId
     *            Feature id.
     * @param entityIds
     *            Selected entity ids.
     * @return 2 if a difference was found, 1 if none, 0 on error.
     */
    private int calculateNumericDifference(int featureId, Set<Integer> entityIds) {
        L.d(LOG_TAG, "calculateNumericDifference, featureId: " + featureId);

        try {

            // Query scores for feature and entities ids.
            List<NumericScore> scores = getHelper().getNumericScoreDao().getScores(featureId, entityIds);

            // No scores, no difference.
            if (scores.size() == 0) {
                // No score for any entity means the feature cannot separate them.
                return 1;
            }

            // All entities scored.
            if (scores.size() == entityIds.size()) {

                // Get initial value.
                byte prev = getTranslatedNumericScoreValue(scores.get(0).getValue());

                // Loop over scores.
                for (int i = 1; i < scores.size(); i++) {
                    // Get current value.
                    byte value = getTranslatedNumericScoreValue(scores.get(i).getValue());
                    // Check if values don't match.
                    if (value != prev) {
                        // This single-argument translation uses only the stored score value, not
                        // any user input. With allowMisints, 8 counts as 1, so 1 and 8 are not a
                        // difference.
                        return 2;
                    }
                    // Update previous.
                    prev = value;
                }

            } else {
                // Some entities are unscored while others are scored, which is a difference.
                return 2;
            }

            return 1;

        } catch (Exception e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        return 0;

    }

    /**
     * 
     * Find features ids that best reduces the population. Returns the list of
     * best remaining features.
     * 
     * @return features ids.
     */
    public List<Integer> findBest() {
        L.d(LOG_TAG, "findBest, entered");

        // Grab instance of helper;
        DatabaseHelper helper = getHelper();

        try {

            // Capture features best values map.
            final Map<Integer, Double> bestValues = CollectionUtils.newHashMap();

            // Convert bitset to set.
            Set<Integer> entityIds = BitSetUtils.set(entitiesRemainingIdSet);

            // At most one entity remaining, nothing to find.
            if (entityIds.size() <= 1) {
                // Fewer than two remaining entities leave nothing to separate.
                return new ArrayList<Integer>();
            }

            // Query best features ids.
            List<Integer> featureIds = helper.getFeatureDao().getBestFeatureIds();

            // Loop over feature ids.
            for (int featureId : featureIds) {
                // Available feature.
                if (featuresAvailableIdSet.get(featureId)) {

                    double bestValue = Double.NaN;

                    // Selected features keep NaN and so are left out of the result.
                    if (!selectedFeaturesIdSet.get(featureId)) {
                        // Get feature type.
                        byte featureType = helper.getFeatureDao().getFeatureType(featureId);

                        // Numeric feature.
                        if (featureType == 2) {
                            bestValue = calculateNumericBestValue(featureId, entityIds);
                            // Normal feature.
                        } else if (featureType == 1) {
                            bestValue = calculateNormalBestValueNew(featureId, entityIds);
                        }
                    }

                    L.d(LOG_TAG, "findBest, featureId: " + featureId + ", bestValue: " + bestValue);

                    // Found value, capture it.
                    if (!Double.isNaN(bestValue)) {
                        bestValues.put(featureId, bestValue);
                    }
                }
            }

            // Sort map keys.
            List<Integer> ids = new ArrayList<Integer>(bestValues.keySet());
            // Sorted ascending, so the feature giving the most even split comes first.
            Collections.sort(ids, new Comparator<Integer>() {

                // Compare calculated best values.
                @Override
                public int compare(Integer objA, Integer objB) {

                    // Get object values.
                    Double valueA = bestValues.get(objA);
                    Double valueB = bestValues.get(objB);

                    // Compare objects.
                    return valueA.compareTo(valueB);
                }
            });

            L.d(LOG_TAG, "findBest, bestIds: " + ids);

            return ids;

        } catch (Exception e) {
            L.e(LOG_TAG, "exception calculating best: " + e.getMessage(), e);
        }

        return new ArrayList<Integer>();
    }

    /**
     *
     * Calculate best value for specified normal feature id.
     *
     * @param featureId
     * @param entityIds
     * @return best value.
     */
    private double calculateNormalBestValue(int featureId, Set<Integer> entityIds) {
        L.d(LOG_TAG, "calculateNormalBestValue, featureId: " + featureId);

        // Returned value.
        double bestValue = Double.NaN;

        // Grab instance of helper.
        DatabaseHelper helper = getHelper();

        try {

            // Query associated states ids.
            List<Integer> stateIds = helper.getStateDao().getStateIdsForFeature(featureId);

            // States found.
            if (stateIds.size() > 0) {

                // Counts array.
                int[] counts = new int[stateIds.size()];

                // Collect entity ids.
                Set<Integer> entityIdSet = CollectionUtils.newHashSet();

                // Loop over states ids.
                int index = 0;
                for (int stateId : stateIds) {

                    int count = 0;

                    // Query scores with entityId for matching value
                    List<NormalScore> scores = helper.getNormalScoreDao().getByStateId(stateId, entityIds);
                    for (NormalScore score : scores) {
                        // Get value.
                        boolean validScoreSet = getValidNormalScoreSet(score.getValue());
                        // Increment ok scores if applicable.
                        if (validScoreSet) {
                            // Add to set.
                            entityIdSet.add(score.getEntityId());
                            // Increment counter.
                            count++;
                        }
                    }

                    // Save counter.
                    counts[index] = count;
                    // Increment index.
                    index++;
                }

                // Get not scored value.
                int notScored = entityIds.size() - entityIdSet.size();

                // Loop over counters to calculate score, and get total.
                double total = 0.0;
                // The best value is the sum of squared counts divided by their sum; lower means a
                // more even split. Entities with no valid score for any state are added to every
                // state, since no state can exclude them. Examples with 10 entities: counts 5 and
                // 5 give 50/10 = 5.0; 8 and 2 give 68/10 = 6.8; 4 and 4 with 2 unscored become 6
                // and 6, giving 72/12 = 6.0.
                double totalSquared = 0.0;
                for (int i = 0; i < stateIds.size(); i++) {
                    // Add not scored value to current counter.
                    counts[i] += notScored;
                    // Update totals.
                    total += counts[i];
                    totalSquared += Math.pow(counts[i], 2.0);
                }

                // Calculate best value.
                bestValue = totalSquared / total;

            }

        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        // NaN when the feature has no states or the query failed.
        return bestValue;
    }

    /**
     *
     * Calculate best value for specified normal feature id using a score mask.
     *
     * @param featureId
     * @param entityIds
     * @return best value.
     */
    private double calculateNormalBestValueNew(int featureId, Set<Integer> entityIds) {
        L.d(LOG_TAG, "calculateNormalBestValueNew, featureId: " + featureId);

        // Grab instance of helper.
        DatabaseHelper helper = getHelper();

        try {

            // Normal scores mask.
            int mask = getNormalScoreMask();

            // Query entity ids.
            MappedList<Integer> entities = helper.getNormalScoreDao().getByFeatureIdWithMask(featureId, mask,
                    entityIds);

            // No entity has a score under the mask, so the feature is not ranked.
            if (entities.size() == 0) {
                return Double.NaN;
            } else {

                // Query associated states ids.
                List<Integer> stateIds = helper.getStateDao().getStateIdsForFeature(featureId);

                // Counts array.
                int[] counts = new int[stateIds.size()];

                // Collect entity ids.
                Set<Integer> entityIdSet = CollectionUtils.newHashSet();

                // Loop over states ids.
                for (int i = 0; i < stateIds.size(); i++) {

                    // Get entity list.
                    List<Integer> list = entities.get(stateIds.get(i));

                    // Save counter.
                    counts[i] = list.size();
                    // Add to set.
                    entityIdSet.addAll(list);
                }

                // Get not scored value.
                int notScored = entityIds.size() - entityIdSet.size();

                // Loop over counters to calculate score, and get total.
                double total = 0.0;
                // Same formula as calculateNormalBestValue. With no states, the total stays 0, and
                // 0.0/0.0 yields NaN, which findBest drops.
                double totalSquared = 0.0;
                for (int i = 0; i < stateIds.size(); i++) {
                    // Add not scored value to current counter.
                    counts[i] += notScored;
                    // Update totals.
                    total += counts[i];
                    totalSquared += Math.pow(counts[i], 2.0);
                }

                // Calculate best value.
                return totalSquared / total;
            }

        } catch (Exception e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        return Double.NaN;
    }

    /**
     *
     * Calculate best value for specified numeric feature id.
     *
     * @param featureId
     * @param entityIds
     * @return best value.
     */
    private double calculateNumericBestValue(int featureId, Set<Integer> entityIds) {
        L.d(LOG_TAG, "calculateNumericBestValue, featureId: " + featureId);

        // Returned value.
        double bestValue = Double.NaN;

        try {

            // Collect ordered points.
            Set<Double> pointSet = new HashSet<Double>();

            // Starts at -1 so that the end point added after the loop is still above every outside
            // max.
            double maxOutsideMax = -1.0;

            // Query scores with entityId for matching value
            List<NumericScore> scores = getHelper().getNumericScoreDao().getScores(featureId, entityIds);

            if (CollectionUtils.isEmpty(scores)) {
                return Double.NaN;
            } else {

                for (NumericScore score : scores) {

                    // Valid score set.
                    if (getValidNumericScoreSet(score.getValue())) {
                        // Get outside values.
                        double outsideMin = score.getOutsideMin();
                        double outsideMax = score.getOutsideMax();

                        // Add to set.
                        pointSet.add(outsideMin);
                        pointSet.add(outsideMax);

                        // Save max value.
                        if (outsideMax > maxOutsideMax) {
                            maxOutsideMax = outsideMax;
                        }
                    }
                }

                // Add last intersect.
                if (pointSet.size() > 0) {
                    // The extra point sits above every outside max. It opens an interval for the
                    // highest real point and keeps the inner loop from ever reaching past the last
                    // count.
                    pointSet.add(maxOutsideMax + 1);
                }

                // Sort point set.
                List<Double> points = new ArrayList<Double>(pointSet);
                Collections.sort(points);
                // Convert point set to counts array.
                int numPoints = points.size();
                // There is one count per interval between consecutive distinct points; duplicate
                // points collapse in the set.
                int[] counts = new int[numPoints > 0 ? numPoints - 1 : 0];

                // Collect entity ids.
                Set<Integer> entityIdSet = CollectionUtils.newHashSet();

                // Each valid score counts in the interval starting at its outside min and in every
                // later interval whose start is at or below its outside max. Example: scores 1 to
                // 3 and 2 to 5 give points 1, 2, 3, 5 and 6. The first score adds to the intervals
                // from 1, 2 and 3, and the second to those from 2, 3 and 5. Counts are 1, 2, 2, 1,
                // giving 10/6, about 1.67.
                for (NumericScore score : scores) {

                    // Valid score set.
                    if (getValidNumericScoreSet(score.getValue())) {
                        // Get outside values.
                        double outsideMin = score.getOutsideMin();
                        double outsideMax = score.getOutsideMax();

                        // Find the interval starting at the outside min value.
                        for (int i = 0; (i + 1) < numPoints; i++) {

                            // Check if point matches... OMin is our reference.
                            if (outsideMin == points.get(i)) {

                                // Increment range counts.
                                counts[i]++;

                                // Increment other ranges.
                                for (int j = i + 1; j < numPoints && !(points.get(j) > outsideMax); j++) {
                                    counts[j]++;
                                }

                                // All points found, stop search.
                                break;
                            }
                        }

                        // Add to set.
                        entityIdSet.add(score.getEntityId());
                    }
                }

                // Get not scored value.
                int notScored = entityIds.size() - entityIdSet.size();

                // Loop over counters to calculate score, and get total.
                double total = 0.0;
                // Unscored entities are added to every interval, as in the normal calculation.
                double totalSquared = 0.0;
                for (int i = 0; i < counts.length; i++) {
                    // Add not scored value to current counter.
                    counts[i] += notScored;
                    // Update totals.
                    total += counts[i];
                    totalSquared += Math.pow(counts[i], 2.0);
                }

                // Calculate best value.
                bestValue = totalSquared / total;
            }

        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        return bestValue;
    }

    /**
     * 
     * Return entity's parent id.
     * 
     * @param entityId
     *            Entity id.
     * @return parent id.
     */
    private int getEntityParentId(int entityId) {

        // Get cached parent id.
        Integer parentId = entityParentIds.get(entityId);
        // Parent id not found.
        if (parentId == null) {
            // Init.
            parentId = -1;
            // -1 is cached on a database error too, so a failed lookup is not retried until
            // closeKey clears the cache.
            try {
                // Query entity.
                parentId = getHelper().getEntityDao().getParentId(entityId);
            } catch (SQLException e) {
                L.e(LOG_TAG, "exception: " + e.getMessage(), e);
            }
            // Cache value.
            entityParentIds.put(entityId, parentId);
        }

        return parentId.intValue();
    }

    /**
     * 
     * Return feature's parent id.
     * 
     * @param featureId Feature id.
     * @return Parent id.
     */
    private int getFeatureParentId(int featureId) {

        // Init.
        int parendId = -1;

        // Not cached, unlike entity parents. -1 on error ends the parent walks in
        // addFeatureAvailable and removeFeatureAvailable.
        try {
            // Query current feature.
            parendId = getHelper().getFeatureDao().getGroupId(featureId);
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        return parendId;
    }

    /**
     *
     * Return feature's children ids.
     *
     * @param featureId Feature id.
     * @return List of children ids.
     */
    private List<Integer> getFeatureChildIds(int featureId) {

        try {

            // Query child features.
            return getHelper().getFeatureDao().getFeatureIdsByGroupId(featureId);

        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        return new ArrayList<Integer>();
    }

    /**
     * 
     * Return state's feature id.
     * 
     * @param stateId
     *            State id.
     * @return Feature id.
     */
    private int getStateFeatureId(int stateId) {

        // Init.
        int featureId = -1;

        // -1 is returned on a database error.
        try {
            // Query associated feature.
            featureId = getHelper().getStateDao().getFeatureId(stateId);
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }

        return featureId;
    }

    /**
     *
     * Return feature's state ids.
     *
     * @param featureId
     *            Feature id.
     * @return State ids.
     */
    private List<Integer> getStateIdsForFeature(int featureId) {

        List<Integer> stateIds;

        try {
            // Query current feature.
            stateIds = getHelper().getStateDao().getStateIdsForFeature(featureId);
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
            // An empty list on error makes unselectState see no selected sibling states.
            stateIds = CollectionUtils.newArrayList();
        }

        return stateIds;

    }

    /**
     *
     * Return True if the normal score translates to a common or rare value. It
     * uses allowMisints and retainUncerts global values to resolve the check.
     *
     * @param score
     * @return boolean
     */
    private boolean getValidNormalScoreSet(byte score) {

        // Get translated value.
        byte value = getTranslatedNormalScoreValue(score);

        return (value == 1 || value == 2);
    }

    /**
     *
     * Translate normal score to common or rare value using uncharacteristic and
     * misinterpretation global values.
     *
     * @param score
     * @return translated score.
     */
    private byte getTranslatedNormalScoreValue(byte score) {

        // With the flags set, 4 becomes common, 8 becomes common and 16 becomes rare. Every other
        // value passes through unchanged, so only 1 and 2 count as common and rare by themselves.
        byte value = score;

        if (retainUncerts && score == 4) {
            value = 1;
        } else if (allowMisints && score == 8) {
            value = 1;
        } else if (allowMisints && score == 16) {
            value = 2;
        }

        return value;
    }

    /**
     *
     * Return True if the numeric score translates to a common value.
     * It uses the allowMisints global value to resolve the check.
     *
     * @param score
     * @return true if score is valid.
     */
    private boolean getValidNumericScoreSet(byte score) {

        // Get translated value.
        byte value = getTranslatedNumericScoreValue(score);

        return (value == 1);
    }

    /**
     *
     * Translate numeric score to common value using misinterpretation
     * global value.
     *
     * @param score
     * @return translated score.
     */
    private byte getTranslatedNumericScoreValue(byte score) {

        byte value = score;

        // Only 8 is mapped, to 1, when allowMisints is set. A call with a single byte argument
        // resolves to this overload rather than to the featureId and entityId version.
        if (allowMisints && score == 8) {
            value = 1;
        }

        return value;
    }

    /**
     * 
     * Convert normal scores flags to bit mask values.
     * 
     * @return bit mask value
     */
    private int getNormalScoreMask() {

        // Init.
        int value = 3;

        // Base 3 covers scores 1 and 2. 4 is added with retainUncerts, and 8 and 16 (0x18) with
        // allowMisints, matching getTranslatedNormalScoreValue. Example: both flags give 3 | 4 |
        // 24 = 31.
        if (retainUncerts) {
            value |= 0x4;
        }

        if (allowMisints) {
            value |= 0x18;
        }

        return value;
    }

    /**
     * 
     * Return selected feature numeric input if available.
     * 
     * @param featureId
     * @return the input, null if feature id not found.
     */
    public NumericInputHolder getFeatureInput(int featureId) {
        // null when the feature has no stored input.
        return featureInputMap.get(featureId);
    }

    /**
     * 
     * Return status of supplied feature id, indicating whether the feature is
     * in selected features id set.
     * 
     * @param featureId
     * @return boolean.
     */
    public boolean isFeatureSelected(int featureId) {
        return selectedFeaturesIdSet.get(featureId);
    }

    /**
     * 
     * Return status of supplied state id, indicating whether the state is in
     * selected sets.
     * 
     * @param stateId
     * @return boolean
     */
    public boolean isStateSelected(int stateId) {
        return selectedStatesIdSet.get(stateId);
    }

    /**
     * 
     * Return status of supplied entity id, indicating whether the entity is in
     * entities remaining sets.
     * 
     * @param entityId
     * @return boolean
     */
    public boolean isEntityRemaining(int entityId) {
        return entitiesRemainingIdSet.get(entityId);
    }

    /**
     * 
     * Return status of supplied entity id, indicating whether the entity is in
     * entities discarded sets.
     * 
     * @param entityId
     * @return boolean
     */
    public boolean isEntityDiscarded(int entityId) {
        return entitiesDiscardedIdSet.get(entityId);
    }

    /**
     * 
     * Indicates whether a feature is a positive dependent of the supplied state
     * id and is part of the selected features.
     * 
     * @param stateId
     *            State id.
     * @return boolean
     */
    public boolean hasSelectedDependents(int stateId) {

        // Flag as false.
        boolean selectedDependents = false;

        // Get dependent features ids.
        List<Integer> featureIds = getDependentFeatureIds(stateId, (byte) 2);

        // Loop over features ids.
        for (int featureId : featureIds) {
            // Feature is selected.
            if (isFeatureSelected(featureId)) {
                // Set flag.
                selectedDependents = true;
                // Stop search.
                break;
            }
        }

        // Only positive dependents (value 2) are checked; a database error gives false.
        return selectedDependents;
    }

    /**
     * Every event fired by this class passes through here.
     */
    protected void fireEvent(AppEvent event) {
        AppEventManager.instance().fireEvent(event);
    }

    /**
     * 
     * Return entity id set.
     * 
     * @return set.
     */
    public Set<Integer> getEntitiesIdSet() {
        return BitSetUtils.set(entitiesIdSet);
    }

    /**
     * 
     * Return entities remaining as a set.
     * 
     * @return set.
     */
    public Set<Integer> getEntitiesRemainingIdSet() {
        return getEntitiesRemainingIdSet(false);
    }

    /**
     * 
     * Return entities remaining as a set.
     * 
     * @param addParents
     *            Flag indicating whether to add parent entities.
     * @return set.
     */
    public Set<Integer> getEntitiesRemainingIdSet(boolean addParents) {

        Set<Integer> entityIdSet = new HashSet<Integer>();

        // Loop over entity ids.
        int entityId = entitiesRemainingIdSet.nextSetBit(0);
        for (; entityId > 0; entityId = entitiesRemainingIdSet.nextSetBit(entityId + 1)) {

            // Add id.
            entityIdSet.add(entityId);

            // Add parent if enabled.
            if (addParents) {
                // Get parent id.
                int parentId = getEntityParentId(entityId);
                // Parent id found and must be added.
                if (parentId > 0 && groupingEntitiesIdSet.get(parentId)) {
                    // Only parents that are grouping entities are added, so the set can hold ids
                    // that are not in entitiesRemainingIdSet.
                    entityIdSet.add(parentId);
                }
            }
        }

        return entityIdSet;
    }

    /**
     * 
     * Return entities discarded as a set.
     * 
     * @return set.
     */
    public Set<Integer> getEntitiesDiscardedIdSet() {
        return BitSetUtils.set(entitiesDiscardedIdSet);
    }

    /**
     * 
     * Return features available as a set.
     * 
     * @return set.
     */
    public Set<Integer> getFeaturesAvailableIdSet() {
        return BitSetUtils.set(featuresAvailableIdSet);
    }

    /**
     * 
     * Return selected states as a set.
     * 
     * @return set.
     */
    public Set<Integer> getSelectedStateIdSet() {
        return BitSetUtils.set(selectedStatesIdSet);
    }

    /**
     * 
     * Return selected features as a set.
     * 
     * @return set.
     */
    public Set<Integer> getSelectedFeatureIdSet() {
        return BitSetUtils.set(selectedFeaturesIdSet);
    }

    /**
     * 
     * Return features chosen as a set.
     * 
     * @return set.
     */
    public Set<Integer> getFeaturesChosenIdSet() {
        return BitSetUtils.set(featuresChosenIdSet);
    }

    /**
     * 
     * Return states chosen as a set.
     * 
     * @return set.
     */
    public Set<Integer> getStatesChosenIdSet() {
        return BitSetUtils.set(statesChosenIdSet);
    }

    /**
     * 
     * Return number of features available.
     * 
     * @return count.
     */
    public int getFeaturesAvailableCount() {
        return BitSetUtils.count(featuresAvailableIdSet);
    }

    /**
     * 
     * Return number of features selected.
     * 
     * @return count.
     */
    public int getFeaturesSelectedCount() {
        return BitSetUtils.count(selectedFeaturesIdSet);
    }

    /**
     * 
     * Return number of entities remaining.
     * 
     * @return count.
     */
    public int getEntitiesRemainingCount() {
        return BitSetUtils.count(entitiesRemainingIdSet);
    }

    /**
     * 
     * Return number of entities discarded.
     * 
     * @return count.
     */
    public int getEntitiesDiscardedCount() {
        return BitSetUtils.count(entitiesDiscardedIdSet);
    }

    /**
     * 
     * Return number of states.
     * 
     * @return count.
     */
    public int getStateCount() {
        return BitSetUtils.count(statesIdSet);
    }

    /**
     *
     * Return database helper.
     *
     * @return helper.
     */
    private DatabaseHelper getHelper() {
        // The helper is looked up through LucidPlayer on every call; the key holds no reference to
        // it.
        return LucidPlayer.getInstance().getDatabaseHelper(LucidPlayer.getContext());
    }

    /**
     * 
     * Matching type constants.
     *
     */
    public interface MatchingType {

        // Taxon remains when it matches every selected feature.
        byte ANY_STATE = 0;

        // Taxon remains when it matches every selected state.
        byte ALL_STATES = 1;

    }

}
