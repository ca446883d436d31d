/*
 * Restores a saved History session into the player key on a background thread. The same session
 * passed to the constructor names itself in the waiting dialog's message and is handed to
 * restoreSession, so it must be non-null before execute. The dialog is a plain AlertDialog with a
 * title and message rather than a spinner, shown only if the restore outlasts the configured
 * delay. Completion and cancellation both end in onResult, which hides the dialog and reports to
 * the TaskListener.
 */
package com.belbeza.lucid.mobile.app.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.core.history.History;
import com.belbeza.lucid.mobile.core.utils.L;

public class RestoreSessionTask extends AsyncTask<Void, Void, Boolean> {

    private final String LOG_TAG = RestoreSessionTask.class.getSimpleName();

    private boolean mFinished = false;

    private Context mContext;

    private TaskListener mTaskListener;

    private AlertDialog mDialog;

    private History mSession;

    public RestoreSessionTask(Context context, History session) {
        mContext = context;
        mSession = session;
    }

    public void setTaskListener(TaskListener listener) {
        mTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        LucidPlayer.getInstance().getPlayerKey().restoreSession(mSession);
        mFinished = true;
        return true;
    }

    @Override
    protected void onPreExecute() {

        // Initialise the dialog and display it
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_please_wait);
        String messageText = mContext.getString(R.string.status_restoring_session, mSession.getName());
        builder.setMessage(messageText);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        // The Handler is bound to the looper of the thread running onPreExecute, so the runnable
        // runs there and checks the task state only when the delay expires.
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
        L.d(LOG_TAG, "onPostExecute...");
        onResult(result);
    }

    @Override
    protected void onCancelled(Boolean result) {
        L.d(LOG_TAG, "onCancelled...");
        // Keeps a pending delayed show from displaying the dialog after cancellation.
        mFinished = true;
        onResult(result);
    }

    private void onResult(Boolean result) {
        L.d(LOG_TAG, "onResult, result: " + result);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mTaskListener != null) {
            mTaskListener.onTaskResult(result);
        }
    }

}
