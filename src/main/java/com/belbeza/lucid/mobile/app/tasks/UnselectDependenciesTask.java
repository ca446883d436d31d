package com.belbeza.lucid.mobile.app.tasks;

import android.os.AsyncTask;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Task to unselect features and states that are dependent on the provided state.
 */
public class UnselectDependenciesTask extends AsyncTask<Void, Void, Boolean>{

    /**
     * Only the class name is logged, so the tag stays short and readable in log output.
     */
    private final String LOG_TAG = UnselectDependenciesTask.class.getSimpleName();

    private int mStateId;
    /**
     * FIFO queue of selected feature ids still to process. Processing a state can append more ids,
     * so the queue can grow while it is being drained.
     */
    private List<Integer> mFeatureIds;

    private TaskListener mTaskListener;

    /**
     * Construct a new task to remove features and states dependent on the provided state.
     *
     * @param stateId id of the state for which dependencies should be removed.
     */
    public UnselectDependenciesTask(int stateId){
        mStateId = stateId;
        mFeatureIds = new ArrayList<Integer>();
    }

    /**
     * Set a task listener for responding to task completion.
     *
     * @param listener the task completion listener.
     */
    public void setTaskListener(TaskListener listener){
        mTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The finally block re-enables events even if an unchecked exception escapes, so listeners
        // are never left muted.
        try{
            // Disable app events (no updates while dependencies are processed).
            AppEventManager.instance().disableEvents();

            // Create a queue of features whose dependencies should be recursively checked.
            addSelectedFeatures(mStateId);

            // Process the feature queue.
            while(mFeatureIds.size() > 0){
                // A state only adds features while it is still selected, and it is unselected
                // straight after. Each state can therefore add features at most once, which bounds
                // the loop.
                int featureId = mFeatureIds.remove(0);
                // A failed lookup gives type 0, which matches neither branch, so the feature is
                // dropped without changes.
                byte type = getFeatureType(featureId);
                if(1 == type){
                    // Feature type 1: get all the states that belong to the feature.
                    List<Integer> stateIds = getStateIds(featureId);
                    // Remove any of the states that are selected and track any selected features associated with the state.
                    for(int stateId: stateIds){
                        // States that are already unselected are skipped. A feature queued twice
                        // therefore finds nothing left to do on its second type 1 pass.
                        if(getPlayerKey().isStateSelected(stateId)){
                            addSelectedFeatures(stateId);
                            getPlayerKey().unselectState(stateId);
                        }
                    }
                }else if(2 == type){
                    // Feature type 2: simply remove the value (if any)
                    // associated with the feature.
                    getPlayerKey().unselectFeature(featureId);
                }
            }

            // This is always true. Database errors are absorbed by the lookup helpers as empty
            // results, so there is no false path.
            return true;
        }finally{
            // Enable all app event broadcasting.
            AppEventManager.instance().enableEvents();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        L.d(LOG_TAG, "onPostExecute...");
        onResult(result);
    }

    @Override
    protected void onCancelled(Boolean result) {
        L.d(LOG_TAG, "onCancelled...");
        onResult(result);
    }

    /**
     * This is shared by completion and cancellation. On cancellation the result may be null if the
     * background work did not return.
     */
    private void onResult(Boolean result){
        L.d(LOG_TAG, "onResult, result: " + result);

        // Notify listener that the task has completed.
        if (mTaskListener != null){
            mTaskListener.onTaskResult(result);
        }
    }

    /**
     * Add selected features that are associated with the state.
     *
     * @param stateId id of the state to check.
     */
    private void addSelectedFeatures(int stateId){
        // Only dependency rows with value 2 are followed. Features that are not currently selected
        // are not queued.
        List<Integer> featureIds = getFeatureIds(stateId, (byte) 2);
        for(int featureId: featureIds){
            if(getPlayerKey().isFeatureSelected(featureId)){
                mFeatureIds.add(featureId);
            }
        }
    }

    /**
     * Get a list of features that are associated with the specified state identifier loaded from
     * the dependency table for the given dependency value.
     *
     * @param stateId id state for which associated features should be returned.
     * @param dependencyValue the dependency score value to match.
     *
     * @return List of feature id's or an empty list if none found.
     */
    private List<Integer> getFeatureIds(int stateId, byte dependencyValue){
        List<Integer> featureIds;

        try{
            // On a database error an empty list is returned, so the dependency chain simply stops
            // at this state.
            featureIds = getHelper().getDependencyScoreDao().getFeatureIds(stateId, dependencyValue);
        }catch (SQLException e){
            featureIds = new ArrayList<Integer>();
        }

        return featureIds;
    }

    /**
     * Get the feature type for the specified feature identifier.
     *
     * @param featureId id of the feature whose type should be returned.
     *
     * @return byte feature type or value 0 if it could not be loaded.
     */
    private byte getFeatureType(int featureId){
        // 0 is the "unknown" value returned when the query fails.
        byte type = 0;

        try{
            type = getHelper().getFeatureDao().getFeatureType(featureId);
        }catch (SQLException e){
            // Nothing to do...
        }

        return type;
    }

    /**
     * Get the state id's that are associated with a particular feature.
     *
     * @param featureId id of the feature for which states should be returned.
     *
     * @return list of state id's or an empty list if none found.
     */
    private List<Integer> getStateIds(int featureId){
        List<Integer> stateIds;

        try{
            stateIds = getHelper().getStateDao().getStateIdsForFeature(featureId);
        }catch (SQLException e){
            stateIds = new ArrayList<Integer>();
        }

        return stateIds;
    }

    /**
     * Get the player key.
     *
     * @return instance of {@link PlayerKey}.
     */
    private PlayerKey getPlayerKey(){
        return LucidPlayer.getInstance().getPlayerKey();
    }

    /**
     * Get the database helper for accessing the database.
     *
     * @return database helper instance.
     */
    private DatabaseHelper getHelper(){
        return LucidPlayer.getInstance().getDatabaseHelper(LucidPlayer.getContext());
    }
}
