package com.solrelix.dottery.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Screens against the backend stand-in at the address the app's setting names; waits run the main looper. */
public abstract class BackendTest {
    protected Context context;
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = new Backend(context.getString(R.string.api_base_url), "stubs/backend/seed.json");
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the backend anew from the seed with one text replaced, as a test's own data. */
    protected void restartBackend(String seedText, String replacement) throws Exception {
        // The replacement touches every occurrence. A seedText that does not occur leaves the seed
        // unchanged without any error.
        Path seed = Files.createTempFile("seed", ".json");
        String text = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        Files.write(seed, text.replace(seedText, replacement).getBytes(StandardCharsets.UTF_8));
        // The old backend is stopped first, so the new one can take the same address.
        backend.stop();
        backend = new Backend(context.getString(R.string.api_base_url), seed.toString());
        backend.start();
    }

    /**
     * Runs the main looper until the condition holds: answers come from the backend's thread. Due tasks run one
     * at a time (the chests' winners ticker re-posts itself at once); with none due, the clock moves on.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10-second limit is wall-clock time, independent of the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                // With nothing due, the looper clock moves 100 ms so that delayed tasks come due.
                // The short sleep gives the backend's thread time to answer.
                looper.idleFor(Duration.ofMillis(100));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                // Running one task per pass re-checks the condition between tasks, so a task that
                // posts itself again cannot hold the loop.
                looper.runOneTask();
            }
        }
    }

    /** Signs a new Facebook account up through the API and stores its token as the app does. */
    protected String signUp(String accountId) {
        // The email is derived from the id, so each accountId signs up a distinct account.
        String token = answer(new DotteryApi(context).signInViaFB(accountId, accountId + "@example.com")).accessToken;
        PreferenceUtils.setStringProperty(context, R.string.token_key, token);
        return token;
    }

    protected static <T> T answer(Call<T> call) {
        Response<T> response = await(call);
        assertTrue(response.toString(), response.isSuccessful());
        return response.body();
    }

    protected static <T> Response<T> await(Call<T> call) {
        // A one-element array, so the callback can set the answer that the lambda below reads.
        @SuppressWarnings("unchecked") final Response<T>[] response = new Response[1];
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> r) {
                response[0] = r;
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A failed call never sets the answer, so the wait ends only through this error or
                // the timeout.
                throw new AssertionError(t);
            }
        });
        waitFor(() -> response[0] != null);
        return response[0];
    }

    /** The text of the snackbar that the screen shows. */
    protected static String snackbar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(R.id.snackbar_text) != null);
        return ((TextView) decor.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** Runs the activity that {@code caller} started for a result, and hands its result back. */
    protected static <A extends Activity> A runForResult(Activity caller, Class<A> type) {
        // Takes the most recent start-for-result, and checks it targets type.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    protected static void handBack(Activity caller, Activity finished) {
        waitFor(finished::isFinishing);
        ShadowActivity result = shadowOf(finished);
        // The caller gets the finished activity's code and data in the same way the system would
        // deliver them.
        shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
    }
}
