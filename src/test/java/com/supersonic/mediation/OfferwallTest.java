/*
 * Exercises the SDK against a local server: the offerwall from init to credit, an invalid key, the
 * events upload, and interstitial and rewarded video flows. The server starts once per class, its
 * URL is written into UrlBuilder.serverUrl before any test, and its per-path request counts are
 * read before and after calls. Offerwall callbacks go to a Recorder queue, while interstitial and
 * rewarded video are checked through messages the SDK's logger emits; both are read with a
 * 10-second wait per item.
 */
package com.supersonic.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.supersonic.ads.errors.AdError;
import com.supersonic.ads.listeners.ProviderApi;
import com.supersonic.ads.listeners.ProviderFactory;
import com.supersonic.eventsmodule.LogEvent;
import com.supersonic.mediation.listeners.OfferwallListener;
import com.supersonic.mediation.logger.DebugLogger;
import com.supersonic.mediation.logger.Logger;
import com.supersonic.mediation.server.UrlBuilder;
import com.supersonic.mediation.server.UrlFetcher;
import com.supersonic.mediation.utils.AppUtils;
import com.supersonic.sdk.events.SessionEventTracker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import supersonic.StandInServer;

// a plain Application: the SDK does not need the app's own start
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfferwallTest {

    /**
     * Shared by all tests, so per-path request counts add up across them; most checks compare
     * against a count read before their own call.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        // Set before any SDK call, so configuration and wall requests go to the local server.
        UrlBuilder.serverUrl = server.url();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void initFetchesConfigurationThenShowOpensWallAndReportsCredits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder listener = new Recorder();
        ProviderApi sdk = ProviderFactory.getInstance();
        sdk.setOfferwallListener(listener);

        sdk.initOfferwall(activity, "abc12", "42");
        // A successful init must fetch /config exactly once and leave the offerwall available.
        assertEquals("initSuccess", listener.next());
        assertEquals(1, server.requests("/config"));
        assertTrue(sdk.isOfferwallAvailable());

        sdk.showOfferwall();
        // Idling the main looper runs what showOfferwall posted, so the wall's start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        String wallUrl = shown.getStringExtra(OfferwallActivity.EXTRA_URL);
        assertTrue(wallUrl, wallUrl.startsWith(server.url() + "offerwall?applicationKey=abc12&applicationUserId=42&placementId=DefaultOfferwall"));
        ActivityController<OfferwallActivity> wall = Robolectric.buildActivity(OfferwallActivity.class, shown).setup();
        assertEquals("opened", listener.next());

        // the user takes the page's first offer, then leaves the wall
        Matcher offer = Pattern.compile("href=\"([^\"]+)\"").matcher(UrlFetcher.getStringFromURL(wallUrl, null));
        // The first href on the wall page, resolved against the server URL, is fetched as the
        // offer being taken.
        assertTrue(offer.find());
        assertNotNull(UrlFetcher.getStringFromURL(server.url() + offer.group(1), null));
        wall.get().finish();
        // Finishing and destroying must report closed and then the credit: 10 credits, 10 in
        // total, total flag true.
        wall.pause().stop().destroy();
        assertEquals("closed", listener.next());
        assertEquals("credited 10/10/true", listener.next());
    }

    @Test
    public void invalidAppKeyFailsInitWithoutFetching() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder listener = new Recorder();
        ProviderApi sdk = ProviderFactory.getInstance();
        sdk.setOfferwallListener(listener);
        int fetches = server.requests("/config");

        sdk.initOfferwall(activity, "no key!", "42");
        // poll without a timeout is null unless the failure was queued before initOfferwall
        // returned, so the key must be rejected synchronously.
        String call = listener.calls.poll();
        assertTrue(call, call.startsWith("initFail Supersonic: invalid applicationKey"));
        // An unchanged /config count shows init stopped before any fetch.
        assertEquals(fetches, server.requests("/config"));
    }

    @Test
    public void topPriorityEventIsSentToTheEventsUrl() throws Exception {
        SessionEventTracker tracker = SessionEventTracker.getInstance();
        tracker.setEventsUrl(server.url() + "events", RuntimeEnvironment.getApplication());
        tracker.setHasServerResponse(true);
        int sent = server.requests("/events");

        tracker.log(new LogEvent(6, AppUtils.getMediationAdditionalData()));
        // Waits up to 100 × 100 ms, 10 s, for the /events count to move, then requires exactly one
        // more request.
        for (int i = 0; i < 100 && server.requests("/events") == sent; i++) {
            Thread.sleep(100);
        }
        assertEquals(sent + 1, server.requests("/events"));
    }

    @Test
    public void interstitialLoadsFromTheAdapterShowsAndIsCappedAtThePlacementsCap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlockingQueue<String> log = publisherLog();
        ProviderApi sdk = ProviderFactory.getInstance();
        sdk.initInterstitial(activity, "abc12", "42");
        awaitLog(log, "onInterstitialInitSuccess()");

        // the configuration caps the placement at two shows
        for (int show = 0; show < 2; show++) {
            // awaitLog drops messages that don't match, so each round's ready, open, show-success
            // and close must arrive in this order.
            sdk.loadInterstitial();
            awaitLog(log, "onInterstitialReady()");
            sdk.showInterstitial("DefaultInterstitial");
            awaitLog(log, "onInterstitialOpen()");
            awaitLog(log, "onInterstitialShowSuccess()");
            awaitLog(log, "onInterstitialClose()");
        }
        // The third show, after two full rounds, must fail with error code 3 and the capped
        // message.
        sdk.loadInterstitial();
        sdk.showInterstitial("DefaultInterstitial");
        awaitLog(log, "onInterstitialShowFailed(errorCode:3, errorMessage:Interstitial capped: Placement DefaultInterstitial reached it's cap)");
    }

    @Test
    public void rewardedVideoIsAvailableFromTheAdapterAndGivesThePlacementsReward() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlockingQueue<String> log = publisherLog();
        ProviderApi sdk = ProviderFactory.getInstance();
        sdk.initRewardedVideo(activity, "abc12", "42");
        awaitLog(log, "onVideoAvailabilityChanged(true)");
        assertTrue(sdk.isRewardedVideoAvailable());

        // Show must report opened, the placement's 5 Coins reward and closed, in that order.
        sdk.showRewardedVideo("DefaultRewardedVideo");
        awaitLog(log, "onRewardedVideoAdOpened()");
        awaitLog(log, "onRewardedVideoAdRewarded(5 Coins)");
        awaitLog(log, "onRewardedVideoAdClosed()");
    }

    // what the SDK tells the publisher's log; the interstitial and rewarded video events end there
    private static BlockingQueue<String> publisherLog() {
        BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
        // Each call registers another DebugLogger at level 0 that pushes every message onto a new
        // queue, so a test reads only messages logged after it asked.
        Logger.getLogger().addLogger(new DebugLogger((category, message, level) -> messages.add(message), 0));
        return messages;
    }

    private static void awaitLog(BlockingQueue<String> log, String event) throws InterruptedException {
        // Messages are taken in order and dropped until one matches; a match is consumed, so later
        // waits see only what follows, and the wait fails once 10 s pass with no message at all.
        for (String message; (message = log.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (message.equals("InternalListener:" + event)) {
                return;
            }
        }
        fail("not logged: " + event);
    }

    /**
     * Turns each offerwall callback into a short string on a queue so tests can assert the calls
     * in order.
     */
    private static class Recorder implements OfferwallListener {
        final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

        String next() throws InterruptedException {
            // Waits up to 10 s for the next callback and fails with "no callback" if none comes.
            String call = calls.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback", call);
            return call;
        }

        @Override
        public void onOfferwallInitSuccess() {
            calls.add("initSuccess");
        }

        @Override
        public void onOfferwallInitFail(AdError adError) {
            calls.add("initFail " + adError.getErrorMessage());
        }

        @Override
        public void onOfferwallOpened() {
            calls.add("opened");
        }

        @Override
        public void onOfferwallShowFail(AdError adError) {
            calls.add("showFail " + adError.getErrorMessage());
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            calls.add("credited " + credits + "/" + totalCredits + "/" + totalCreditsFlag);
            return true;
        }

        @Override
        public void onGetOfferwallCreditsFail(AdError adError) {
            calls.add("creditsFail " + adError.getErrorMessage());
        }

        @Override
        public void onOfferwallClosed() {
            calls.add("closed");
        }
    }
}
