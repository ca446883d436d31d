/*
 * Restarts the current player key on a background thread while a spinner dialog waits:
 * onPreExecute schedules it to show after the configured delay, and only if the restart is neither
 * finished nor cancelled by then. onPostExecute and onCancelled each route to onResult, which
 * dismisses a showing dialog and passes the result to the TaskListener. Only a normal finish sends
 * an analytics event, labelled with the selected key name.
 */
package com.belbeza.lucid.mobile.app.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.utils.L;

public class RestartKeyTask extends AsyncTask<Void, Void, Boolean> {

    private final String LOG_TAG = RestartKeyTask.class.getSimpleName();

    private boolean mFinished = false;

    private Context mContext;

    private TaskListener mTaskListener;

    private ProgressDialog mDialog;

    public RestartKeyTask(Context context) {
        mContext = context;
    }

    public void setTaskListener(TaskListener listener) {
        mTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        LucidPlayer.getInstance().getPlayerKey().restartKey();
        // Marks the work done before returning so the delayed show check sees it and leaves the
        // dialog hidden.
        mFinished = true;
        return true;
    }

    @Override
    protected void onCancelled(Boolean result) {
        L.d(LOG_TAG, "onCancelled...");
        mFinished = true;
        onResult(result);
    }

    @Override
    protected void onPreExecute() {

        // Set initial message text
        String messageText = ResourceUtils.getString("status_restarting_key");

        // Initialise the dialog and display it
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(messageText);
        mDialog.setIndeterminate(true);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCanceledOnTouchOutside(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mFinished && !isCancelled()) {
                    mDialog.show();
                }
            }
        }, LucidPlayerConfig.taskProgressDialogDelay());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener is told before analytics are sent, so listener code has already run even if
        // the analytics call throws.
        onResult(result);

        if (Analytics.enabled()) {
            String action = Analytics.actionRestartKey();
            String label = LucidPlayer.getInstance().getSelectedKeyName();
            LucidPlayer.getInstance().getAnalytics()
                    .sendEvent(Analytics.categoryMain(), action, label);
        }

    }

    private void onResult(Boolean result) {
        L.d(LOG_TAG, "onResult, result: " + result);
        // isShowing covers the case where the delay never elapsed and the dialog was built but
        // never shown.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mTaskListener != null) {
            mTaskListener.onTaskResult(result);
        }
    }

}
