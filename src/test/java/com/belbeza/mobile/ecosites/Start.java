/*
 * Drives the app as a user would see it: main runs the single test through JUnit, and the test
 * walks from the launch intent to each activity started after it. For each intent it resolves the
 * activity, builds it through its lifecycle, lets AppHost run all pending work, and records the
 * screen. AppHost's static state must be installed before any app work so settle can drain it.
 */
package com.belbeza.mobile.ecosites;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The README's start command, not a test: under Robolectric, the Android host, it creates the app
 * from the manifest, starts the launcher activity, runs the app until it is idle, follows each
 * activity that the app starts, and for each screen reached writes target/screens/n-Activity.png
 * and prints the activity's name and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostWebView.class)
public class Start {

    public static void main(String[] args) {
        // Set before JUnit runs so Robolectric reads it when the runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed, so the command's status shows failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Installed first so background tasks the activities queue go to the paused executor that
        // settle drains.
        AppHost.install();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/screens");
        dir.mkdirs();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        // One intent per pass; the next comes from the queue of activities the app started, so the
        // walk ends once nothing new was started.
        while (intent != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // An intent no activity handles is reported and skipped, and the walk goes on.
            if (info == null) {
                System.out.println("No activity here handles " + intent);
            } else {
                Class<? extends Activity> type =
                        Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                AppHost.settle();
                // An activity that finishes itself while starting gets no number, so numbers count
                // only screens shown, e.g. 1, 2 even if a forwarding activity ran between them.
                if (!activity.isFinishing()) {
                    show(++screen, activity, dir);
                }
            }
            // Null when no activity is waiting, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void show(int screen, Activity activity, File dir) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + screen + " " + name + " (" + activity.getTitle() + ")");
        View content = activity.getWindow().getDecorView();
        printTexts(content);

        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        content.draw(canvas);

        // A showing dialog is drawn over the screen at nine tenths of its width and centered: on a
        // 1080-wide screen it is 972 wide with 54 pixels each side, and its height is measured at
        // most the screen's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            View view = dialog.getWindow().getDecorView();
            printTexts(view);
            int width = content.getWidth() * 9 / 10;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.AT_MOST));
            // The dialog is laid out at the origin and the canvas is moved, so drawing lands
            // centered.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.translate((content.getWidth() - width) / 2f,
                    (content.getHeight() - view.getMeasuredHeight()) / 2f);
            view.draw(canvas);
        }

        // For example screen 3 of MainActivity is written as 3-MainActivity.png.
        File file = new File(dir, screen + "-" + name + ".png");
        OutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Checkboxes and switches are prefixed with [x] or [ ] to show their state.
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            System.out.println(view.isEnabled() ? text : text + " (disabled)");
        }
        // Children are visited in order, so texts print top of the tree first, depth first.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
