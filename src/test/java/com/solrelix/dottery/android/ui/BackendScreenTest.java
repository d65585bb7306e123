package com.solrelix.dottery.android.ui;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens against the backend stand-in at the app's address, with a user signed in as LoginActivity does it. */
public abstract class BackendScreenTest {
    protected Context context;
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = new Backend(context.getString(R.string.api_base_url), "stubs/backend/seed.json");
        backend.start();
        String token = call(new DotteryApi(context).signInViaFB("1", "fb@example.com")).accessToken;
        PreferenceUtils.setStringProperty(context, R.string.token_key, token);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper (where Retrofit answers) until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Runs a bounded number of due tasks, as a runnable that posts itself again
                // (the chests' winners ticker) would keep idleFor from ever returning.
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static <T> T call(Call<T> call) {
        Response<T> response = await(call);
        assertTrue(response.toString(), response.isSuccessful());
        return response.body();
    }

    protected static <T> Response<T> await(Call<T> call) {
        final Response<T>[] response = new Response[1];
        call.enqueue(new retrofit2.Callback<T>() {
            public void onResponse(Call<T> c, Response<T> r) { response[0] = r; }
            public void onFailure(Call<T> c, Throwable t) { throw new AssertionError(t); }
        });
        waitUntil(() -> response[0] != null);
        return response[0];
    }

    /** Waits for a list to show rows, then lays it out so that each row is bound. */
    protected static RecyclerView rows(View root, int listId, int count) {
        final RecyclerView list = (RecyclerView) root.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        return list;
    }

    /** Lays the list out tall enough for its rows, so that each is bound as it stands now. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the fragment that an activity shows under the tag, once it is there. */
    protected static View fragmentView(FragmentActivity activity, String tag) {
        waitUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
