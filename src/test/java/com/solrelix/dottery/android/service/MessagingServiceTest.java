package com.solrelix.dottery.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.BackendTest;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.profile.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest extends BackendTest {

    @Test
    public void aStartingLotteryNotifiesAndOpensItsDetails() {
        // Only the extras matter here. title and alert become the notification's title and text.
        Notification shown = receive(new Intent().putExtra("type", "lottery_starts").putExtra("title", "Dragonclaw Hook")
                .putExtra("alert", "The lottery has started").putExtra("lottery_id", "1"));

        assertEquals("Dragonclaw Hook", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The lottery has started", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LotteryDetailsActivity.class.getName(), tap.getComponent().getClassName());
        // The lottery_id string "1" must reach LotteryDetailsActivity as the int extra lotteryId.
        // -1 is the fallback and shows up if the extra is missing.
        assertEquals(1, tap.getIntExtra("lotteryId", -1));
    }

    @Test
    public void aSecondStartingLotteryLeavesTheFirstNotificationOnItsOwn() {
        Notification first = receive(new Intent().putExtra("type", "lottery_starts").putExtra("lottery_id", "1"));
        // The second message is started directly rather than through receive(), so no count of
        // posted notifications is checked at this step.
        Robolectric.buildService(MessagingService.class, new Intent().putExtra("type", "lottery_starts")
                .putExtra("lottery_id", "2")).create().startCommand(0, 1);

        // The first notification's tap must still open lottery 1 after a second lottery message
        // arrives.
        assertEquals(1, shadowOf(first.contentIntent).getSavedIntent().getIntExtra("lotteryId", -1));
    }

    @Test
    public void anOfferwallCreditOpensTheProfileTab() {
        // A token is stored through the backend first, and MainActivity is then built from the
        // intent the tap would send.
        signUp("push");
        Intent tap = shadowOf(receive(new Intent().putExtra("type", "OFFERWALL")).contentIntent).getSavedIntent();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof ProfileFragment);
    }

    @Test
    public void anUnknownTypeOpensTheMainScreenUnderTheAppsTitle() {
        Notification shown = receive(new Intent().putExtra("type", "weekly_digest"));

        // An unknown type falls back to the app's own notification title.
        assertEquals(context.getString(R.string.text_notif_title), shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The unknown type is not passed on to MainActivity.
        assertFalse(tap.hasExtra("type"));
    }

    private Notification receive(Intent message) {
        // startCommand is called with flags 0 and start id 1, as for a single delivery.
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted. Each call to this helper expects a manager
        // holding that single notification.
        assertEquals(1, all.size());
        return all.get(0);
    }
}
