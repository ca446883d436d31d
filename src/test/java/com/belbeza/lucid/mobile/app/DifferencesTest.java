/*
 * Drives the differences flow from start to finish: the drawer opens the entity picker, its
 * first-run help is dismissed for good, five entities are picked and compared, and the comparison
 * screen's page text is checked for each feature. Each started intent is captured with nextStarted
 * and passed to start, so every screen opens with the exact extras that the previous one sent.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.mobile.ecosites.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class DifferencesTest extends ScreenTestBase {

    /**
     * The comparison is rendered as HTML passed to loadDataWithBaseURL, so the shadow's last
     * loaded data is the page text that the assertions search.
     */
    private static String page(DifferencesActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void thePickedEntitiesAreComparedFeatureByFeature() {
        MainActivity main = startMain();
        clickDrawer(main, "differences");
        DifferencesListActivity list = start(DifferencesListActivity.class, nextStarted());
        Dialog help = latestDialog();
        assertTrue(texts(help.getWindow().getDecorView()).contains(main.getString(R.string.confirm_differences_message)));
        ((CheckBox) help.findViewById(R.id.check_box)).setChecked(true);
        click(((AlertDialog) help).getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(Prefs.instance().getHideDifferencesMessage());

        ListView entities = (ListView) list.findViewById(android.R.id.list);
        View compare = list.findViewById(R.id.compare_button);
        assertEquals(5, entities.getCount());
        shadowOf(entities).performItemClick(0);
        // A single picked entity leaves the compare button disabled; it is enabled once all five
        // are picked.
        assertFalse(compare.isEnabled());
        for (int i = 1; i < 5; i++) {
            shadowOf(entities).performItemClick(i);
        }
        assertTrue(compare.isEnabled());
        click(compare);

        Intent compared = nextStarted();
        // Left before the comparison is ready: its progress dialog is never shown.
        int shown = ShadowDialog.getShownDialogs().size();
        // Destroyed right after setup, the activity must drop its pending work; idling the looper
        // for a second lets any delayed dialog fire, and the count of shown dialogs must not grow.
        Robolectric.buildActivity(DifferencesActivity.class, compared).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        DifferencesActivity differences = start(DifferencesActivity.class, compared);
        Spinner features = (Spinner) differences.findViewById(R.id.input_features);
        // Three features are offered for the picked entities, and the first is selected by
        // default.
        assertEquals(3, features.getCount());
        assertEquals("Leaf > Leaf shape", features.getSelectedItem());
        // Multistate features list each entity's states in words, with marks such as (?), rarely
        // and by misinterpretation for the kinds of score.
        assertTrue(page(differences).contains("lobed, or oval (?)"));
        assertTrue(page(differences).contains("lobed (rarely), or oval (by misinterpretation)"));
        features.setSelection(1);
        // settle runs the work that the new selection queued, so the page is rendered again before
        // it is read.
        AppHost.settle();
        assertEquals("Leaf > Leaf length", features.getSelectedItem());
        // A numeric feature prints the outside bounds in brackets around the normal span, followed
        // by the feature's units.
        assertTrue(page(differences).contains("(10.0-)12.0-18.0(-22.0) cm"));

        clickDrawer(main, "differences");
        start(DifferencesListActivity.class, nextStarted());
        // The second visit shows no new dialog because the flag set above hides it, so the latest
        // dialog is still the first one.
        assertSame(help, latestDialog());
    }
}
