/*
 * Computes the best list from the player key on a background thread and hands it to a listener on
 * the UI thread. onPreExecute builds a spinner dialog and schedules it to appear only after the
 * configured delay, and only if the work has neither finished nor been cancelled by then, so quick
 * runs never flash a dialog. Either onPostExecute or onCancelled then calls onResult, which
 * dismisses any shown dialog and passes the list on; only the normal completion path also sends an
 * analytics event.
 */
package com.belbeza.lucid.mobile.app.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.utils.L;

import java.util.List;

public class FindBestTask extends AsyncTask<Void, Void, Boolean> {

    private static final String LOG_TAG = FindBestTask.class.getSimpleName();

    /**
     * Set on the background thread once the list is ready; the delayed runnable reads it to skip
     * showing the dialog.
     */
    private boolean mFinished;

    private Context mContext;

    private Listener mListener;

    private ProgressDialog mDialog;

    /**
     * Stays null until doInBackground assigns it, so a listener reached through onCancelled can
     * receive null.
     */
    private List<Integer> mBestList;

    public FindBestTask(Context context) {
        mContext = context;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        mBestList = LucidPlayer.getInstance().getPlayerKey().findBest();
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

        String feature = ResourceUtils.getString("features");

        String messageText = ResourceUtils.getString("status_calculating_best", feature);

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
        onResult(result);

        if (Analytics.enabled()) {
            LucidPlayer.getInstance().getAnalytics()
                    .sendEvent(Analytics.categoryMain(), Analytics.actionFindBest(), "");
        }
    }

    private void onResult(Boolean result) {
        L.d(LOG_TAG, "onResult, result: " + result);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mListener != null) {
            // The list is forwarded whatever the Boolean result is.
            mListener.onBestResult(mBestList);
        }
    }

    public interface Listener {

        public void onBestResult(List<Integer> bestList);

    }

}
