/*
 * Shows one feature whose id arrives in the fragment arguments, as an optional image pager above a
 * web view holding its fact sheet. onCreate reads the id, onCreateView inflates the layout and
 * adds an image pager child when the feature has images, and onActivityCreated loads the feature
 * again to set the pager's visibility and load or hide the fact sheet. Unlike EntityFragment, the
 * image pager here depends on no config flag.
 */
package com.belbeza.lucid.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.image.pager.ImagePagerFragment;
import com.belbeza.lucid.mobile.app.tools.LucidFragment;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;

public class FeatureFragment extends LucidFragment {

    private final String LOG_TAG = FeatureFragment.class.getSimpleName();

    private WebView mWebView;
    /**
     * -1 when the fragment was created without an argument bundle.
     */
    private int mFeatureId;

    public static FeatureFragment newInstance(int featureId) {
        final Bundle args = new Bundle();
        args.putInt("_item_id", featureId);
        FeatureFragment fragment = new FeatureFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt gives 0 when the bundle exists but lacks the key.
        mFeatureId = getArguments() != null ? getArguments().getInt("_item_id") : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.feature_fragment, container, false);

        // Same condition as the visibility check in onActivityCreated, so the container is shown
        // only when a pager was added. A pager restored or kept by the child manager is not added
        // again.
        if (hasImages(mFeatureId)
                && getChildFragmentManager().findFragmentById(R.id.image_pager) == null) {
            // Inject image pager
            Fragment f = ImagePagerFragment.newInstance((byte) 1, mFeatureId);
            // The transaction is scheduled, not run, so the pager attaches after this method
            // returns.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.image_pager, f);
            ft.commit();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView returned the inflated layout.
        mWebView = (WebView) getView().findViewById(R.id.web_view);

        mWebView.setHorizontalScrollBarEnabled(false);

        if (LucidPlayerConfig.webViewEnableJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

        try {
            Feature feature = getFeature(mFeatureId);
            L.d(LOG_TAG, "feature: " + feature);

            // Uses the feature loaded here, which matches the hasImages check made when the pager
            // was added.
            if (feature.getHasImages()) {
                getView().findViewById(R.id.image_pager).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.image_pager).setVisibility(View.GONE);
            }

            // The fact sheet path goes through the text path and then the asset URL; without one
            // the web view is hidden.
            if (feature.getHasFactSheet()) {
                String path = AssetsUtils.getTextPath(feature.getFactSheetPath());
                String assetUrl = AssetsUtils.getAssetUrl(path);

                mWebView.loadUrl(assetUrl);
                mWebView.setVisibility(View.VISIBLE);
            }
            else {
                mWebView.setVisibility(View.GONE);
            }
        }
        catch (SQLException e) {
            // On a database error only the log records it, and the views keep their layout
            // visibility.
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the feature by id through the helper's feature DAO.
     */
    private Feature getFeature(int featureId) throws SQLException {
        return getHelper().getFeatureDao().getFeature(featureId);
    }

    /**
     * Gives false on a SQLException, so a failed query means no image pager; the error is not
     * logged.
     */
    private boolean hasImages(int featureId) {
        boolean result = false;
        try {
            Feature feature = getFeature(featureId);
            result = feature.getHasImages();
        }
        catch (SQLException e) {
        }

        return result;
    }

}
