/*
 * Applies a feature selection with its numeric input to the player key on a background thread. A
 * titled wait dialog, whose message names the feature label in lower case, appears only if the
 * selection is still running when the configured delay expires. onPostExecute and onCancelled both
 * pass through onResult to dismiss the dialog and notify the TaskListener; on normal completion an
 * analytics event is also sent, carrying the feature id as its numeric value.
 */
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
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.utils.L;

public class SelectFeatureTask extends AsyncTask<Void, Void, Boolean> {

    private final String LOG_TAG = SelectFeatureTask.class.getSimpleName();

    private boolean mFinished = false;

    private Context mContext;

    /**
     * Unboxed with intValue when analytics are sent, so it must be non-null whenever analytics are
     * enabled.
     */
    private Integer mFeatureId;

    private NumericInputHolder mInput;

    private TaskListener mTaskListener;

    private AlertDialog mDialog;

    public SelectFeatureTask(Context context, Integer featureId, NumericInputHolder input) {
        mContext = context;
        mFeatureId = featureId;
        mInput = input;
    }

    public void setTaskListener(TaskListener listener) {
        mTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        getPlayerKey().selectFeature(mFeatureId, mInput);
        mFinished = true;
        return true;
    }

    @Override
    protected void onPreExecute() {

        // Set initial message text
        String featureText = ResourceUtils.getString("feature");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_please_wait);
        String messageText = ResourceUtils.getString("status_selecting_feature", featureText.toLowerCase());
        builder.setMessage(messageText);
        mDialog = builder.create();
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
        L.d(LOG_TAG, "onPostExecute...");
        onResult(result);

        if (Analytics.enabled()) {
            String featureName = NameUtils.getFeatureName(mFeatureId.intValue());
            String category = Analytics.categoryMain();
            String action = Analytics.actionSelectFeature();
            // The label joins the feature's name and the input's text; a feature named A with
            // input text B gives "A: B".
            String label = featureName + ": " + mInput.toString();
            // The feature id doubles as the event value, so feature 12 is sent as 12L.
            LucidPlayer.getInstance().getAnalytics()
                    .sendEvent(category, action, label, (long) mFeatureId.intValue());
        }

    }

    @Override
    protected void onCancelled(Boolean result) {
        L.d(LOG_TAG, "onCancelled...");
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

    /**
     * Looked up on each call, so the background work uses whichever player key the singleton holds
     * at that moment.
     */
    private PlayerKey getPlayerKey() {
        return LucidPlayer.getInstance().getPlayerKey();
    }

}
