package com.gamebud.talkingtom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.draletix.android.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests and the start command: the app started as the launcher starts it. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Opens the app's store before the first start, so a test can lay stored data down. */
    public static void openStore() {
        Application.INSTANCE.initialize(RuntimeEnvironment.getApplication(),
                throwable -> Log.e("Test", "Exception", throwable), Application.SMART_TOY_PARENT);
    }

    /** Launches MainActivity from a MAIN/LAUNCHER intent and runs the two splash screens. */
    public static ActivityController<MainActivity> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.gamebud.talkingtom", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(5000);
        return controller;
    }

    /**
     * Lets the main looper's clock run for the given time, in steps, while as much real time
     * passes for the network threads (socket, REST pool).
     */
    public static void idle(long millis) {
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles until the condition holds, for at most the given time; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        for (long step = 0; step < millis && !condition.getAsBoolean(); step += 100) {
            idle(100);
        }
        return condition.getAsBoolean();
    }

    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer);
    }
}
