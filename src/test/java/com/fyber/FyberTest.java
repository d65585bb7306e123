package com.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fyber.ads.provider.AdProvider;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.currency.cache.VcsCache;
import com.fyber.g.d;
import com.fyber.g.e;
import com.fyber.g.f;
import com.fyber.requester.MediationCoordinator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FyberTest {

    @Test
    public void startStartsMediationAndOpensTheUsersOfferWall() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> answers = new ArrayList<>();
        e callback = new e() {
            @Override
            public void onAdAvailable(Intent intent) {
                answers.add(intent);
            }

            @Override
            public void onRequestError(f error) {
                answers.add(error);
            }
        };
        d.create(callback).request(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(f.SDK_NOT_STARTED, answers.get(0));

        Fyber.with("app-1", activity).withUserId("42").withSecurityToken("secret").start();
        // No generated MediationAdapterStarter here: the start ends with false, and a provider
        // without an adapter has no ad.
        assertFalse(MediationCoordinator.INSTANCE.getStartFuture().get(5, TimeUnit.SECONDS));
        assertFalse(MediationCoordinator.INSTANCE.requestAd(activity, new AdProvider("Unknown"))
                .get(5, TimeUnit.SECONDS));

        d.create(callback).request(activity);
        assertEquals(1, answers.size());
        shadowOf(Looper.getMainLooper()).idle();
        Intent wall = (Intent) answers.get(1);
        assertEquals("app-1", wall.getData().getQueryParameter("appid"));
        assertEquals("42", wall.getData().getQueryParameter("uid"));
    }

    @Test
    public void currencyIsQueriedOncePerUserWhileTheWindowIsOpen() {
        VcsCache cache = new VcsCache();
        assertNull(cache.getResponse("u1", "app"));
        assertSame(VcsCache.EMPTY_RESPONSE, cache.getResponse("u1", "app"));
        VirtualCurrencyResponse reply = new VirtualCurrencyResponse(5, "t1", "coins", "Coins", true);
        cache.putResponse(reply, "u1", "app");
        assertSame(reply, cache.getResponse("u1", "app"));

        assertNull(cache.getResponse("u2", "app"));
        // Users without an id share the app's entry.
        assertNull(cache.getResponse("", "app"));
        assertSame(VcsCache.EMPTY_RESPONSE, cache.getResponse(null, "app"));
    }
}
