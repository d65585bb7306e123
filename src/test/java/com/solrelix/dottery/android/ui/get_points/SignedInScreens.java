package com.solrelix.dottery.android.ui.get_points;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/** Starts the backend stand-in at the app's address and signs a user in, as LoginActivity stores the token. */
public abstract class SignedInScreens {
    protected Context context;
    protected Backend backend;

    @Before
    public void startBackendAndSignIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = new Backend(context.getString(R.string.api_base_url), "stubs/backend/seed.json");
        backend.start();
        String token = new DotteryApi(context).signInViaFB("1", "fb@example.com").execute().body().accessToken;
        PreferenceUtils.setStringProperty(context, R.string.token_key, token);
    }

    @After
    public void stopBackend() {
        backend.stop();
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
