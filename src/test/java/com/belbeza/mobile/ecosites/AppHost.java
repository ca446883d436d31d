package com.belbeza.mobile.ecosites;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.Set;

/**
 * The host's part of running the app under Robolectric: the main looper, the app's background
 * tasks and its own threads are run until none has work left. Time on the main looper is not
 * advanced, so delayed messages wait.
 */
public final class AppHost {

    private static final long TIMEOUT_MILLIS = 30000;

    private static PausedExecutorService executor;
    private static Set<Thread> hostThreads;

    private AppHost() {
    }

    /**
     * Takes over the AsyncTask executor; call before the app starts any work.
     */
    public static void install() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        hostThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Runs the app until the main looper, the background tasks and the app's threads are idle.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = executor.runAll() > 0;
            busy |= appThreadsBusy();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * True, after a short wait, while a thread the app started is running or about to run;
     * looper threads, such as the framework's, and idle pool workers wait for work and are left
     * out.
     */
    private static boolean appThreadsBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (!hostThreads.contains(thread) && !thread.isDaemon()
                    && !(thread instanceof HandlerThread)
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED
                    || (state == Thread.State.TIMED_WAITING && !isIdleWorker(thread)))) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return true;
            }
        }
        return false;
    }

    private static boolean isIdleWorker(Thread thread) {
        for (StackTraceElement element : thread.getStackTrace()) {
            if ("getTask".equals(element.getMethodName())
                    && element.getClassName().endsWith("ThreadPoolExecutor")) {
                return true;
            }
        }
        return false;
    }
}
