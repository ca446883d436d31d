/*
 * Shows, for one feature picked in a spinner, how each entity in a list is scored, rendered as
 * HTML in a web view. Entity and feature ids arrive as integer-list intent extras, and the spinner
 * is filled with the features' display names in the same order. Each selection the spinner reports
 * starts a DisplayDifferencesTask. That task reads the feature type and scores through getHelper()
 * DAOs on a worker thread, builds one paragraph per entity, and posts the page to the web view on
 * the UI thread. A progress dialog appears only if the task is still running after a short delay.
 */
package com.belbeza.lucid.mobile.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class DifferencesActivity extends LucidActivity
        implements Constants {

    private final String LOG_TAG = DifferencesActivity.class.getSimpleName();

    // list of entities
    private List<Integer> mEntityIds;
    // list of features
    private List<Integer> mFeatureIds;
    
    private Handler mHandler = new Handler();
    
    private String mTitle;
    
    /* lifecycle methods */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set layout
        setContentView(R.layout.differences);
        
        // Created before the extras are read, so both lists are empty rather than null when an
        // extra is absent.
        mEntityIds = new ArrayList<Integer>();
        mFeatureIds = new ArrayList<Integer>();
        
        // get title
        mTitle = getIntent().getStringExtra("_title");
        // Only a null or empty extra is replaced; a title made of spaces is kept as given.
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = getResources().getString(R.string.differences);
        }
        
        // get entities and features
        ArrayList<Integer> entities = getIntent().getIntegerArrayListExtra("_entities");
        if (entities != null && entities.size() > 0) {
            mEntityIds.addAll(entities);
        }
        ArrayList<Integer> features = getIntent().getIntegerArrayListExtra("_features");
        if (features != null && features.size() > 0) {
            mFeatureIds.addAll(features);            
        }
        
        // Must run after mFeatureIds is filled, because spinner position i maps to
        // mFeatureIds.get(i) in onSpinnerSelection.
        initFeaturesSpinner();
        
        initWebView();
        
        // set title bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        // set title
        actionBar.setTitle(mTitle);
        
        // Makes the first feature's differences the initial content.
        getSpinner(R.id.input_features).setSelection(0);        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;      
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Drops a progress dialog still waiting to be shown.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /* private methods */
    
    private void doFinish() {
        L.d(LOG_TAG, "doFinish...");
        
        finish();
    }

    private void initFeaturesSpinner() {
        // Items are added in mFeatureIds order, which is what lets a spinner position be used
        // directly as a list index.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                this, R.layout.differences_spinner_item, android.R.id.text1);
        adapter.setDropDownViewResource(R.layout.differences_spinner_dropdown);
        // populate 
        for (Integer featureId : mFeatureIds) {
            // add list type item
            adapter.add(getFeatureDisplayName(featureId));
        }

        // get spinner
        Spinner spinner = getSpinner(R.id.input_features);
        // bind it
        spinner.setAdapter(adapter);
        // add listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id) {
                onSpinnerSelection(position, id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // enable it
        spinner.setEnabled(true);
    }

    private void initWebView() {
        // get
        WebView webView = (WebView)findViewById(R.id.web_view);
        
        webView.setHorizontalScrollBarEnabled(false);
        // initialise
        webView.setVisibility(View.VISIBLE);
        // set cache mode
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // choose layer type by API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layer from KitKat on; Honeycomb up to Jelly Bean gets a software layer.
            // Earlier levels have no setLayerType, which arrived in API 11, so no call is made
            // there.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }        
    }

    /**
     * Called from the task's worker thread, so the load is posted to the UI thread, where WebView
     * must be used. The asset "resources/" base URL lets relative references in the generated HTML
     * resolve against bundled asset files.
     */
    private void updateWebView(final String data) {
        L.d(LOG_TAG, "updateWebView...");
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = (WebView)findViewById(R.id.web_view);
                String baseUrl = AssetsUtils.getAssetUrl("resources/");
                // load data
                webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
            }
        });
    }
    
    private void onResult(Boolean result) {
        L.d(LOG_TAG, "onResult, result: " + result);
    }

    /**
     * The feature id is set on the task before execute so it is in place when onPreExecute and
     * doInBackground read it.
     */
    private void onSpinnerSelection(final int position, final long id) {
        L.d(LOG_TAG, "onSpinnerSelection, position: " + position);
        
        // launch background task to prepare the differences for the selected feature
        DisplayDifferencesTask task = new DisplayDifferencesTask(this);
        task.mFeatureId = mFeatureIds.get(position);
        task.execute();
    }    
    
    /**
     * On SQLException the name falls back to "entity:" plus the id, e.g. "entity:17". Otherwise
     * the italicised or plain form is chosen by LucidPlayerConfig.
     */
    private String getEntityDisplayName(int entityId) {
        
        String name;
        
        Entity entity;
        try {
            entity = getHelper().getEntityDao().getEntity(entityId);
            if (LucidPlayerConfig.italiciseEntityNames()) {
                name = NameUtils.getEntityDisplayNameItalicised(entity);
            } else {
                name = NameUtils.getEntityDisplayName(entity);
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
            name = "entity:" + entityId;
        }
        
        return name;
    }
    
    /**
     * A list name wins outright. Otherwise a feature with groupId above zero climbs its parent
     * groups, prefixing each name with " > ", until it reaches a group whose groupId is -1 or one
     * that has a list name, which is used and ends the walk. Example: "Length" in group 5 "Leaf"
     * (no list name, groupId -1) gives "Leaf > Length". A groupId of zero or below, other than the
     * loop case, yields the bare name. Errors yield "feature:" plus the id.
     */
    private String getFeatureDisplayName(Integer featureId) {
        
        String name;
        
        try {
            Feature feature = getHelper().getFeatureDao().getFeature(featureId);
            
            if (feature.hasListName()) {
                name = feature.getListName();
            } else {
                // feature belongs to a group (groupId > 0): prefix the group names
                if (feature.getGroupId() > 0) {
                    StringBuilder buf = new StringBuilder();
                    buf.append(feature.getName());
                    // loop till we find a feature with groupId -1 
                    while (feature.getGroupId() != -1) {
                        feature = getHelper().getFeatureDao().getFeature(feature.getGroupId());
                        // if group has name
                        if (feature.hasListName()) {
                            buf.insert(0, feature.getListName().concat(" > "));
                            break;
                        } else {
                            buf.insert(0, feature.getName().concat(" > "));
                        }
                    }
                    return buf.toString();
                } else {
                    name = feature.getName();
                }
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
            name = "feature:" + featureId;
        }
        
        return name;
    }    
    
    private Spinner getSpinner(int resourceId) {
        return (Spinner)findViewById(resourceId);
    }
    
    /**
     * Background task that builds the differences HTML for one feature,
     * showing a progress dialog if it takes longer than the delay.
     */
    private class DisplayDifferencesTask extends AsyncTask<Void, Void, Boolean> {
        
        // msec
        private final static int DELAY = 500;
        
        /**
         * Built in onPreExecute before the delayed runnable is posted, so that runnable never sees
         * it null.
         */
        private AlertDialog mDialog;
        // context
        private Context mContext;
        // feature id
        private Integer mFeatureId;
        // lock
        private final Object lock = new Object();
        // finished
        private boolean mFinished;
        // timer
        private Timer mTimer;
        
        public DisplayDifferencesTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; all DAO access for the page happens here.
            return prepareDifferences();
        }
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog and its views are created
            // there.
            View progressView = View.inflate(mContext, R.layout.dialog_progress, null);
            TextView text1 = (TextView)progressView.findViewById(R.id.text_view_1);
            TextView text2 = (TextView)progressView.findViewById(R.id.text_view_2);
            text1.setText(R.string.dialog_please_wait);
            text2.setText(getString(R.string.differences_status_preparing, 
                    NameUtils.getFeatureName(mFeatureId)));
            
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.differences);
            builder.setView(progressView);                    
            mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            
            // show the dialog only if the task is not finished after the delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The lock and mFinished order this check against onFinished. If the task ends
                    // within DELAY (500 ms), mFinished is already true and the dialog is never
                    // shown. Otherwise it is shown here and dismissed by onFinished.
                    synchronized (lock) {
                        if (!mFinished && !mDialog.isShowing()) {
                            mDialog.show();
                        }
                    }
                }
            }, DELAY);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            L.d(LOG_TAG, "onPostExecute...");
            onFinished(result);
        }
        
        @Override
        protected void onCancelled(Boolean result) {
            L.d(LOG_TAG, "onCancelled...");        
            // Cancellation is reported to the activity as a failed result.
            onFinished(false);
        }  
   
        private void onFinished(Boolean result) {
            L.d(LOG_TAG, "onResult, result: " + result);   

            synchronized (lock) {
                mFinished = true;

                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                if (mTimer != null) {
                    mTimer.cancel();
                }
            }            
            
            // The activity's onResult only logs the outcome.
            DifferencesActivity.this.onResult(result);
            
        }   
        
        private Boolean prepareDifferences() {
            L.d(LOG_TAG, "prepareDifferences, featureId: " + mFeatureId);
            
            try {
                StringBuffer buf = new StringBuffer();
                
                // Read once per task; type 2 selects numeric formatting for every entity, any
                // other type the normal-score formatting.
                byte featureType = getHelper().getFeatureDao().getFeatureType(mFeatureId);
                
                for (Integer entityId : mEntityIds) {
                    buf.append("<p>");
                    // Each entity becomes one paragraph holding a bold name, a colon (&#58;), a
                    // line break and an indented description. The name is appended without
                    // escaping.
                    buf.append("<span><strong>" + getEntityDisplayName(entityId) + "</strong>&#58;</span><br/>");

                    String desc;
                    
                    // formatted score (type 2 is numeric)
                    if (featureType == 2) {
                        // get scores
                        desc = formatNumericDesc(mFeatureId, entityId);
                    } else {
                        // get scores
                        desc = formatNormalDesc(mFeatureId, entityId);
                    }
                    
                    // if not empty
                    if (StringUtils.isNotEmpty(desc)) {
                        // The description is empty only when formatting threw; otherwise it is at
                        // least "(not scored)". On an empty description the paragraph holds just
                        // the name line.
                        buf.append("<span style='padding-left:1em;'>" + desc + "</span>");
                    }
                    
                    buf.append("</p>");
                }
    
                // The html/body wrapper is added after the loop, by inserting at position 0, so
                // the paragraphs stay in mEntityIds order.
                buf.insert(0, "<html><body>");
                buf.append("</body></html>");
                
                // move to UI thread
                updateWebView(buf.toString());
            } catch (Exception e) {
                // Any failure skips updateWebView, so the web view keeps its previous content, and
                // the task reports false.
                L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
                // error
                return false;
            }
            return true;
        }
        
        private String formatNormalDesc(Integer featureId, Integer entityId) {
                        
            String desc;
            
            try {
                // sparse array keeps the entries ordered by state id
                SparseArray<String> buf = new SparseArray<String>();
                
                // get scores
                List<NormalScore> scores =
                        getHelper().getNormalScoreDao().getByFeatureIdEntityId(
                                featureId, entityId);

                // iterate over scores
                for (NormalScore score : scores) {
                    
                    // check score
                    switch (score.getValue()) {
                        // Values 1, 2, 4, and 8 or 16 map to the plain state name or the name with
                        // the suffix shown. Scores with any other value are left out.
                        case 1:
                            // Keyed by state id, so two scores for the same state keep only the
                            // last one put.
                            buf.put(score.getStateId(), NameUtils.getStateName(score.getStateId()));
                            break;
                        case 2:
                            buf.put(score.getStateId(), 
                                    NameUtils.getStateName(score.getStateId()) + " (rarely)");
                            break;
                        case 4:
                            buf.put(score.getStateId(), 
                                    NameUtils.getStateName(score.getStateId()) + " (?)");
                            break;
                        case 8:
                        case 16:
                            buf.put(score.getStateId(),
                                    NameUtils.getStateName(score.getStateId()) + " (by misinterpretation)");
                            break;
                    }
                }
                
                // if found results
                if (buf.size() > 0) {
                    StringBuffer diffBuf = new StringBuffer();
    
                    // iterate over collected scores
                    for (int i = 0; i < buf.size(); i++) {
                        int key = buf.keyAt(i);
                        // Joins with commas and puts "or " before the final item. For A, B, C:
                        // "A", then ", B", then ", or C", giving "A, B, or C". Two items give "A,
                        // or B"; one gives just "A".
                        if (i > 0) {
                            diffBuf.append(", ");
                            // if last item
                            if (i + 1 >= buf.size()) {
                                // add word 'or'
                                diffBuf.append("or ");
                            }
                        }
                        diffBuf.append(buf.get(key));
                    }
                    // get string
                    desc = diffBuf.toString(); 
                } else {
                    // No scores with a recognised value, including an empty score list.
                    desc = "(not scored)";
                }
            } catch (Exception e) {
                L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
                // An empty string makes prepareDifferences omit the description span for this
                // entity.
                desc = "";
            }
            
            return desc;
        } 

        private String formatNumericDesc(Integer featureId, Integer entityId) {
            
            String desc;
            
            try {
                List<String> buf = new ArrayList<String>();
                
                // get feature
                Feature feature = 
                        getHelper().getFeatureDao().getFeature(featureId);
                
                // get scores
                List<NumericScore> scores = getHelper().getNumericScoreDao()
                        .getScores(featureId, entityId);
                
                // iterate over scores
                for (NumericScore score : scores) {
                    // check score
                    switch (score.getValue()) {
                        // Values 1, 4 and 8 are kept and others dropped. Unlike the normal case,
                        // the list keeps score order and allows repeats.
                        case 1:
                            // add score
                            buf.add(getNumericScoreString(score));
                            break;
                        case 4:
                            buf.add("(?)");
                            break;
                        case 8:
                            buf.add(getNumericScoreString(score).concat(" (by misinterpretation)"));
                            break;
                    }
                }	        
                
                // if found results
                if (buf.size() > 0) {
                    StringBuffer diffBuf = new StringBuffer();
    
                    // iterate over collected scores
                    for (int i = 0; i < buf.size(); i++) {
                        if (i > 0) {
                            diffBuf.append(", ");
                            // if last item
                            if (i + 1 >= buf.size()) {
                                // add word 'or'
                                diffBuf.append("or ");
                            }
                        }
                        // add attribute str
                        diffBuf.append(buf.get(i));
                    }  
                    
                    // if feature units not empty
                    if (StringUtils.isNotBlank(feature.getUnits())) {
                        // Units are appended once after the whole joined list, e.g. "2.0-5.0, or
                        // 7.0-9.0 mm".
                        diffBuf.append(" " + feature.getUnits());
                    }
                    
                    // get buffer
                    desc = diffBuf.toString(); 
                } else {
                    desc = "(not scored)";
                }
            } catch (Exception e) {
                L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
                desc = "";
            }
            
            return desc;
        }
        
        /**
         * Outside bounds are shown only where they differ from the normal range under
         * Double.compare. Example: outsideMin 1.0, normalMin 2.0, normalMax 5.0, outsideMax 5.0
         * gives "(1.0-)2.0-5.0".
         */
        private String getNumericScoreString(NumericScore score) {
            StringBuffer buf = new StringBuffer();
            
            // outside possible?
            if (Double.compare(score.getOutsideMin(), score.getNormalMin()) != 0) {
                buf.append("(" + score.getOutsideMin() + "-)");
            }
            
            buf.append(score.getNormalMin()).append("-").append(score.getNormalMax());
            
            // outside possible?
            if (Double.compare(score.getNormalMax(), score.getOutsideMax()) != 0) {
                buf.append("(-" + score.getOutsideMax() + ")");
            }
            
            return buf.toString();
        }
    }  
}
