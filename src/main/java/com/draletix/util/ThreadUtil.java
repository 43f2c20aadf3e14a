package com.draletix.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * One fixed pool for background work (immediate and delayed) and the main looper for UI work.
 */
public class ThreadUtil {

    private static final int POOL_SIZE = 8;

    private static final ScheduledExecutorService fixedThreadPool = Executors.newScheduledThreadPool(POOL_SIZE);

    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static void runOnFixedThreadPool(Runnable runnable) {
        fixedThreadPool.execute(wrap(runnable));
    }

    public static void runOnFixedThreadPoolWithDelay(Runnable runnable, long delayMillis) {
        fixedThreadPool.schedule(wrap(runnable), delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Always posted, so the runnable runs after the current main-thread work even when called
     * from the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    public static void runOnMainThreadWithDelay(Runnable runnable, long delayMillis) {
        mainThreadHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * A throw inside a pool task would otherwise vanish silently in the executor; it is logged.
     */
    private static Runnable wrap(Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                Timber.w(t);
            }
        };
    }
}
