/*
 * Selects a state in the player key on a background thread with no dialog, then reports to the
 * TaskListener on the UI thread; a normal finish also sends an analytics event with the state's
 * name as label and its id as value.
 */
package com.belbeza.lucid.mobile.app.tasks;

import android.os.AsyncTask;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.core.utils.L;

public class SelectStateTask extends AsyncTask<Void, Void, Boolean> {

    private final String LOG_TAG = SelectStateTask.class.getSimpleName();

    private TaskListener mTaskListener;

    private int mStateId;

    public SelectStateTask(int stateId) {
        mStateId = stateId;
    }

    public void setTaskListener(TaskListener listener) {
        mTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The only return path yields true; nothing from selectState feeds the result.
        LucidPlayer.getInstance().getPlayerKey().selectState(mStateId);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        L.d(LOG_TAG, "onPostExecute...");
        onResult(result);

        if (Analytics.enabled()) {
            String stateName = NameUtils.getStateName(mStateId);
            String category = Analytics.categoryMain();
            String action = Analytics.actionSelectState();
            // The state id doubles as the event value, so state 5 is sent as 5L.
            LucidPlayer.getInstance().getAnalytics()
                    .sendEvent(category, action, stateName, (long) mStateId);
        }

    }

    @Override
    protected void onCancelled(Boolean result) {
        L.d(LOG_TAG, "onCancelled...");
        // Cancellation still notifies the listener but sends no analytics event.
        onResult(result);
    }

    private void onResult(Boolean result) {
        L.d(LOG_TAG, "onResult, result: " + result);
        if (mTaskListener != null) {
            mTaskListener.onTaskResult(result);
        }
    }

}
