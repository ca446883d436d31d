/*
 * Checks entity pages: picking from the remaining list opens a pager over the remaining ids, each
 * page shows either the fact sheet or a native page with images, and the report and share actions
 * pass on the entity now shown. The second test selects a state so that some entities are
 * discarded, then checks the single entity screen's notice and which ids the pager uses when it
 * gets no list or an empty one.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.mobile.ecosites.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class EntityPagesTest extends ScreenTestBase {

    @Test
    public void anEntityOfTheRemainingListPagesOnAndIsHandedToReportAndShare() throws Exception {
        ListView list = startRemainingEntities();
        // The intent carries all five remaining ids in list order, not only the id of the clicked
        // row.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent intent = nextStarted();
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), intent.getIntegerArrayListExtra("_item_ids"));

        EntityPagerActivity pager = start(EntityPagerActivity.class, intent);
        assertEquals("Acer alpha (Red leaf maple)", pager.getSupportActionBar().getTitle());
        // An entity with a fact sheet shows it in the web view as a page from the bundled assets.
        assertEquals("file:///android_asset/ecosites/text/entities/acer_alpha.html",
                ((WebViewFragment) shownPage(pager)).getWebView().getUrl());

        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(1);
        // settle lets the pager build the new page before its views are checked.
        AppHost.settle();
        assertEquals("Acer beta (Sugar leaf maple)", pager.getSupportActionBar().getTitle());
        View page = shownPage(pager).getView();
        // This page shows no fact sheet and no discard notice, only the native view with the
        // entity's image and its caption.
        assertEquals(View.GONE, page.findViewById(R.id.web_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.discarded).getVisibility());
        assertNotNull(loadedImage((ImageView) page.findViewById(R.id.image_view)));
        assertEquals("Acer beta, leaf\n", texts(page.findViewById(R.id.image_pager)));

        click(pager.findViewById(R.id.report_button));
        // Both actions go out as intents named by string resources, carrying the id of the page
        // now shown, 3, not the id of the first page.
        assertHandedOn(nextStarted(), R.string.reporting_action_name, 3);
        shadowOf(pager).clickMenuItem(R.id.share_factsheet);
        assertHandedOn(nextStarted(), R.string.share_factsheet_action_name, 3);

        // After a rotation the page keeps its one image strip.
        pager = recreate(pager);
        // Recreating the activity rebuilds the fragment, and the strip must hold one child, not
        // one per rebuild.
        ViewGroup strip = (ViewGroup) shownPage(pager).getView().findViewById(R.id.image_pager);
        assertEquals(1, strip.getChildCount());
    }

    @Test
    public void aDiscardedEntityShowsTheNoticeAndThePagerTakesTheRemainingOnes() {
        startMain();
        // Lobed leaves: Betula delta and Pinus epsilon are discarded.
        LucidPlayer.getInstance().getPlayerKey().selectState(1);

        EntityActivity entity = start(EntityActivity.class,
                new Intent().putExtra("_item_id", 5));
        assertEquals("Betula delta (White birch)", entity.getSupportActionBar().getTitle());
        // Entity 5 is one of those discarded, so the notice shows and the image strip is hidden,
        // yet the menu actions still pass on its id.
        assertEquals(View.VISIBLE, entity.findViewById(R.id.discarded).getVisibility());
        assertEquals(View.GONE, entity.findViewById(R.id.image_pager).getVisibility());
        shadowOf(entity).clickMenuItem(R.id.submit_report);
        assertHandedOn(nextStarted(), R.string.reporting_action_name, 5);
        shadowOf(entity).clickMenuItem(R.id.share_factsheet);
        assertHandedOn(nextStarted(), R.string.share_factsheet_action_name, 5);

        // With no id list the pager uses the remaining entities: five minus the two discarded
        // leaves three pages.
        EntityPagerActivity pager = start(EntityPagerActivity.class, new Intent());
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());

        pager = start(EntityPagerActivity.class,
                new Intent().putIntegerArrayListExtra("_item_ids", new ArrayList<Integer>()));
        // An empty list passed on purpose is used as it stands rather than replaced by the
        // remaining entities, so the pager has no pages.
        assertEquals(0, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /**
     * Both entity actions send item type 3; the -1 default makes a missing id extra fail the
     * check.
     */
    private static void assertHandedOn(Intent intent, int action, int entityId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(action), intent.getAction());
        assertEquals(entityId, intent.getIntExtra("_item_id", -1));
        assertEquals(3, intent.getByteExtra("_item_type", (byte) 0));
    }
}
