/*
 * Checks saved sessions: saving the current choices under a name, restoring one after the key
 * restarts, the warning for an empty session, and the prompts for deleting a session and for
 * removing sessions of an older key version. openHistory and back bracket each visit so that main
 * gets the request and the result as if it had started HistoryActivity itself, and store writes
 * sessions straight into storage so that the list has known rows before the screen opens.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.history.History;
import com.belbeza.lucid.mobile.core.utils.HistoryUtils;
import com.belbeza.mobile.ecosites.AppHost;

import org.junit.Test;

import java.text.DateFormat;
import java.util.Date;
import java.util.TreeSet;

public class HistoryTest extends ScreenTestBase {

    /**
     * main and request are shared between openHistory and back, so each back must answer the
     * request of the openHistory before it.
     */
    private MainActivity main;
    private Intent request;

    private HistoryActivity openHistory() {
        clickDrawer(main, "history");
        request = nextStarted();
        cover(main);
        return start(HistoryActivity.class, request);
    }

    private static void save(HistoryActivity history) {
        shadowOf(history).clickMenuItem(R.id.action_save_session);
        AppHost.settle();
    }

    private void back(HistoryActivity history) {
        history.onBackPressed();
        // returnTo delivers the result of the history screen to main against the saved request.
        returnTo(main, request, history);
    }

    /**
     * The texts of the latest dialog, then taps its button.
     */
    private static String answer(int button) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        String texts = texts(dialog.getWindow().getDecorView());
        // The texts are read before the tap, because the tap dismisses the dialog.
        click(dialog.getButton(button));
        return texts;
    }

    private static String rows(HistoryActivity history) {
        return texts(history.findViewById(android.R.id.list));
    }

    private static void store(String name, long time, int keyVersion) {
        History session = new History();
        session.setName(name);
        session.setTime(time);
        session.setKeyVersion(keyVersion);
        // The storage key is ecosites_ plus the time, so keys whose times have the same number of
        // digits sort by time: ecosites_1000 comes before ecosites_2000.
        HistoryUtils.writeToStorage("ecosites_" + time, session);
    }

    private static String stored() {
        // A TreeSet gives a sorted string to compare, whatever order the storage lists its keys
        // in.
        return new TreeSet<String>(HistoryUtils.listStorageKeys("ecosites")).toString();
    }

    @Test
    public void aSavedSessionIsRestoredToTheMainScreen() {
        // With the find-best message hidden, clicking find best below shows its result on the main
        // screen at once.
        Prefs.instance().setHideFindBestMessage(true);
        main = startMain();
        PlayerKey key = LucidPlayer.getInstance().getPlayerKey();
        key.selectState(1);
        HistoryActivity history = openHistory();
        save(history);
        ((EditText) latestDialog().findViewById(R.id.edit_text)).setText("Lobed");
        answer(Dialog.BUTTON_POSITIVE);
        // A row shows the name and then the session time in long date, short time format, so the
        // expected text is built the same way from the key's session.
        String time = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
                .format(new Date(key.getSession().getTime()));
        assertEquals("Lobed\n" + time + "\n", rows(history));
        back(history);

        // Restarting clears the selection, so find best names Leaf shape, the best feature before
        // any choice is made.
        key.restartKey();
        clickDrawer(main, "find_best");
        assertTrue(texts(main.getWindow().getDecorView()).contains("Best feature: Leaf > Leaf shape"));
        history = openHistory();
        shadowOf((ListView) history.findViewById(android.R.id.list)).performItemClick(0);
        AppHost.settle();
        // Tapping a row asks to confirm the restore, naming the session and its time.
        assertTrue(answer(Dialog.BUTTON_POSITIVE).contains("Lobed\n" + time));
        assertTrue(texts(history.getWindow().getDecorView()).contains("Session restored: 3 entities remaining"));
        // Reported to the main screen after a rotation too.
        history = recreate(history);
        back(history);
        // The _restored_session flag is what tells main that a session was restored, and it must
        // survive the rotation.
        assertTrue(shadowOf(history).getResultIntent().getBooleanExtra("_restored_session", false));
        // Restoring state 1 again leaves 3 of the 5 entities, the same count as when the session
        // was saved.
        assertEquals(3, key.getEntitiesRemainingCount());
        assertTrue(texts(main.getWindow().getDecorView()).contains("\nLeaf > Leaf shape\n"));
        clickDrawer(main, "find_best");
        // With Leaf shape already used, find best now suggests another feature, Leaf lobes.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Best feature: Leaf lobes"));
    }

    @Test
    public void savingAnEmptySessionWarnsFirstAndListsItNewestFirst() {
        // Stored with key version 1, this session raises no removal prompt, so the first dialog
        // after saving is the empty warning.
        store("Older", 1000, 1);
        main = startMain();
        HistoryActivity history = openHistory();
        save(history);
        // Saving with nothing selected warns first; the second answer confirms the name dialog,
        // left as Untitled session.
        assertTrue(answer(Dialog.BUTTON_POSITIVE).contains(
                "You have not chosen any features yet, so no entities have been discarded."));
        answer(Dialog.BUTTON_POSITIVE);
        // The new session is listed first because its time is the latest, and Older, at time 1000,
        // follows it.
        assertTrue(rows(history).startsWith("Untitled session\n"));
        assertTrue(rows(history).contains("\nOlder\n"));
    }

    @Test
    public void deletingAndRemovingOldSessionsAreConfirmed() {
        store("Old", 1000, 0);
        store("Current", 2000, 1);
        // Version -1 is kept along with the current version 1; only the version 0 session is
        // offered for removal.
        store("Unknown version", 3000, -1);
        main = startMain();
        HistoryActivity history = openHistory();
        // Opening the history finds the old session and asks to remove it, and confirming deletes
        // ecosites_1000 from storage.
        assertTrue(answer(Dialog.BUTTON_POSITIVE).contains("Remove old sessions"));
        assertEquals("[ecosites_2000, ecosites_3000]", stored());
        // Row 1 is Current, listed after Unknown version at time 3000, and its trash icon asks
        // before deleting.
        click(((ListView) history.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.trash_icon));
        assertTrue(answer(Dialog.BUTTON_POSITIVE).contains("Delete this saved session?"));
        assertEquals("[ecosites_3000]", stored());
        assertTrue(rows(history).startsWith("Unknown version\n"));
    }
}
