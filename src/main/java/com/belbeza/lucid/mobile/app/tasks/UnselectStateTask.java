package com.belbeza.lucid.mobile.app.tasks;

import android.os.AsyncTask;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.core.utils.L;

/**
 * Task to unselect a state.
 */
public class UnselectStateTask extends AsyncTask<Void, Void, Boolean>{

    private final String LOG_TAG = UnselectStateTask.class.getSimpleName();

    private int mStateId;

    private TaskListener mTaskListener;

    public UnselectStateTask(int stateId) {
        mStateId = stateId;
    }

    /**
     * Set a listener that will be notified when the task completes.
     *
     * @param listener listener to notify task completion.
     */
    public void setTaskListener(TaskListener listener){
        mTaskListener = listener;
    }

    /**
     * This always returns true. Only cancellation routes to onCancelled instead.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        // Execute task.
        LucidPlayer.getInstance().getPlayerKey().unselectState(mStateId);

        return true;
    }

    /**
     * Analytics is sent only on normal completion, never on cancellation.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        L.d(LOG_TAG, "onPostExecute...");

        onResult(result);

        // Send analytics event for state unselection if enabled.
        if(Analytics.enabled()){
            // The event label is the state name, or "state:<id>" if the lookup fails. The value is
            // the id as a long.
            LucidPlayer.getInstance().getAnalytics().sendEvent(
                    Analytics.categoryMain(),
                    Analytics.actionUnselectState(),
                    NameUtils.getStateName(mStateId), (long) mStateId
            );
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        L.d(LOG_TAG, "onCancelled...");
        // The listener is still notified on cancellation. The result may be null here.
        onResult(result);
    }

    /**
     * Handle the result of task execution.
     *
     * @param result {@link Boolean} true if task completed successfully, false otherwise.
     */
    private void onResult(Boolean result){
        L.d(LOG_TAG, "onResult, result: " + result);

        // Notify listener that the task has completed if set.
        if (mTaskListener != null){
            mTaskListener.onTaskResult(result);
        }
    }
}
