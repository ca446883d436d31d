package com.belbeza.lucid.mobile.app.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.utils.L;

/**
 * Task to unselect a feature.
 */
public class UnselectFeatureTask extends AsyncTask<Void, Void, Boolean>{

    /**
     * Only the class name is logged, so the tag stays short and readable in log output.
     */
    private final String LOG_TAG = UnselectFeatureTask.class.getSimpleName();

    private AlertDialog mDialog;
    private Integer mFeatureId;
    private Context mContext;
    /**
     * Set when the work ends or the task is cancelled. The delayed runnable reads it so the
     * overlay is not shown after the task is done.
     */
    private boolean mFinished;

    private TaskListener mTaskListener;

    /**
     * The context is used to build an AlertDialog, so it must be able to host a dialog window.
     */
    public UnselectFeatureTask(Context context, Integer featureId) {
        mFinished = false;
        mContext = context;
        mFeatureId = featureId;
    }

    /**
     * Set a listener that will be notified when the task completes.
     *
     * @param listener listener to notify task completion.
     */
    public void setTaskListener(TaskListener listener){
        mTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Execute task.
        getPlayerKey().unselectFeature(mFeatureId);

        mFinished = true;

        return true;
    }

    @Override
    protected void onPreExecute() {
        // Create the overlay to show if task execution exceeds the delay period.
        String type = ResourceUtils.getString("feature");

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_please_wait);
        builder.setMessage(ResourceUtils.getString(
                "status_unselecting_feature", type.toLowerCase()));
        // The dialog is built up front but shown only after the delay, so quick unselections never
        // flash an overlay.
        mDialog = builder.create();
        // A tap outside the dialog does not dismiss it, so it stays until onResult removes it.
        mDialog.setCanceledOnTouchOutside(false);

        // Set a timer to show the progress overlay if required.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(!mFinished && !isCancelled()){
                    // If task hasn't finished or been cancelled, show the overlay.
                    mDialog.show();
                }
            }
        }, LucidPlayerConfig.taskProgressDialogDelay()); // delay before overlay shown.
    }

    @Override
    protected void onPostExecute(Boolean result) {
        L.d(LOG_TAG, "onPostExecute...");

        // The overlay is dismissed and the listener notified before analytics is sent.
        onResult(result);

        // Send analytics event for feature unselection if enabled.
        if(Analytics.enabled()){
            LucidPlayer.getInstance().getAnalytics().sendEvent(
                    Analytics.categoryMain(),
                    Analytics.actionUnselectFeature(),
                    NameUtils.getFeatureName(mFeatureId), (long) mFeatureId
            );
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        L.d(LOG_TAG, "onCancelled...");

        // Prevents a pending delayed show from opening the overlay after cancellation.
        mFinished = true;

        onResult(result);
    }

    /**
     * Handle the result of task execution.
     *
     * @param result {@link Boolean} true if task completed successfully, false otherwise.
     */
    private void onResult(Boolean result){
        L.d(LOG_TAG, "onResult, result: " + result);

        // Dismiss the overlay if showing.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }

        // Notify listener that the task has completed if set.
        if (mTaskListener != null){
            mTaskListener.onTaskResult(result);
        }
    }

    /**
     * Get the player key.
     *
     * @return instance of {@link PlayerKey}.
     */
    private PlayerKey getPlayerKey(){
        return LucidPlayer.getInstance().getPlayerKey();
    }
}
