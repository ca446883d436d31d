/*
 * Tests the first-run path through the terms screen and the later-run path straight to the main
 * screen. Each test starts an activity, takes the intent it started with nextStarted, checks where
 * that intent goes, and starts it in turn, so each step of the chain is checked before the next
 * runs.
 */
package com.belbeza.mobile.ecosites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.belbeza.lucid.mobile.app.MainActivity;
import com.belbeza.lucid.mobile.app.ScreenTestBase;
import com.belbeza.lucid.mobile.app.config.Prefs;
import com.belbeza.mobile.ecosites.helpers.PrefsHelper;
import com.belbeza.mobile.ecosites.intro.IntroTermsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartActivityTest extends ScreenTestBase {

    /**
     * Shared by two tests: a fresh start with no accepted terms must forward to the terms
     * activity.
     */
    private IntroTermsActivity openTerms() {
        start(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        Intent intent = nextStarted();
        // Checking the target first makes a wrong forward fail here with a clear message rather
        // than inside start.
        assertEquals(IntroTermsActivity.class.getName(), intent.getComponent().getClassName());
        return start(IntroTermsActivity.class, intent);
    }

    @Test
    public void firstRunAcceptsTheTermsThenOpensTheKey() {
        IntroTermsActivity terms = openTerms();
        CheckBox box = (CheckBox) terms.findViewById(R.id.accept_check_box);
        Button next = (Button) terms.findViewById(R.id.next_button);
        assertTrue(box.isEnabled());
        // Next is expected to stay disabled until the box is ticked, so the box is clicked before
        // Next.
        assertFalse(next.isEnabled());

        click(box);
        click(next);
        assertTrue(PrefsHelper.getBoolean(AppConstants.PREF_ACCEPTED_TERMS));
        Intent intro = nextStarted();
        // After acceptance the next intent names an action, not a component, so it is resolved
        // through the package manager to find its handler.
        assertEquals(terms.getString(R.string.intro_action_name), intro.getAction());
        Class<?> handler = resolve(intro);
        assertEquals(StartActivity.class, handler);

        // Started again with that action, StartActivity must now open the main screen, which shows
        // the welcome dialog.
        start(StartActivity.class, intro);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = start(MainActivity.class, main);
        Dialog welcome = latestDialog();
        assertTrue(welcome.isShowing());
        assertTrue(texts(welcome.getWindow().getDecorView()).contains(terms.getString(R.string.confirm_welcome_message)));

        ((CheckBox) welcome.findViewById(R.id.check_box)).setChecked(true);
        click(((AlertDialog) welcome).getButton(Dialog.BUTTON_NEGATIVE));
        assertTrue(Prefs.instance().getHideWelcomeMessage());
        assertFalse(activity.getLucidApplication().showWelcomeMessage());
    }

    @Test
    public void laterRunsGoStraightToTheKey() {
        // Presetting the preference stands for a user who accepted the terms on an earlier run.
        PrefsHelper.setBoolean(AppConstants.PREF_ACCEPTED_TERMS, true);
        start(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The extra defaults to false here, so the test passes only when StartActivity sets it
        // true.
        assertTrue(main.getBooleanExtra("_welcome_on_start", false));
    }

    @Test
    public void theTermsCanStillBeAcceptedAfterARotation() {
        // Rebuilding the activity as a rotation would, the checkbox must still be enabled so the
        // terms can be accepted.
        IntroTermsActivity terms = recreate(openTerms());
        assertTrue(terms.findViewById(R.id.accept_check_box).isEnabled());
    }

    private static Class<?> resolve(Intent intent) {
        try {
            return Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name);
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception lets tests call this without a throws clause and
            // still fail on it.
            throw new AssertionError(e);
        }
    }
}
