/*
 * Checks the launch chain: InitActivity hands over to the splash, the splash fires the intro
 * action, StartActivity handles it and opens the main screen, and the main screen initialises the
 * key and shows a dialog. At each hop the test takes the next launched intent and starts it. That
 * means nextStarted must be read in launch order. An empty queue returns null, which two tests use
 * to prove that a hop happened only once or did not happen at all.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.mobile.ecosites.AppConstants;
import com.belbeza.mobile.ecosites.AppHost;
import com.belbeza.mobile.ecosites.StartActivity;
import com.belbeza.mobile.ecosites.helpers.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InitActivityTest extends ScreenTestBase {

    /**
     * Explicit intents bound to the test application, so later checks can compare component class
     * names.
     */
    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Follows the intro action to StartActivity, then to the main screen.
     */
    private void followIntro(Intent intro) {
        // The intro is reached by action rather than by class, so this action string is the only
        // link from the splash to StartActivity.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.intro_action_name),
                intro.getAction());
        start(StartActivity.class, intro);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        start(MainActivity.class, main);
        // Coming through the intro, the main screen must leave the key initialised and a dialog on
        // show.
        assertTrue(LucidPlayer.getInstance().getPlayerKey().isInit());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void theSplashLeadsAfterItsDelayThroughTheIntroToTheKey() {
        // With this preference set, InitActivity is expected to finish at once with the splash as
        // its next launch.
        PrefsHelper.setBoolean(AppConstants.PREF_ACCEPTED_TERMS, true);
        assertTrue(start(InitActivity.class, intent(InitActivity.class)).isFinishing());
        Intent splash = nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is already finishing once setup and AppHost.settle return, so its delay has
        // run within settle.
        assertTrue(start(SplashScreenActivity.class, splash).isFinishing());
        followIntro(nextStarted());
    }

    @Test
    public void aTapOnTheSplashMovesOnAtOnce() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                intent(SplashScreenActivity.class)).setup().get();
        // A tap on the splash image skips the wait; the splash finishes and launches the intro
        // action at once.
        splash.findViewById(R.id.imageView).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.intro_action_name), nextStarted().getAction());
    }

    @Test
    public void aRotatedSplashMovesOnOnce() {
        // recreate imitates a rotation, giving two instances of the splash; after settling, only
        // one launch may be queued.
        Robolectric.buildActivity(SplashScreenActivity.class, intent(SplashScreenActivity.class))
                .setup().recreate();
        AppHost.settle();
        assertNotNull(nextStarted());
        // A second read finding nothing proves that the recreated splash did not launch the intro
        // again.
        assertNull(nextStarted());
    }

    @Test
    public void withoutAScreenForTheIntroTheSplashStillCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Removing StartActivity and turning on activity checking makes the intro intent
        // unresolvable, so starting it fails; the splash must still finish and nothing is recorded
        // as started.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, StartActivity.class));
        shadowOf(app).checkActivities(true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                intent(SplashScreenActivity.class)).setup().get();
        splash.findViewById(R.id.imageView).performClick();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void withoutAnIntroTheMainScreenInitialisesTheKey() {
        Intent main = intent(MainActivity.class);
        // With these three extras set, the test expects MainActivity itself to initialise the key
        // and show its start-up dialogs.
        main.putExtra("_init_on_start", true);
        main.putExtra("_welcome_on_start", true);
        main.putExtra("_on_start", true);
        start(MainActivity.class, main);
        assertTrue(LucidPlayer.getInstance().getPlayerKey().isInit());
        // The first dialog shown is the warning and the latest is the welcome confirmation, so the
        // warning comes first.
        assertTrue(texts(ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.dialog_warning_message)));
        assertTrue(texts(latestDialog().getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.confirm_welcome_message)));
    }
}
