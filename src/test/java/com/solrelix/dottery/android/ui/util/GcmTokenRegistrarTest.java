/*
 * Checks that each Firebase token refresh reaches the backend and is stored under the FCM
 * registration key, and that a registration made with a refused login token stores nothing.
 */
package com.solrelix.dottery.android.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.service.InstanceIdService;
import com.solrelix.dottery.android.ui.BackendTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GcmTokenRegistrarTest extends BackendTest {

    @Test
    public void eachNewPushTokenIsRegisteredAndKept() throws Exception {
        signUp("push");
        refresh();
        String first = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> first.equals(stored()));

        FirebaseInstanceId.getInstance().deleteInstanceId();
        // Deleting the instance id makes the next getToken return a different token, which must
        // replace the first once registered.
        refresh();
        String second = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(first, second);
        waitFor(() -> second.equals(stored()));
    }

    @Test
    public void aRegistrationTheBackendRefusesIsNotKept() {
        PreferenceUtils.setStringProperty(context, R.string.token_key, "expired");
        new GcmTokenRegistrar(context).registerGcmTokenIfRequire();

        // The wait ends on the first log under the RegistrationGCMToken tag, after which the
        // stored id must still be empty.
        waitFor(() -> !ShadowLog.getLogsForTag("RegistrationGCMToken").isEmpty());
        assertEquals("", stored());
    }

    private static void refresh() {
        // Runs the service once with no flags and start id 1, as a token refresh would.
        Robolectric.buildService(InstanceIdService.class).create().startCommand(0, 1);
    }

    private String stored() {
        return PreferenceUtils.getStringProperty(context, R.string.key_fcm_registration_id);
    }
}
