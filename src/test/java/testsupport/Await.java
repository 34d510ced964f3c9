/*
 * Polls a condition every 50 ms for up to 200 rounds, about 10 s, idling the Robolectric main
 * looper each round so that callbacks posted there can run. next() uses this to wait for a queued
 * result.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Waits (up to 10 s) for what the code under test does on other threads, letting the main looper
 * run what is posted to it meanwhile.
 */
public final class Await {
    private Await() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The final check also catches a condition that became true during the last sleep.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The next of the results that callbacks put in the queue. */
    public static <T> T next(Queue<T> results) throws Exception {
        until(() -> !results.isEmpty());
        return results.poll();
    }
}
