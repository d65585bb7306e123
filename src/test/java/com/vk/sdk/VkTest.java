package com.vk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.vk.sdk.api.VKError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VkTest {

    @Test
    public void trackerReportsTheSignInUntilItStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VKSdk.initialize(activity);
        final List<b_2[]> changes = new ArrayList<>();
        c tracker = new c() {
            @Override
            public void onVKAccessTokenChanged(b_2 oldToken, b_2 newToken) {
                changes.add(new b_2[] {oldToken, newToken});
            }
        };
        tracker.startTracking();

        VKSdk.login(activity, "email");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity service = shadowOf(Robolectric.buildActivity(VKServiceActivity.class, signIn.intent).create().get());
        final List<VKAccessToken> results = new ArrayList<>();
        assertTrue(VKSdk.onActivityResult(signIn.requestCode, service.getResultCode(), service.getResultIntent(),
                new VKCallback<VKAccessToken>() {
                    @Override
                    public void onResult(VKAccessToken res) {
                        results.add(res);
                    }

                    @Override
                    public void onError(VKError error) {
                    }
                }));
        VKAccessToken token = results.get(0);
        assertNotNull(token.email);
        assertSame(token, VKAccessToken.currentToken());
        assertNull(changes.get(0)[0]);
        assertSame(token, changes.get(0)[1]);

        tracker.stopTracking();
        VKSdk.logout();
        assertEquals(1, changes.size());
        assertNull(VKAccessToken.currentToken());
    }

    @Test
    public void registeredObjectIsFoundByItsIdUntilUnregistered() {
        e object = new e();
        long id = object.registerObject();
        assertNotEquals(0, id);
        assertEquals(id, object.registerObject());
        assertSame(object, e.getRegisteredObject(id));
        object.unregisterObject();
        assertNull(e.getRegisteredObject(id));
    }
}
