package com.solrelix.dottery.android.ui.get_points;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrelix.dottery.android.ui.BackendTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** A signed-in user on the backend stand-in, and a wait that also moves the clock for animations and timers. */
public abstract class SignedInScreens extends BackendTest {

    @Before
    public void signIn() {
        signUp("1");
    }

    /**
     * Runs the main looper until the condition holds: answers come from the backend's thread. Due tasks run one
     * at a time (the winners ticker re-posts itself at once); with none due, the clock moves on.
     */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                looper.idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }
}
