/*
 * Helpers for the screen tests. idle runs only what is already due on the paused main looper.
 * waitFor also advances that looper's clock and gives real time to the app's own threads, polling
 * cond until it holds or 10 seconds of wall time pass.
 */
package com.aw.mandalaapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the screen tests share: waiting for the app's own threads, and FileProvider's roots. */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the app's threads (render loop, tasks, loaders) run until cond holds;
     * cond is read as one frame of the render loop.
     */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the paused clock forward 10 ms, so delayed posts on the main looper come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            synchronized (MainActivity.canvasController) {
                if (cond.getAsBoolean()) return;
            }
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // Real sleep, because background threads run on the wall clock, not on the
                // looper's clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, while each Robolectric test gets
     * data dirs of its own: drop the previous test's.
     */
    static void clearFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
