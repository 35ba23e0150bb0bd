package com.pelleria.share.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the paused main looper, 50 ms of its clock at a time, until the condition holds: the
 * HTTP client, the image loader and AsyncTasks work on their own threads and hand their results
 * to the main looper.
 */
public final class Await {
    public static void until(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time; the looper's clock moves only through idleFor.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advancing the clock 50 ms runs any delayed tasks. The sleep gives worker threads
            // time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt becomes a failure, so callers need no throws clause.
                throw new AssertionError(e);
            }
        }
    }
}
