/*
 * Initialises a key through the player singleton on a background thread, behind a progress spinner
 * that appears only if the work is still running after the configured delay. The caller runs it
 * with one Key to initialise that key, or with no arguments for the player's no-argument initKey.
 * Completion and cancellation both go through onResult, which dismisses a visible dialog and
 * reports the Boolean result to the TaskListener.
 */
package com.belbeza.lucid.mobile.app.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.model.Key;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.utils.L;

public class InitKeyTask extends AsyncTask<Key, Void, Boolean> {

    private final String LOG_TAG = InitKeyTask.class.getSimpleName();

    private boolean mFinished = false;

    private Context mContext;

    private TaskListener mTaskListener;

    private ProgressDialog mDialog;

    public InitKeyTask(Context context) {
        mContext = context;
    }

    public void setTaskListener(TaskListener listener) {
        mTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(Key... params) {
        // Exactly one Key selects that key; with two or more arguments neither branch runs, yet
        // the task still reports true.
        if (params.length == 1) {
            LucidPlayer.getInstance().initKey(params[0]);
        } else if (params.length == 0) {
            LucidPlayer.getInstance().initKey();
        }
        mFinished = true;
        return true;
    }

    @Override
    protected void onPreExecute() {

        // Set initial message text
        String messageText = ResourceUtils.getString("status_initialising_key");

        // Initialise the dialog and display it
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(messageText);
        mDialog.setIndeterminate(true);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCanceledOnTouchOutside(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the background work already finished or the task was cancelled
                // before the delay ran out, so short initialisations never show the dialog.
                if (!mFinished && !isCancelled()) {
                    mDialog.show();
                }
            }
        }, LucidPlayerConfig.taskProgressDialogDelay());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        L.d(LOG_TAG, "onPostExecute...");
        onResult(result);
    }

    @Override
    protected void onCancelled(Boolean result) {
        L.d(LOG_TAG, "onCancelled...");
        // Set here too so a still-pending delayed runnable will not show the dialog after
        // cancellation.
        mFinished = true;
        onResult(result);
    }

    private void onResult(Boolean result) {
        L.d(LOG_TAG, "onResult: " + result);

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mTaskListener != null) {
            mTaskListener.onTaskResult(result);
        }
    }

}
