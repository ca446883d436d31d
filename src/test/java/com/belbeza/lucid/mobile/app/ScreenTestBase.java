package com.belbeza.lucid.mobile.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.database.DatabaseManager;
import com.belbeza.lucid.mobile.app.drawer.ActionDrawerItem;
import com.belbeza.mobile.ecosites.AppHost;
import com.belbeza.mobile.ecosites.HostWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs screens of the app as the host does, and ends them after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public abstract class ScreenTestBase {

    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void installHost() {
        AppHost.install();
    }

    @After
    public void endScreens() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        DatabaseManager.closeHelper(LucidPlayer.getInstance().getSelectedKeyName());
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        AppHost.settle();
        return controller.get();
    }

    /**
     * Recreates the activity, as after a rotation, and returns the new one.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.recreate();
                AppHost.settle();
                return (T) controller.get();
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /**
     * Covers the activity with another screen: paused and stopped, as under a screen it started.
     */
    protected void cover(Activity activity) {
        controllerOf(activity).pause().stop();
    }

    /**
     * Brings a covered activity back with the result of the screen it started for one.
     */
    protected void returnTo(Activity activity, Intent request, Activity finished) {
        shadowOf(activity).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        controllerOf(activity).restart().resume();
        AppHost.settle();
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /**
     * Opens the sample key as StartActivity does, then the main screen.
     */
    protected MainActivity startMain() {
        LucidPlayer player = LucidPlayer.getInstance();
        player.initKey(player.getKeyById(1));
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class));
    }

    /**
     * Opens the main screen on its page of remaining entities and returns their list.
     */
    protected ListView startRemainingEntities() {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.PAGE_ENTITIES);
        AppHost.settle();
        return fragment(main, EntitiesRemainingFragment.class).getListView();
    }

    /**
     * Taps the view and lets the app handle it.
     */
    protected static void click(View view) {
        view.performClick();
        AppHost.settle();
    }

    /**
     * Taps a button of an alert dialog (DialogInterface.BUTTON_POSITIVE, ...).
     */
    protected static void clickButton(Dialog dialog, int which) {
        click(dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which));
    }

    /**
     * Taps the main screen's drawer row of the named action.
     */
    protected static void clickDrawer(MainActivity main, String action) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof ActionDrawerItem && action.equals(((ActionDrawerItem) item).getName())) {
                shadowOf(drawer).performItemClick(i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + action);
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The texts shown in a view tree, one a line.
     */
    protected static String texts(View view) {
        StringBuilder buf = new StringBuilder();
        collect(view, buf);
        return buf.toString();
    }

    /**
     * The activity's fragment of a type, such as a page of the main screen.
     */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The fragment a pager shows: the one its adapter made the primary item.
     */
    protected static Fragment shownPage(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null
                    && fragment.getView().getParent() instanceof ViewPager) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * The image a view shows once the image loader's threads have delivered it.
     */
    protected static Drawable loadedImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            AppHost.settle();
        }
        return view.getDrawable();
    }

    private static void collect(View view, StringBuilder buf) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            buf.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buf);
            }
        }
    }
}
