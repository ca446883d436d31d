/*
 * Displays one state: an optional image pager child fragment above a WebView that shows the
 * state's fact sheet. newInstance stores the state id in the fragment arguments, and onCreate
 * reads it back, so the id is kept when the framework re-creates the fragment. onCreateView adds
 * the pager child. onActivityCreated runs after the view exists; it reloads the state, sets
 * whether the pager container and the WebView are visible, and loads the fact sheet URL. The state
 * is read from the database once in hasImages and again in onActivityCreated.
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
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;

/**
 * Main fragment to display state.
 *
 */
public class StateFragment extends LucidFragment {

    private final static String LOG_TAG = StateFragment.class.getSimpleName();

    private int mStateId;

    private WebView mWebView;

    /**
     * The id goes into the arguments rather than a field because the framework keeps fragment
     * arguments across re-creation.
     */
    static StateFragment newInstance(int stateId) {
        Bundle args = new Bundle();
        args.putInt("_item_id", stateId);

        StateFragment f = new StateFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the id is -1.
        mStateId = getArguments() != null ? getArguments().getInt("_item_id") : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.state_fragment, container, false);

        // Add the image pager as a child fragment when the state has images, unless the child
        // manager has restored or kept one
        if (LucidPlayerConfig.stateImageGallery() && hasImages(mStateId)
                && getChildFragmentManager().findFragmentById(R.id.image_pager) == null) {

            // state image type
            byte assetType = 2;

            Fragment f = ImagePagerFragment.newInstance(assetType, mStateId);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.image_pager, f);
            ft.commit();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWebView = (WebView)getView().findViewById(R.id.web_view);
        mWebView.setHorizontalScrollBarEnabled(false);

        try {

            State state = getState(mStateId);

            // The same condition as in onCreateView. GONE removes the pager container from the
            // layout, so a state without images leaves no empty space.
            if (LucidPlayerConfig.stateImageGallery() && state.getHasImages()) {
                // show image pager
                getView().findViewById(R.id.image_pager).setVisibility(View.VISIBLE);

            } else {
                getView().findViewById(R.id.image_pager).setVisibility(View.GONE);
            }

            // The fact sheet path is turned into a text path, then into an asset URL, which the
            // WebView loads. A state without a fact sheet hides the WebView.
            if (state.getHasFactSheet()) {
                String path = AssetsUtils.getTextPath(state.getFactSheetPath());
                final String assetUrl = AssetsUtils.getAssetUrl(path);
                mWebView.loadUrl(assetUrl);
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mWebView.setVisibility(View.GONE);
            }

        } catch (SQLException sqe) {
            // When the state cannot be read, both views keep their layout defaults and no page is
            // loaded.
            L.e(LOG_TAG, "exception: " + sqe.getMessage(), sqe);
        }
    }

    private State getState(int stateId) throws SQLException {
        return getHelper().getStateDao().getState(stateId);
    }

    /**
     * Returns false on SQLException, so a database failure just leaves out the image pager.
     */
    private boolean hasImages(int stateId) {

        boolean hasImages = false;

        try {
            State state = getState(stateId);
            hasImages = state.getHasImages();

        } catch (SQLException sqe) {
            // ignore
        }

        return hasImages;
    }

}
