/*
 * Shows one entity whose id arrives in the fragment arguments, as an optional image pager, a web
 * view holding the entity's fact sheet and a discarded notice. onCreate reads the id, onCreateView
 * inflates the layout and may add an image pager child, and onActivityCreated loads the entity to
 * set the visibility of all three parts. The entity is read from the database twice per view: once
 * by hasImages while the view is built and once in onActivityCreated.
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
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;

public class EntityFragment extends LucidFragment {

    private static final String LOG_TAG = EntityFragment.class.getSimpleName();

    /**
     * Assigned in onActivityCreated, so it is null until the activity has been created.
     */
    private WebView mWebView;
    /**
     * -1 when the fragment was created without an argument bundle.
     */
    private int mEntityId;

    /**
     * The id travels in the argument bundle under "_item_id", so a fragment the framework
     * recreates still finds it in onCreate.
     */
    public static EntityFragment newInstance(int entityId) {
        final Bundle args = new Bundle();
        args.putInt("_item_id", entityId);
        EntityFragment f = new EntityFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt gives 0 when the bundle exists but lacks the key; -1 comes only from a
        // missing bundle.
        mEntityId = getArguments() != null ? getArguments().getInt("_item_id") : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.entity_fragment, container, false);

        // The pager child is added only under these two conditions, and onActivityCreated shows
        // its container under the same two, so the container is visible only when a pager was
        // added. A pager restored or kept by the child manager is not added again.
        if (LucidPlayerConfig.entityImageGallery() && hasImages(mEntityId)
                && getChildFragmentManager().findFragmentById(R.id.image_pager) == null) {
            // Inject image pager
            Fragment f = ImagePagerFragment.newInstance((byte) 3, mEntityId);
            // The pager gets this id and the same type code that EntityPagerActivity sends as
            // "_item_type".
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.image_pager, f);
            // commit only schedules the transaction, so the pager is attached after this method
            // returns.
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

        // Without this flag JavaScript stays at the WebView default, which is off.
        if (LucidPlayerConfig.webViewEnableJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

        try {
            Entity entity = getEntity(mEntityId);
            L.d(LOG_TAG, "entity: " + entity);

            if (LucidPlayerConfig.entityImageGallery() && entity.getHasImages()) {
                getView().findViewById(R.id.image_pager).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.image_pager).setVisibility(View.GONE);
            }

            // The stored fact sheet path is turned into a text path and then into an asset URL;
            // with no fact sheet the web view is hidden instead of left empty.
            if (entity.getHasFactSheet()) {
                String path = AssetsUtils.getTextPath(entity.getFactSheetPath());
                String assetUrl = AssetsUtils.getAssetUrl(path);

                mWebView.loadUrl(assetUrl);
                mWebView.setVisibility(View.VISIBLE);
            }
            else {
                mWebView.setVisibility(View.GONE);
            }

            // The notice shows only when the player key marks the entity discarded and the config
            // allows the message.
            if (isDiscarded(entity.getId()) && LucidPlayerConfig.showDiscardedMessage()) {
                getView().findViewById(R.id.discarded).setVisibility(View.VISIBLE);
            }
            else {
                getView().findViewById(R.id.discarded).setVisibility(View.GONE);
            }
        }
        catch (SQLException e) {
            // On a database error only the log records it; the views keep the visibility set in
            // the layout.
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
    }

    /**
     * Looks the entity up by primary key through the helper's entity DAO.
     */
    private Entity getEntity(int entityId) throws SQLException {
        return getHelper().getEntityDao().queryForId(entityId);
    }

    /**
     * Gives false on a SQLException, and that error is not logged.
     */
    private boolean hasImages(int entityId) {
        boolean result = false;
        try {
            Entity entity = getEntity(entityId);
            result = entity.getHasImages();
        }
        catch (SQLException e) {
        }

        return result;
    }

    /**
     * Asks the player key rather than the entity record whether this id is discarded.
     */
    private boolean isDiscarded(int entityId) {
        return getPlayerKey().isEntityDiscarded(entityId);
    }

}
