/*
 * Checks the feature and state pages reached from the main screen's feature list: a feature's fact
 * sheet, the pager over a feature's states and the single state screen. The web view clients are
 * driven by hand to pin down link handling: pages among the bundled text assets open in
 * ContentActivity, a missing one is swallowed, and other addresses go out as a view intent.
 * leafGroup sets up the shared start by entering the Leaf group and, if asked, expanding Leaf
 * shape.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.mobile.ecosites.AppHost;

import org.junit.Test;

import java.util.ArrayList;

public class FeatureStatePagesTest extends ScreenTestBase {

    private static final String ASSETS = "file:///android_asset/ecosites/text/";

    /**
     * The main screen inside the Leaf group: Back, Leaf shape (its states shown), Leaf length.
     */
    private ExpandableListView leafGroup(boolean expandLeafShape) {
        MainActivity main = startMain();
        ExpandableListView list =
                (ExpandableListView) fragment(main, FeaturesAvailableFragment.class).getListView();
        // Row 0 of the top level is the Leaf group; clicking it replaces the rows with the group's
        // own.
        clickRow(list, 0);
        if (expandLeafShape) {
            clickRow(list, 1);
        }
        return list;
    }

    private static void clickRow(ExpandableListView list, int position) {
        list.performItemClick(list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        // Each click queues a rebuild of the list; settling runs it so that the next getChildAt
        // sees the new rows.
        AppHost.settle();
    }

    @Test
    public void aFeatureFactSheetOpensFromItsTextIconAndHandsOnItsLinks() {
        ExpandableListView list = leafGroup(false);
        // The text icon opens the Leaf shape fact sheet instead of choosing the feature.
        click(list.getChildAt(1).findViewById(R.id.text_media));
        FeatureActivity feature = start(FeatureActivity.class, nextStarted());
        // The action bar shows the group's name, Leaf, while the page itself is the Leaf shape
        // fact sheet.
        assertEquals("Leaf", feature.getSupportActionBar().getTitle());
        WebView webView = fragment(feature, WebViewFragment.class).getWebView();
        assertEquals(ASSETS + "features/leaf_shape.html", webView.getUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the web view does not load the link itself; the test reads the
        // intent started in its place.
        assertTrue(client.shouldOverrideUrlLoading(webView, ASSETS + "states/lobed.html"));
        Intent content = nextStarted();
        assertEquals("ecosites/text/states/lobed.html", content.getStringExtra("_content_path"));
        assertTrue(client.shouldOverrideUrlLoading(webView, ASSETS + "states/missing.html"));
        // A link to a page missing from the assets is still consumed but starts nothing, so
        // nextStarted returns null.
        assertNull(nextStarted());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/leaf-shapes"));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/leaf-shapes", outside.getDataString());

        ContentActivity page = start(ContentActivity.class, content);
        assertEquals(ASSETS + "states/lobed.html",
                fragment(page, WebViewFragment.class).getWebView().getUrl());

        // Leaving by back is a normal finish reported as RESULT_OK, with _feature_selected false
        // because no state was chosen; the true default makes a missing extra fail.
        feature.onBackPressed();
        assertTrue(feature.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feature).getResultCode());
        assertFalse(shadowOf(feature).getResultIntent().getBooleanExtra("_feature_selected", true));
    }

    @Test
    public void aStateOpensInTheStatePagerWithItsImageStripAndFactSheet() throws Exception {
        ExpandableListView list = leafGroup(true);
        // With Leaf shape expanded, row 2 is its first state, lobed, and that row's text icon
        // opens the state pager.
        click(list.getChildAt(2).findViewById(R.id.text_media));
        StatePagerActivity pager = start(StatePagerActivity.class, nextStarted());
        assertEquals("Leaf shape", pager.getSupportActionBar().getTitle());
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.view_pager);
        // The pager holds all three states of Leaf shape and opens on the one that was clicked.
        assertEquals(3, viewPager.getAdapter().getCount());

        View page = shownPage(pager).getView();
        assertEquals(ASSETS + "states/lobed.html",
                ((WebView) page.findViewById(R.id.web_view)).getUrl());
        assertNotNull(loadedImage((ImageView) page.findViewById(R.id.image_view)));
        // Tapping the first thumbnail opens the gallery with the state's images given as asset
        // paths and the mode extra set to 1.
        click(((ViewGroup) page.findViewById(R.id.image_strip)).getChildAt(0));
        Intent gallery = nextStarted();
        ArrayList<GalleryImage> images =
                gallery.getParcelableArrayListExtra(ImageGalleryActivity.IMAGES);
        assertEquals("ecosites/images/lobed_1.png", images.get(0).getPath());
        assertEquals(1, gallery.getIntExtra(ImageGalleryActivity.MODE, -1));

        // Paged on out of the pager's reach and back: the page is rebuilt, its strip not added
        // again.
        for (int position : new int[] {1, 2, 1, 0}) {
            // Going two pages away lets the ViewPager destroy page 0's views, since only
            // neighbouring pages are kept, so coming back to 0 builds them again.
            viewPager.setCurrentItem(position);
            AppHost.settle();
            if (position == 1) {
                page = shownPage(pager).getView();
                // The middle state's page hides both its image pager and its web view.
                assertEquals(View.GONE, page.findViewById(R.id.image_pager).getVisibility());
                assertEquals(View.GONE, page.findViewById(R.id.web_view).getVisibility());
            }
        }
        page = shownPage(pager).getView();
        // The rebuilt page 0 must hold one image pager child, not one per rebuild.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.image_pager)).getChildCount());
    }

    @Test
    public void aSingleStatePageShowsTheFactSheetOrTheNativePage() {
        startMain();
        // State 1 has a fact sheet, so the single state screen shows it in a WebViewFragment under
        // the feature's name.
        StateActivity state = start(StateActivity.class, new Intent().putExtra("_item_id", 1));
        assertEquals("Leaf shape", state.getSupportActionBar().getTitle());
        WebView webView = fragment(state, WebViewFragment.class).getWebView();
        assertEquals(ASSETS + "states/lobed.html", webView.getUrl());
        // A link from a state page to a feature page opens in ContentActivity as well.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                ASSETS + "features/leaf_shape.html");
        assertEquals(ContentActivity.class.getName(), nextStarted().getComponent().getClassName());

        // State 2 is shown through StateFragment instead, with both its web view and its image
        // pager hidden.
        state = start(StateActivity.class, new Intent().putExtra("_item_id", 2));
        View page = fragment(state, StateFragment.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.web_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.image_pager).getVisibility());
    }
}
