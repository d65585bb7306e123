/*
 * Robolectric tests of two Fyber pieces: the mediation coordinator's interstitial lifecycle for
 * the Fyber network, and the virtual currency cache's per-user answers.
 */
package com.fyber;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fyber.ads.AdType;
import com.fyber.ads.interstitials.request.InterstitialRequest;
import com.fyber.ads.provider.AdProvider;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.currency.cache.VcsCache;
import com.fyber.requester.MediationCoordinator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FyberTest {

    @Test
    public void fyberNetworkHasAnInterstitialOnceAskedUntilItIsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fyber.with("app-1", activity).withUserId("42").start();
        MediationCoordinator coordinator = MediationCoordinator.INSTANCE;
        AdProvider fyber = new AdProvider("Fyber");
        // Right after start, no adapter is known for the network until an ad has been requested.
        assertNull(coordinator.getAdapterForAd("fyber", AdType.INTERSTITIAL));

        // The request future must complete with true within five seconds, or get() throws and the
        // test fails.
        assertTrue(coordinator.requestAd(activity, fyber).get(5, TimeUnit.SECONDS));
        assertNotNull(coordinator.getAdapterForAd("fyber", AdType.INTERSTITIAL));
        assertTrue(coordinator.showInterstitial(activity, new InterstitialRequest(fyber)));
        // A shown interstitial is used up. No ad is reported available, and a second show with the
        // same provider returns false.
        assertFalse(coordinator.isAdAvailable("Fyber", AdType.INTERSTITIAL));
        assertFalse(coordinator.showInterstitial(activity, new InterstitialRequest(fyber)));
        // Using up the interstitial does not block a banner request for the same provider.
        assertTrue(coordinator.requestBanner(activity, fyber, null).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void currencyIsQueriedOncePerUserWhileTheWindowIsOpen() {
        VcsCache cache = new VcsCache();
        // The first lookup for a user returns null. The second returns the shared EMPTY_RESPONSE
        // marker until a real response is put for that user.
        assertNull(cache.getResponse("u1", "app"));
        assertSame(VcsCache.EMPTY_RESPONSE, cache.getResponse("u1", "app"));
        VirtualCurrencyResponse reply = new VirtualCurrencyResponse(5, "t1", "coins", "Coins", true);
        cache.putResponse(reply, "u1", "app");
        assertSame(reply, cache.getResponse("u1", "app"));

        // Entries are kept per user, so another user still starts with null.
        assertNull(cache.getResponse("u2", "app"));
        // Users without an id share the app's entry.
        assertNull(cache.getResponse("", "app"));
        assertSame(VcsCache.EMPTY_RESPONSE, cache.getResponse(null, "app"));
    }
}
