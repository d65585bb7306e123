/*
 * Robolectric tests of PlayVideoActivity's ad flow. Each test writes ad data into the SDK
 * preferences, creates the cached video file and starts the activity. Because the shadowed video
 * view plays nothing, the tests call its prepared and completion listeners by hand and move the
 * main looper's clock. They check the close button countdown, the redirect with watched and
 * percent_watched appended, impressions sent to a stub server, removal of the cached file, and the
 * left and closed callbacks. They also check that a crash reaches the app's default uncaught
 * handler and ends the screen.
 */
package com.ixtevel.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtevel.resources.R;
import com.ixtevel.sdk.core.SdkConfig;
import com.ixtevel.sdk.storage.SdkPreferences;
import com.ixtevel.sdk.util.HashUtils;
import com.ixtevel.sdk.view.CenteredVideoView;
import com.ixtevel.stub.ImpressionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayVideoActivityTest {
    /**
     * The same URL goes into the ad data written by play() and into the name of the cached file,
     * so the two refer to one video.
     */
    private static final String VIDEO = "http://cdn.example/ad.mp4";

    private ImpressionServer server;
    private File cachedVideo;

    @Before
    public void storeAd() throws Exception {
        // SdkPreferences keeps the first context for good; each test has a new application.
        Field preferences = SdkPreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // A fresh impression server runs for each test and is stopped after it.
        server = ImpressionServer.start();
        Application app = RuntimeEnvironment.getApplication();
        cachedVideo = new File(app.getCacheDir(), "IxteVel" + HashUtils.sha256(VIDEO));
        // createNewFile returns false if the file already exists, so each test must begin without
        // the cached video. The tests then assert it is gone.
        assertTrue(cachedVideo.createNewFile());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void watchedVideoIsReportedAndSendsTheUserToThePlayStore() throws Exception {
        ActivityController<PlayVideoActivity> controller = play("https://play.google.com/store/apps/details?id=com.game", 0);
        PlayVideoActivity activity = controller.get();
        final List<String> told = listen();
        ShadowVideoView video = shadowOf((CenteredVideoView) activity.findViewById(R.id.video_view));
        // The prepared callback is fired manually, which starts the activity's timing.
        video.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two separate one-second steps of the main looper's clock, after which the close button
        // is visible and the countdown reads 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.countdown)).getText().toString());

        video.getOnCompletionListener().onCompletion(null);
        // watched=2 and percent_watched=50 match the two idled seconds out of the four-second
        // duration in the ad data.
        assertEquals("https://play.google.com/store/apps/details?id=com.game&watched=2&percent_watched=50",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(cachedVideo.exists());

        // Impressions are collected into a set because they arrive from the server's thread, and
        // only the percentages matter here, not their order.
        Set<Integer> percents = new HashSet<>();
        for (JsonObject impression : awaitImpressions(3)) {
            assertEquals(9, impression.get("offer_id").getAsInt());
            assertEquals("hd", impression.get("quality").getAsString());
            percents.add(impression.get("percent_watched").getAsInt());
        }
        assertEquals(Set.of(0, 25, 100), percents);

        // The user stays in the store a while and comes back: the ad is over.
        controller.pause();
        // Eleven seconds in the background alone does not end the ad. Only coming back does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(activity.isFinishing());
        controller.resume();
        // Leaving for the store is reported as "left", and the return as "closed".
        assertEquals(List.of("left", "closed"), told);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCloseButtonEndsTheAdAndTellsTheApp() {
        PlayVideoActivity activity = play("https://play.google.com/store/apps/details?id=com.game", 0).get();
        List<String> told = listen();
        shadowOf((CenteredVideoView) activity.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The close button reports only "closed", not "left", and also removes the cached video.
        activity.findViewById(R.id.close).performClick();
        assertEquals(List.of("closed"), told);
        assertTrue(activity.isFinishing());
        assertFalse(cachedVideo.exists());
    }

    @Test
    public void aCrashWhileShownEndsTheScreenAndReachesTheAppsHandler() {
        // The process-wide handler is saved and put back in finally, so tests run later see the
        // original.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler app = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                crashes.add(ex);
            }
        };
        try {
            Thread.setDefaultUncaughtExceptionHandler(app);
            crashEndsScreen(play("https://play.google.com/store/apps/details?id=com.game", 0), app, crashes);
            // The same crash contract is checked for WebViewActivity too.
            crashEndsScreen(Robolectric.buildActivity(WebViewActivity.class).setup(), app, crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /** The shown screen is paused and resumed (as by the permission dialog), crashes, then stops. */
    private void crashEndsScreen(ActivityController<? extends Activity> controller, Thread.UncaughtExceptionHandler app,
                                 List<Throwable> crashes) {
        controller.pause().resume();
        RuntimeException crash = new RuntimeException("broken");
        // Calls whatever default handler is installed while the screen is shown. The crash must
        // still reach the app's handler exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), crashes);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
        // Once the screen stops, the app's handler is the default again.
        assertEquals(app, Thread.getDefaultUncaughtExceptionHandler());
        // Cleared so the second screen's check starts from an empty list.
        crashes.clear();
    }

    /** What the ad tells the app: "left" when the user leaves it, "closed" when it closes. */
    private List<String> listen() {
        final List<String> told = new ArrayList<>();
        // The listeners are set on static members of the activity class, so they can be installed
        // after the activity has been created.
        PlayVideoActivity.userLeftListener.set(new SdkConfig.UserLeftListener() {
            @Override
            public void onUserLeftApplication() {
                told.add("left");
            }
        });
        PlayVideoActivity.videoClosedListener.set(new SdkConfig.VideoClosedListener() {
            @Override
            public void onVideoClosed() {
                told.add("closed");
            }
        });
        return told;
    }

    @Test
    public void otherRedirectFollowsInTheOverlayAndClosesWhenTheUserComesBack() throws Exception {
        // A redirect that is not a Play Store link, with a minimum shown time of -1.
        ActivityController<PlayVideoActivity> controller = play("https://track.example/click?o=9", -1);
        PlayVideoActivity activity = controller.get();
        final boolean[] closed = {false};
        PlayVideoActivity.videoClosedListener.set(new SdkConfig.VideoClosedListener() {
            @Override
            public void onVideoClosed() {
                closed[0] = true;
            }
        });
        ShadowVideoView video = shadowOf((CenteredVideoView) activity.findViewById(R.id.video_view));
        video.getOnPreparedListener().onPrepared(null);
        video.getOnCompletionListener().onCompletion(null);
        // The close button stays hidden while the redirect opens in the overlay.
        assertEquals(View.GONE, activity.findViewById(R.id.close).getVisibility());
        WebView overlay = (WebView) activity.findViewById(R.id.web_view_overlay);
        // Zero watched seconds and zero percent, because completion fires right after prepared
        // without the clock moving.
        assertEquals("https://track.example/click?o=9&watched=0&percent_watched=0",
                shadowOf(overlay).getLastLoadedUrl());

        // The overlay's client returns true for the market link and starts an activity with it,
        // instead of loading it in the WebView.
        assertTrue(shadowOf(overlay).getWebViewClient().shouldOverrideUrlLoading(overlay, "market://details?id=com.game"));
        assertEquals("market://details?id=com.game", shadowOf(activity).getNextStartedActivity().getDataString());
        // Returning to the activity after that link had been opened closes the ad.
        controller.pause().resume();
        assertTrue(closed[0]);
        assertTrue(activity.isFinishing());
    }

    private ActivityController<PlayVideoActivity> play(String redirectUrl, long minShownTimeMillis) {
        Application app = RuntimeEnvironment.getApplication();
        // The ad data is JSON under the "data json" key. The test asserts on offer_id 9 and
        // quality "hd" in the impressions, and the four-second duration gives the percentages.
        app.getSharedPreferences("ixtevel_sdk_preferences", Context.MODE_PRIVATE).edit().putString("data json",
                "{\"appId\":\"a1\",\"toolId\":\"t1\",\"userId\":\"u1\",\"redirect\":{\"offer_id\":9,\"redirect_url\":\""
                        + redirectUrl + "\"},\"video\":{\"url\":\"" + VIDEO + "\",\"quality\":\"hd\",\"duration\":4}}").commit();
        // The minimum shown time goes in through this intent extra.
        Intent intent = new Intent(app, PlayVideoActivity.class).putExtra("param_min_shown_time_millis", minShownTimeMillis);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
    }

    private List<JsonObject> awaitImpressions(int count) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, then requires the exact count, so
        // extra impressions fail the test as well.
        for (int i = 0; i < 100 && server.getImpressions().size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, server.getImpressions().size());
        return server.getImpressions();
    }
}
